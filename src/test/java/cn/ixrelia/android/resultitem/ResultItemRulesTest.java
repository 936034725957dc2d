/*
 * Checks how ResultItem.timeConvert renders a publish time, that a restored sale row recomputes
 * its shown time, and that an estate row reads its fields from XML.
 */
package cn.ixrelia.android.resultitem;

import static org.junit.Assert.assertEquals;

import cn.ixrelia.android.fytpersonal.fytHAItem;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The publish time of sale and lease rows: relative for a week, then the date. */
public class ResultItemRulesTest {
	static String ago(long seconds) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// A time the given seconds before now, formatted in GMT+8 the way the publish times
		// arrive.
		return df.format(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void publishTimeReadsRelativeForAWeekThenAsItsDate() {
		ResultItem it = new SaleItem();
		// 150 s gives 2 minutes because the count is rounded down.
		assertEquals("2分钟前", it.timeConvert(ago(150)));
		// 7300 s is 2 hours and 100 s, so it reads 2小时前.
		assertEquals("2小时前", it.timeConvert(ago(7300)));
		assertEquals("6天前", it.timeConvert(ago(6 * 86400 + 100)));
		String old = ago(8 * 86400);
		// Past a week only the yyyy-MM-dd part of the timestamp is shown.
		assertEquals(old.substring(0, 10), it.timeConvert(old));
		String future = ago(-3600);
		// A time in the future also shows its date.
		assertEquals(future.substring(0, 10), it.timeConvert(future));
		// Text that is not a timestamp but starts with 昨天 comes back as 昨天.
		assertEquals("昨天", it.timeConvert("昨天 下午"));
	}

	@Test
	public void aStoredSaleRowShowsItsPublishTimeAgain() throws Exception {
		SaleItem it = new SaleItem();
		it.publishtime = ago(7300);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		it.serial(oos);
		oos.close();
		SaleItem back = new SaleItem();
		back.restore(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// altpublishtime is not stored as such; it is computed again from publishtime when the row
		// is restored.
		assertEquals("2小时前", back.altpublishtime);
	}

	@Test
	public void estateRowReadsItsStreetAndPrice() throws Exception {
		String xml = "<ha><name>海景花园</name><price>18500</price><street id=\"st12\">香港中路</street></ha>";
		fytHAItem it = new fytHAItem();
		it.setData(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		assertEquals(18500f, it.saleprice, 0f);
		assertEquals("香港中路", it.street);
		// The street's id comes from its id attribute, its name from its text.
		assertEquals("st12", it.street_id);
	}
}
