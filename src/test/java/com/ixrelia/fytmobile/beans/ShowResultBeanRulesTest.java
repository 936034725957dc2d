/*
 * Checks ShowResultBean's processors and paging. ListDataProcessor reads a result list into items
 * chosen by each record's element name, together with the total. DetailDataProcessor fills a given
 * item from the first record and clears haveDetail when it fails. searchResult and loadMore each
 * add to vtAdapters and fetch pages in the background. Each test installs the app and sets the
 * city code before setContext, so requests are built for that city.
 */
package com.ixrelia.fytmobile.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.comm.IMEIInfo;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.LeaseItem;
import cn.ixrelia.android.resultitem.ListAdapter;
import cn.ixrelia.android.resultitem.SaleItem;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** How ShowResultBean reads list and detail answers into items, and pages a list. */
@RunWith(HostRunner.class)
public class ShowResultBeanRulesTest {
	ShowResultBean bean = new ShowResultBean();

	@Before
	public void app() throws Exception {
		AppHost.install();
		FytApplication.app.cityCode = "qd";
		bean.setContext(FytApplication.app);
	}

	static ByteArrayOutputStream xml(String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The declaration names UTF-8, so the body is encoded that way.
		out.writeBytes(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
		return out;
	}

	@Test
	public void listRecordsBecomeItemsByTheirElementAndATotalAboveThemAddsTheMoreRow() {
		ShowResultBean.ListDataProcessor p = bean.new ListDataProcessor(false);
		// forsale becomes a SaleItem, lease a LeaseItem and ha an HAItem, while co adds no item;
		// the price text with a thousands comma and a unit is read as 1800.
		p.onProcessData(xml("<resultlist total=\"57\"><forsale><id>s1</id><totalprice>1,800万</totalprice></forsale>"
				+ "<lease><id>l1</id><price>3500</price></lease><co><name>中介</name></co><ha><id>h1</id></ha></resultlist>"));
		assertEquals(57, p.total);
		assertEquals(3, p.items.size());
		assertEquals(1800f, ((SaleItem) p.items.get(0)).price, 0);
		assertEquals(3500f, ((LeaseItem) p.items.get(1)).price, 0);
		assertTrue(p.items.get(2) instanceof HAItem);
		ListAdapter ada = ConfigBean.getListAdapter(1, FytApplication.app, bean);
		// The total of 57 is above the 3 items, so the adapter adds a more row: a count of 4, with
		// no item at position 3.
		ada.setListItems(p.items, p.total);
		assertEquals(4, ada.getCount());
		assertNull(ada.getItem(3));

		ShowResultBean.ListDataProcessor bad = bean.new ListDataProcessor(false);
		// A total that is not a number leaves no items at all.
		bad.onProcessData(xml("<resultlist total=\"many\"><forsale><id>s1</id></forsale></resultlist>"));
		assertTrue(bad.items.isEmpty());
	}

	@Test
	public void aDetailFillsTheItemFromTheFirstRecordElseItIsAskedForAgain() {
		HAItem item = new HAItem();
		ShowResultBean.DetailDataProcessor p = bean.new DetailDataProcessor(item);
		// Only the first ha record fills the item; the phone text with a suffix after a space
		// counts as one number.
		p.onProcessData(xml("<resultlist><ha><name>海景花园</name><price new=\"true\">25000</price><salesum>4</salesum>"
				+ "<cos><co><phone>0532-81234567 123</phone></co></cos></ha><ha><name>东海公寓</name></ha></resultlist>"));
		assertNull(p.errMsg);
		assertEquals("海景花园", item.name);
		assertEquals(25000f, item.newsaleprice, 0);
		assertEquals(4, item.salesum);
		assertEquals(1, item.lstCos.firstElement().getPhoneList().length);

		// A reply without a record sets errMsg and clears haveDetail, so the detail is asked for
		// again next time.
		item.haveDetail = true;
		ShowResultBean.DetailDataProcessor none = bean.new DetailDataProcessor(item);
		none.onProcessData(xml("<error>busy</error>"));
		assertNotNull(none.errMsg);
		assertFalse(item.haveDetail);
	}

	@Test
	public void aDetailWhoseDownloadFailsIsAskedForAgain() {
		FytApplication.app.cityCode = "zz"; // a city whose server cannot be reached
		HAItem item = new HAItem();
		item.id = "ha1001";
		// The fetch runs in the background; the adapter it adds reports the failure through
		// getErrMsg, and haveDetail stays false.
		bean.searchDetail(item, 3);
		ListAdapter ada = bean.vtAdapters.lastElement();
		assertTrue(AppHost.waitFor(() -> ada.getErrMsg() != null, 5000));
		assertFalse(item.haveDetail);
	}

	@Test
	public void loadMoreAsksForTheNextPageOfTheSameFinder() {
		HouseFinder f = new HouseFinder();
		f.set(HouseFinder.KeyWord, "海景");
		// searchResult adds an adapter to vtAdapters and fills lstItems in the background.
		bean.searchResult(f, false);
		ListAdapter ada = bean.vtAdapters.lastElement();
		assertTrue(AppHost.waitFor(() -> ada.lstItems != null, 5000));
		int loaded = ada.lstItems.size();
		// loadMore moves the adapter to page 2 at once; the request keeps the finder's keyword,
		// URL-encoded, and ends with the device's IMEI.
		bean.loadMore();
		assertEquals(2, ada.page);
		String next = "GET http://qd.realty.example/webservice/fytsalelist.html?page=2&percount=40"
				+ "&keyword=%E6%B5%B7%E6%99%AF&proptype=11&sn=" + IMEIInfo.getInstance().imei();
		assertTrue(AppHost.waitFor(() -> StubServer.requests().contains(next), 5000));
		// The second page holds nothing more: that is said, and the first page's items stay.
		assertTrue(AppHost.waitFor(() -> "没有更多符合条件的数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(loaded > 0);
		// The empty second page leaves the first page's items in place.
		assertEquals(loaded, ada.lstItems.size());
	}
}
