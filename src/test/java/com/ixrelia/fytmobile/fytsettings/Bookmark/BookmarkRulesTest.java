/*
 * Covers the string form of BookmarkStructure and the storage of BookMarkSettings. The first test
 * round-trips a fully filled bookmark through toString and resolveFromString and expects every
 * field back except content, which returns as null. It also expects null for an empty or malformed
 * string. The second test checks the text of BookmarkKey, that adding a bookmark with a stored
 * title and type replaces the old one, and that deletes reach a new settings instance opened on
 * the same name.
 */
package com.ixrelia.fytmobile.fytsettings.Bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure.BookmarkType;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure.SupplyClass;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure.Type;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** How favourites are written, read back, keyed and kept (prefs "fav"). */
@RunWith(HostRunner.class)
public class BookmarkRulesTest {
	/**
	 * Builds a minimal Gps_Guide bookmark for the tests to override. Its content is non-null, so
	 * the null content after a round trip shows that the string form drops it.
	 */
	private static BookmarkStructure track(String title, Type type) {
		BookmarkStructure b = new BookmarkStructure();
		b.title = title;
		b.type = type;
		b.bookmarkType = BookmarkType.Gps_Guide;
		b.content = "<guidelist/>";
		return b;
	}

	@Test
	public void everyStoredFieldSurvivesTheRoundTripButTheContent() {
		BookmarkStructure b = track("买卖/青岛 住宅/户型面积", Type.Rent);
		b.bookmarkType = BookmarkType.Gps_Analyze;
		b.supply = SupplyClass.House_area;
		b.productType = "11";
		b.cityCode = "qd";
		b.region = "sn";
		b.name = "海景花园";
		b.setLocation("36.0671", "120.3826");
		b.distance = 1500;
		b.sizeLimit = "60-90";
		// The text is split on the given separator, so "a,b" becomes the two entries asserted
		// below.
		b.setInformationByString("a,b", ",");
		b.param = "&producttype=11&city=qd";
		b.addAddition("k", "v");
		BookmarkStructure r = BookmarkStructure.resolveFromString(b.toString());
		// equals holds although b has content and r has none, so content plays no part in
		// equality.
		assertTrue(b.equals(r));
		assertEquals(List.of(b.title, "11", "qd", "sn", "海景花园", "36.0671", "120.3826", "60-90"),
				List.of(r.title, r.productType, r.cityCode, r.region, r.name, r.lat, r.lot, r.sizeLimit));
		assertEquals(1500, r.distance);
		assertEquals(List.of("a", "b"), r.information);
		assertEquals(Map.of("k", "v"), r.addition);
		assertNull(r.content);
		assertNull(BookmarkStructure.resolveFromString(""));
		// A string that cannot be parsed gives null rather than a half-filled bookmark.
		assertNull(BookmarkStructure.resolveFromString("Sale[}"));
	}

	@Test
	public void keysAreTitleAndTypeSoEachTypeKeepsItsOwn() throws Exception {
		// The key text is the title, then the type's name, each followed by a slash; bookmarkType
		// is left out. That is why the queries below use Normal to find Gps_Guide bookmarks.
		assertEquals("A/B/C/Rent/", new BookmarkKey("A/B/C", Type.Rent, BookmarkType.Gps_Guide).toString());
		// A null title gives null key text, not "null/Rent/".
		assertNull(new BookmarkKey(null, Type.Rent, BookmarkType.Normal).toString());
		AppHost.install();
		BookMarkSettings s = new BookMarkSettings(RuntimeEnvironment.getApplication(), "favrules");
		BookmarkStructure sale = track("T", Type.Business), lease = track("T", Type.Rent), again = track("T", Type.Business);
		s.addBookmark(sale, false);
		s.addBookmark(lease, false);
		s.addBookmark(again, false);
		// again replaced sale. The replacement is appended after lease rather than put in sale's
		// place, and the list holds the very objects that were added.
		assertEquals(List.of(lease, again), s.getAll());
		assertTrue(lease == s.query(new BookmarkKey("T", Type.Rent, BookmarkType.Normal)));
		assertTrue(s.deleteBookmark(new BookmarkKey("T", Type.Rent, BookmarkType.Normal)));
		assertNull(s.query(new BookmarkKey("T", Type.Rent, BookmarkType.Normal)));
		// Deleting a key that was never stored still returns true.
		assertTrue(s.deleteBookmark(new BookmarkKey("U", Type.Rent, BookmarkType.Normal)));
		// A new instance on "favrules" sees one bookmark, showing each add and delete was written
		// to the prefs and not only kept in memory.
		BookMarkSettings reread = new BookMarkSettings(RuntimeEnvironment.getApplication(), "favrules");
		assertEquals(1, reread.getAll().size());
		assertEquals(Type.Business, reread.query(new BookmarkKey("T", Type.Business, BookmarkType.Normal)).type);
	}
}
