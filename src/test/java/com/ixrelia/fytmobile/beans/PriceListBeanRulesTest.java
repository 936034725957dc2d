/*
 * PriceListBean.SortByCol sorts vtValues by name (column 0), price, month or year. A new column
 * starts ascending for names and descending for numbers, and a repeated column reverses the order.
 * getSortInfo reports the column and direction, and clear goes back to column 1 descending.
 */
package com.ixrelia.fytmobile.beans;

import static org.junit.Assert.assertEquals;

import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How the city ranking sorts by each column. */
@RunWith(HostRunner.class)
public class PriceListBeanRulesTest {
	private static String order(PriceListBean bean) {
		StringBuilder sb = new StringBuilder();
		for (PriceListBean.PriceValue v : bean.vtValues)
			sb.append(v.name);
		return sb.toString();
	}

	@Test
	public void aNewColumnSortsNamesUpAndNumbersDownTheSameColumnAgainTurnsIt() {
		PriceListBean bean = new PriceListBean();
		String[] names = {"B", "A", "C"};
		// Rows are B, A, C; price descending gives C 15000, B 12000, A 9000 (CBA), month gives B
		// 1.5, C 0.3, A -0.5 (BCA), and year gives A 4, C 2, B -3 (ACB).
		float[][] cols = {{12000, 1.5f, -3}, {9000, -0.5f, 4}, {15000, 0.3f, 2}};
		for (int i = 0; i < 3; i++) {
			PriceListBean.PriceValue v = bean.new PriceValue();
			v.name = names[i];
			v.fprice = cols[i][0];
			v.fmonth = cols[i][1];
			v.fyear = cols[i][2];
			bean.vtValues.add(v);
		}
		// Before any sort the info already reports column 1.
		assertEquals(1, bean.getSortInfo().index);
		String[][] expected = {{"ABC", "CBA"}, {"CBA", "ABC"}, {"BCA", "ACB"}, {"ACB", "BCA"}};
		for (int col : new int[] {0, 1, 2, 3}) {
			bean.SortByCol(col);
			assertEquals(expected[col][0], order(bean));
			assertEquals(col == 0, bean.getSortInfo().isAsc);
			bean.SortByCol(col);
			assertEquals(expected[col][1], order(bean));
			assertEquals(col != 0, bean.getSortInfo().isAsc);
		}
		bean.clear();
		assertEquals(1, bean.getSortInfo().index);
		assertEquals(false, bean.getSortInfo().isAsc);
	}
}
