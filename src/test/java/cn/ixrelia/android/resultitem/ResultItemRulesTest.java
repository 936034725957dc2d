package cn.ixrelia.android.resultitem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The publish time of sale and lease rows: relative for a week, then the date. */
public class ResultItemRulesTest {
	static String ago(long seconds) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return df.format(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void publishTimeReadsRelativeForAWeekThenAsItsDate() {
		ResultItem it = new SaleItem();
		assertEquals("2分钟前", it.timeConvert(ago(150)));
		assertEquals("2小时前", it.timeConvert(ago(7300)));
		assertEquals("6天前", it.timeConvert(ago(6 * 86400 + 100)));
		String old = ago(8 * 86400);
		assertEquals(old.substring(0, 10), it.timeConvert(old));
		String future = ago(-3600);
		assertEquals(future.substring(0, 10), it.timeConvert(future));
		assertEquals("昨天", it.timeConvert("昨天 下午"));
	}
}
