/*
 * Builds the app's own views on a bare activity and checks them as the pages use them.
 * FunctionPage takes buttons and a distance index straight after createInstance. IndexorPaintView
 * and StageView are drawn into bitmaps whose pixels are read, and GpsInfoWidget shows its title.
 * NoticeView's rotation is driven by moving the main looper's clock and counting showNext calls.
 * Native graphics mode for the whole class makes drawing produce real pixels.
 */
package com.ixrelia.fytmobile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.host.AppHost;
import com.ixrelia.fytmobile.host.HostRunner;
import com.ixrelia.fytmobile.widgets.GpsInfoWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The app's own views as the pages use them: built in code, then filled before the first measure; drawn; timed. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsRulesTest {
	Activity activity;

	@Before
	public void page() {
		// Each test gets a new activity, so no views or pending notice timers carry over.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Each call measures, lays out and draws the view's current state into a new bitmap. That is
	 * why the StageView test can poll by calling it again.
	 */
	static Bitmap drawn(android.view.View v, int w, int h) {
		// OR-ing EXACTLY into a size works as makeMeasureSpec does for any size below 2^30, since
		// the mode sits in the top two bits.
		v.measure(w | android.view.View.MeasureSpec.EXACTLY, h | android.view.View.MeasureSpec.EXACTLY);
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	// FunctionPage, as the sale and lease tabs build it

	@Test
	public void functionPageTakesButtonsRightAfterCreateInstance() {
		FunctionPage page = FunctionPage.createInstance(activity, null, false);
		// The first argument picks the row: true puts the button in btns1 and false puts it in
		// btns2, as the child counts below show.
		ImageButtonItem first = page.addButton(true, "周边分析", "当前位置周边", R.drawable.price);
		page.addButton(false, "房价走势", null, -1);
		assertSame(first, page.getButton(true, 0));
		assertSame(first, ((android.view.ViewGroup) page.findViewById(R.id.btns1)).getChildAt(0));
		assertEquals(1, ((android.view.ViewGroup) page.findViewById(R.id.btns2)).getChildCount());
	}

	@Test
	public void functionPageTakesTheDistanceIndexRightAfterCreateInstance() {
		FunctionPage page = FunctionPage.createInstance(activity, null, false);
		page.setDistanceIndex(2);
		// Index 2 is expected to show as "2000米" on the distance button.
		assertEquals("2000米", ((Button) page.findViewById(R.id.distanceBtn)).getText().toString());
	}

	// IndexorPaintView: w=200, h=30, 10 dots give cells of 20+8 px, 7 to a row, starting at x=2

	@Test
	public void indexorOnItsSecondRowDrawsThatRowWithTheSelectedDot() {
		IndexorPaintView v = new IndexorPaintView(activity);
		// A transparent background leaves alpha 0 wherever no dot is painted.
		v.setBackgroundColor(Color.TRANSPARENT);
		// Dot 9 of 10 is selected, which puts the view on its second row.
		v.setInfo(9, 10);
		Bitmap b = drawn(v, 200, 30);
		// The second row holds dots 7, 8, 9: dot 9 is the third, centred at 2 + 2*28 + 8.
		assertEquals(0xff0f75cc, b.getPixel(66, 15));
		// x = 10 is the centre of the row's first cell (2 + 8), drawn in the colour of an
		// unselected dot.
		assertEquals(0xff656c72, b.getPixel(10, 15));
		// x = 94 = 2 + 3*28 + 8 would be the centre of a fourth dot, which the second row does not
		// have.
		assertEquals(0, Color.alpha(b.getPixel(94, 15)));
	}

	// StageView: w=60 and 3 stages put the notch at 13, 30, 46

	@Test
	public void stageNotchMovesAShortWayAndStops() {
		StageView v = new StageView(activity);
		// Drawing once first gives the view its 60 px width before setCurrent moves the notch.
		drawn(v, 60, 10);
		v.setCurrent(1, false);
		// 17 px to go: the notch gets there within the timer's ticks (40 ms each).
		assertTrue(AppHost.waitFor(() -> Color.alpha(drawn(v, 60, 10).getPixel(30, 9)) != 0, 3000));
		// Once the notch reaches 30, its old place at 13 must be blank, showing it moved rather
		// than being drawn twice.
		assertEquals(0, Color.alpha(drawn(v, 60, 10).getPixel(13, 9)));
	}

	// GpsInfoWidget, the surround-analysis page

	@Test
	public void gpsInfoWidgetShowsItsTitle() {
		GpsInfoWidget w = GpsInfoWidget.createInstance(activity, null, false);
		w.setTitle("周边分析");
		assertEquals("周边分析", ((TextView) w.getView().findViewById(R.id.title)).getText().toString());
	}

	// NoticeView: each slide-out (2.5 s) is followed by a pause (15 s), then the next notice slides in

	static class CountingNoticeView extends NoticeView {
		int shown = 0;

		CountingNoticeView(Activity a) {
			super(a);
		}

		@Override
		public void showNext() {
			// The counter is raised before super, so it counts every call, including those
			// NoticeView makes itself.
			shown++;
			super.showNext();
		}
	}

	static void later(Duration d) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due
		// meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** A notice strip on the page with the server's notice in rotation, 8 s after it came (its next advance due at 17.5 s). */
	CountingNoticeView rotating() {
		CountingNoticeView v = new CountingNoticeView(activity);
		activity.setContentView(v);
		// Polls in 100 ms steps of looper time until the server's notice has been added (size 1),
		// for up to 5 s.
		assertTrue(AppHost.waitFor(() -> {
			later(Duration.ofMillis(100));
			return v.size() == 1;
		}, 5000));
		later(Duration.ofMillis(8000));
		return v;
	}

	@Test
	public void noticeDeletedWhileAnAdvanceIsDueKeepsOneRotation() {
		CountingNoticeView v = rotating();
		v.addItem("2", "济南新房成交量上升", "http://www.realtyweb.example/n/18");
		int before = v.shown;
		// The delete comes while an advance is already scheduled.
		v.deleteItem(1);
		// One rotation: the slide-out now, and one advance 17.5 s later; none between.
		later(Duration.ofMillis(30000));
		// 30 s covers the slide-out and the advance due at 17.5 s. Exactly two calls shows the
		// delete did not start a second timer alongside the first.
		assertEquals(before + 2, v.shown);
	}

	@Test
	public void noticeClearedAndRefilledWhileAnAdvanceIsDueKeepsOneRotation() {
		CountingNoticeView v = rotating();
		int before = v.shown;
		// clear and addItem together must leave one pending advance, as in the delete case above.
		v.clear();
		v.addItem("2", "济南新房成交量上升", "http://www.realtyweb.example/n/18");
		later(Duration.ofMillis(30000));
		assertEquals(before + 2, v.shown);
	}

	@Test
	public void noticeWithALinkNoAppOpensIsTappedWithoutACrash() {
		// With checkActivities on, Robolectric throws ActivityNotFoundException when startActivity
		// finds no matching activity, so a tap that is not handled would fail the test.
		shadowOf(activity.getApplication()).checkActivities(true);
		CountingNoticeView v = rotating();
		v.clear();
		// An empty link, which no app can open.
		v.addItem("3", "公告", "");
		v.performClick();
		AppHost.waitFor(() -> false, 100);
		// The strip must still be showing the notice after the tap.
		assertTrue(AppHost.texts(v).contains("公告"));
	}
}
