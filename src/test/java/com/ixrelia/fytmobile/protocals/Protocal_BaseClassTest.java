/*
 * Logs in against the stub members server, changing the account's answer between tries, and checks
 * how Protocal_BaseClass splits the answer. The code is the number before the first "=" and the
 * message is the text up to the next "=". There is no message when the answer holds no "=". A
 * missing page gives code -1 with the HTTP status line as the message.
 */
package com.ixrelia.fytmobile.protocals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** The members server's "code=message" answers as Protocal_BaseClass reads them. */
@RunWith(HostRunner.class)
public class Protocal_BaseClassTest {
	private static Protocal_login_2 answered(Protocal_login_2 p) {
		// Waits up to 10 s until either field leaves its starting state (message non-null or code
		// not -1). A timeout is not checked here and shows up as a failed assertion in the caller.
		AppHost.waitFor(() -> p.resultMessage != null || p.resultCode != -1, 10000);
		return p;
	}

	private static Protocal_login_2 logIn() {
		Protocal_login_2 p = new Protocal_login_2();
		// A listener that does nothing is set before logging in; completion is judged from the
		// fields instead.
		p._listener = done -> { };
		p.logInWithUID("pbc", "pbc123", "qd");
		return answered(p);
	}

	@Test
	public void theCodeBeforeTheFirstEqualsSignAndTheMessageUpToTheNext() throws Exception {
		AppHost.install();
		StubServer.addAccount("pbc", "pbc123");
		assertEquals(0, logIn().resultCode);
		StubServer.setAccountState("pbc", 3006, "电话=无效");
		Protocal_login_2 rejected = logIn();
		assertEquals(3006, rejected.resultCode);
		// "电话=无效" yields only "电话", because the message stops at the next "=".
		assertEquals("电话", rejected.resultMessage);
		StubServer.setAccountState("pbc", 1, "");
		Protocal_login_2 one = logIn();
		assertEquals(1, one.resultCode);
		assertNull(one.resultMessage);
		Protocal_login_2 page = new Protocal_login_2();
		page.performHttpDownload("http://members.housing.example/webservice/none.html");
		answered(page);
		assertEquals(-1, page.resultCode);
		// The status line itself becomes the message when the page is not found.
		assertEquals("HTTP/1.1 404 Not Found", page.resultMessage);
	}
}
