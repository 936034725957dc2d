/*
 * Parses chart XML with fytDrawResult and checks sections, item kinds, value parsing, messages,
 * encodings and painting of a chart too small for its scale.
 */
package cn.ixrelia.android.priceresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrelia.fytmobile.host.HostRunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** How a chart document (fytdraw) becomes sections of tables, bars and lines. */
@RunWith(HostRunner.class)
public class FytDrawRulesTest {
	private static fytDrawResult parse(String xml) {
		fytDrawResult r = new fytDrawResult();
		// The XML is given as UTF-8 bytes, so the parser reads the declared or default encoding
		// itself.
		r.setData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return r;
	}

	private static void assertPoint(fytDrawItem item, int i, String text, float y1, float y2) {
		fytDrawItem.PointValue p = item.vtValues.get(i);
		assertEquals(text, p.text);
		// Delta 0 means the floats must match exactly.
		assertEquals(y1, p.val1, 0f);
		assertEquals(y2, p.val2, 0f);
	}

	@Test
	public void sectionsHoldTablesBarsAndLinesInDocumentOrder() {
		String doc = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><fytdraw>"
				+ "<drawsection caption=\"青岛/住宅 总价分布\">"
				+ "<drawtable><row><col>类别</col><col>均价</col></row><row><col>供应</col><col/></row></drawtable>"
				+ "<drawbar unit=\"套\" revolve=\"true\"><data><x>50~90</x><y1>3</y1><y2>many</y2></data></drawbar>"
				+ "<drawpoly unit=\"元/㎡\"><data><x>2024-06</x><y1>18500</y1><y2>17800</y2></data></drawpoly>"
				+ "</drawsection><drawsection caption=\"济南\">"
				+ "<drawbar><data><x>a</x></data><message>暂无数据</message><data><x>b</x></data></drawbar>"
				+ "<drawpoly valid=\"false\"/></drawsection></fytdraw></result>";
		fytDrawResult r = parse(doc);
		// The raw document is kept as text next to the parsed sections.
		assertEquals(doc, r.strFileContent);
		assertEquals(2, r.vtSections.size());
		fytDrawSection s = r.vtSections.get(0);
		assertEquals("青岛/住宅 总价分布", s.caption);
		fytDrawTable table = (fytDrawTable) s.vtItems.get(0);
		// An empty col element reads as an empty string, not null.
		assertEquals(Arrays.asList(Arrays.asList("类别", "均价"), Arrays.asList("供应", "")), table.vtTable);
		fytDrawBar bar = (fytDrawBar) s.vtItems.get(1);
		assertEquals("套", bar.strUnit);
		assertTrue(bar.bRevolve);
		// The non-numeric y2 "many" reads as 0.
		assertPoint(bar, 0, "50~90", 3, 0);
		fytDrawPoly line = (fytDrawPoly) s.vtItems.get(2);
		// The x label "2024-06" is shown as its month, 6月.
		assertPoint(line, 0, "6月", 18500, 17800);

		// A message replaces the chart and ends its data; valid="false" without one says so.
		s = r.vtSections.get(1);
		assertEquals("暂无数据", s.vtItems.get(0).strMsg);
		// Only the data before the message is read, so b is not kept.
		assertEquals(1, s.vtItems.get(0).vtValues.size());
		assertEquals("Invalid Node.", s.vtItems.get(1).strMsg);
	}

	@Test
	public void aSectionMessageAndAGbkCaptionAreRead() throws Exception {
		fytDrawResult r = parse("<result><fytdraw><drawsection caption=\"x\"><message>暂无数据</message></drawsection></fytdraw></result>");
		assertEquals("暂无数据", r.vtSections.get(0).errmsg);
		r = new fytDrawResult();
		// The bytes are GBK, so the caption reads right only if the declared encoding is honoured.
		r.setData(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"GBK\"?><result><fytdraw>"
				+ "<drawsection caption=\"青岛/住宅 总价分布\"/></fytdraw></result>").getBytes("GBK")));
		assertEquals("青岛/住宅 总价分布", r.vtSections.get(0).caption);
	}

	@Test
	public void aChartNarrowerThanItsLabelsIsPaintedWithoutItsScale() {
		fytDrawResult r = parse("<result><fytdraw><drawsection caption=\"x\">"
				+ "<drawbar revolve=\"true\"><data><x>50~90</x><y1>30</y1></data></drawbar>"
				+ "<drawbar><data><x>a</x><y1>3</y1></data></drawbar>"
				+ "<drawpoly><data><x>2024-06</x><y1>18500</y1></data></drawpoly></drawsection></fytdraw></result>");
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		Rect clip = new Rect(0, 0, 100, 100);
		for (fytDrawItem item : r.vtSections.get(0).vtItems) {
			// A 40 by 30 area is too small for the labels, so each item paints with stepValue 0.
			item.onPaint(canvas, new Rect(0, 0, 40, 30), new Paint(), clip);
			assertEquals(0f, item.stepValue, 0f);
		}
	}

	@Test
	public void withoutFytdrawBelowTheRootNothingIsDrawn() {
		// A document whose root is fytdraw, and a truncated one, both give no sections.
		assertTrue(parse("<fytdraw><drawsection caption=\"x\"><drawbar/></drawsection></fytdraw>").isEmpty());
		assertTrue(parse("<result><fytdraw>").isEmpty());
		// Any root name works as long as fytdraw sits below it.
		fytDrawResult r = parse("<r><fytdraw><drawsection caption=\"x\"/></fytdraw></r>");
		assertEquals(1, r.vtSections.size());
		// A null stream empties a result that already had sections.
		r.setData((InputStream) null);
		assertTrue(r.isEmpty());
	}
}
