/*
 * Fetches two notice types through NoticeGotor and checks how each answer becomes a Vector of
 * Notice. The price answer gives one notice carrying its id, text and link. The information answer
 * gives one placeholder entry with isHave false and empty text, not an empty vector.
 */
package com.ixrelia.fytmobile.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;
import com.ixrelia.fytmobile.protocals.Protocal_Notice.Notice;
import com.ixrelia.fytmobile.protocals.Protocal_Notice.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(HostRunner.class)
public class NoticeGotorTest {
	/**
	 * The listener receives the vector on a later callback, so reading got straight after
	 * getNotice would see null. The helper waits up to 5 s and fails the test if no answer comes.
	 */
	static Vector<Notice> fetch(NoticeType type) {
		AtomicReference<Vector<Notice>> got = new AtomicReference<>();
		NoticeGotor gotor = new NoticeGotor();
		gotor.setOnNoticeGetListener(got::set);
		gotor.getNotice(type);
		assertTrue(AppHost.waitFor(() -> got.get() != null, 5000));
		return got.get();
	}

	@Test
	public void answerWithANoticeGivesItAndAnAnswerWithoutGivesAnEmptyOne() {
		// The expected id, text and link are the ones the host serves for the price notice.
		Vector<Notice> price = fetch(NoticeType.TYPE_Price);
		assertEquals(1, price.size());
		assertTrue(price.get(0).isHave);
		assertEquals("17", price.get(0).id);
		assertEquals("青岛、济南6月房价排行已更新", price.get(0).text);
		assertEquals("http://www.realtyweb.example/n/17", price.get(0).url);

		Vector<Notice> news = fetch(NoticeType.TYPE_Infomation);
		assertEquals(1, news.size());
		// A caller must test isHave, since size() is 1 even when there is no notice.
		assertEquals(false, news.get(0).isHave);
		assertEquals("", news.get(0).text);
	}
}
