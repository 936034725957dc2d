/*
 * Hosts two pages in one activity and swaps between them only by messages to its handler: a
 * collection root page and a price-analyze page. Each switch reloads the layout with
 * setContentView, passes the new view tree to a processor through InitPageControl, and records the
 * page code in the application under the outer class name. Back and BACK_LAST_PAGE read that code
 * to find the parent page. While the application reports a rebuild, every message except
 * SHOW_FIRST_VIEW is refused with a toast, and both rebuild start and rebuild finish return to the
 * root page.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.BusinesspagePriceResultView;
import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkKey;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.SynchronizeControlData;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.processors.CollectionPriceAnalyzeProcesser;
import com.ixrelia.fytmobile.processors.CollectionpageRootProcessor;
import com.ixrelia.fytmobile.toolkit.WidgetTools;
import com.ixrelia.fytmobile.views.IndexorPaintView;
import com.ixrelia.fytmobile.views.IndexorPaintViewBinder;

/**
 * Hosts two pages, the collection root and a price-analyze page, switched by codes sent to
 * handler: SHOW_FIRST_VIEW root, 1000000001 price analysis, BACK_LAST_PAGE back one level,
 * SHUTDOWN exit.
 */
public class CollectionActivity extends Activity implements
		SynchronizeControlData {
	/**
	 * Assigned in onCreate before the first message is queued; the handler reads it on every
	 * message.
	 */
	private FytApplication app = null;
	/**
	 * Kept so onDestroy removes the same listener instance that onCreate registered.
	 */
	private FytApplication.RebuilddingListener rebuildListener = null;
	// 跳转消息处理者
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// During a rebuild only the root page may be shown; any other code, including Back and
			// SHUTDOWN, is dropped after the toast.
			if (msg.what != CommMessage.SHOW_FIRST_VIEW && app.isRebuildding) {
				Toast.makeText(CollectionActivity.this,
						getString(R.string.rebuilddingRes), Toast.LENGTH_SHORT)
						.show();
				super.handleMessage(msg);
			} else {
				switch (msg.what) {
				// 返回上一级界面
				case CommMessage.BACK_LAST_PAGE:
					// The key is the class name cut at its last '$', because getClass() here is
					// the anonymous handler, e.g. "...CollectionActivity$1" becomes
					// "...CollectionActivity", the same key onKeyDown uses. The current page code
					// is mapped to its parent code and re-sent, so the next message shows that
					// page.
					handler.sendEmptyMessage(CommMessage
							.getParentViewIndex(app.getPageViewIndex(getClass()
									.getName()
									.subSequence(
											0,
											getClass().getName().lastIndexOf('$') != -1 ? getClass()
													.getName()
													.lastIndexOf('$') : getClass()
													.getName().length()).toString())));
					break;
				// 退出应用程序事件
				case CommMessage.SHUTDOWN:
					// getParent() is the activity this one is embedded in, or null when it stands
					// alone.
					app.ShutdownFyt(getParent());
					break;
				// 首页收脚界面
				case CommMessage.SHOW_FIRST_VIEW:
					// The processor is built after setContentView so it receives the root view
					// group of the layout just loaded.
					setContentView(R.layout.collectionpage);
					InitPageControl(new CollectionpageRootProcessor(
							CollectionActivity.this, handler,
							(ViewGroup) findViewById(R.id.page_view_collectionpage_root)));
					// Records the page now shown; Back and BACK_LAST_PAGE derive the parent page from
					// it.
					app.putPageViewIndex(getClass()
							.getName()
							.subSequence(
									0,
									getClass().getName().lastIndexOf('$') != -1 ? getClass()
											.getName()
											.lastIndexOf('$') : getClass()
											.getName().length()).toString(),
							CommMessage.SHOW_FIRST_VIEW);
					break;
				// 价格分析界面
				case 1000000001:
					setContentView(R.layout.priceanalyze_page);
					// Links the index view to the price result view on the freshly loaded layout.
					IndexorPaintViewBinder binder = new IndexorPaintViewBinder();
					binder.bindIndexorAndPriceResult(
							(BusinesspagePriceResultView) findViewById(R.id.id_businesspage_resultview),
							(IndexorPaintView) findViewById(R.id.indexView));
					ViewGroup viewGroup = (ViewGroup) findViewById(R.id.page_view_businesspage_priceanalyze);
					// The settings button and sprite are hidden on this page.
					viewGroup.findViewById(R.id.id_settings_button)
							.setVisibility(View.GONE);
					viewGroup.findViewById(R.id.sprite).setVisibility(View.GONE);
					boolean isGps = false;
					// obj is an optional Boolean GPS flag; a null obj means false.
					if (msg.obj != null) {
						isGps = (Boolean) msg.obj;
					}
					InitPageControl(new CollectionPriceAnalyzeProcesser(
							CollectionActivity.this, handler,
							(ViewGroup) findViewById(R.id.page_view_businesspage_priceanalyze),isGps));
					// Recording 1000000001 lets Back map this page to its parent through
					// getParentViewIndex.
					app.putPageViewIndex(getClass()
							.getName()
							.subSequence(
									0,
									getClass().getName().lastIndexOf('$') != -1 ? getClass()
											.getName()
											.lastIndexOf('$') : getClass()
											.getName().length()).toString(),
							1000000001);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示，去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same layout is loaded again when the queued SHOW_FIRST_VIEW message runs, which also
		// builds its processor.
		setContentView(R.layout.collectionpage);
		app = (FytApplication) getApplication();
		// The message runs after onCreate returns, by which time app and the rebuild listener are
		// set.
		handler.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
		// Rebuild start and finish both send the activity back to the root page; onRebuildding
		// does nothing.
		rebuildListener = new FytApplication.RebuilddingListener() {

			@Override
			public void onPreBuild() {
				CollectionActivity.this.handler
						.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
			}

			@Override
			public void onRebuildding() {

			}

			@Override
			public void onRebuildFinished() {
				CollectionActivity.this.handler
						.sendEmptyMessage(CommMessage.SHOW_FIRST_VIEW);
			}

		};
		app.addRebuildListener(rebuildListener);
	}

	/**
	 * 系统按键处理事件
	 */
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		boolean bRet = true;
		// Here getClass() has no '$', so the full class name is the key. A non-root page goes up
		// one level; on the root page an exit confirmation is shown.
		if (nKeyCode == KeyEvent.KEYCODE_BACK) {
			if (((FytApplication) getApplication())
					.getPageViewIndex(getClass()
							.getName()
							.subSequence(
									0,
									getClass().getName().lastIndexOf('$') != -1 ? getClass()
											.getName()
											.lastIndexOf('$') : getClass()
											.getName().length()).toString()) != CommMessage.SHOW_FIRST_VIEW) {
				handler.sendEmptyMessage(CommMessage
						.getParentViewIndex(((FytApplication) getApplication())
								.getPageViewIndex(getClass()
										.getName()
										.subSequence(
												0,
												getClass().getName()
														.lastIndexOf('$') != -1 ? getClass()
														.getName()
														.lastIndexOf('$')
														: getClass().getName()
																.length())
										.toString())));
			} else {
				WidgetTools
						.MessageBox(this, getString(R.string.fyt_exit_request))
						.setPositiveButton(getString(R.string.btn_OK_text),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										handler.sendEmptyMessage(CommMessage.SHUTDOWN);
									}
								})
						.setNegativeButton(getString(R.string.btn_Cancel_text),
								null).show();
			}
		} else {
			// Only Back is always consumed; other keys get the default handling.
			bRet = super.onKeyDown(nKeyCode, event);
		}
		return bRet;
	}

	/**
	 * 页面控件全局初始化
	 */
	private void InitPageControl(ViewControlInterface ViewControl) {
		// The || short-circuits, so a failed setViewControlListener skips changeControlDisplay.
		// Either failure shows a non-cancelable dialog whose only button shuts the application
		// down.
		if (!ViewControl.setViewControlListener()
				|| !ViewControl.changeControlDisplay()) {
			WidgetTools
					.MessageBox(CollectionActivity.this,
							getString(R.string.fyt_init_control_fail))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_OK_text),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handler.sendEmptyMessage(CommMessage.SHUTDOWN);
								}
							}).show();
		}
	}

	@Override
	public void refreshControlData() {
		ViewGroup viewGroup = null;
		LinearLayout page_view = (LinearLayout) findViewById(R.id.page_view_businesspage_priceanalyze);
		// Acts only while the price-analyze layout is loaded and visible; on the root page the
		// lookup finds nothing.
		if (page_view != null && page_view.isShown()) {
			viewGroup = page_view;

		}
		if (viewGroup != null) {
			TextView txt_title = (TextView) viewGroup
					.findViewById(R.id.id_businesspage_chageable_title_text);
			ImageButton collectionButton = (ImageButton) viewGroup
					.findViewById(R.id.id_businesspage_title_collection_button);
			if (txt_title != null && collectionButton != null) {
				String strTitle = txt_title.getText().toString();
				TextView txt_subTitle = (TextView) viewGroup
						.findViewById(R.id.id_sub_title_text);
				String strSubTitle = "";
				if (txt_subTitle != null) {
					strSubTitle = txt_subTitle.getText().toString();
				}
				// An empty or absent subtitle leaves the bookmark button untouched.
				if (strSubTitle.length() > 0) {
					BookmarkKey key = new BookmarkKey();
					// A title starting with "买卖" marks a Business bookmark; any other title marks
					// Rent.
					if (strTitle.startsWith("买卖")) {
						key.type = BookmarkStructure.Type.Business;
					} else {
						key.type = BookmarkStructure.Type.Rent;
					}
					// The subtitle is inserted at the first '-', e.g. title "A-B" with subtitle
					// "S" becomes key title "A/S/B".
					strTitle = strTitle.substring(0, strTitle.indexOf("-"))
							+ "/" + strSubTitle + "/"
							+ strTitle.substring(strTitle.indexOf("-") + 1);
					key.title = strTitle;
					// The button icon shows whether that exact key is already bookmarked.
					if (app.getBookMark().hasBookmark(key)) {
						collectionButton.setImageResource(R.drawable.collected);
					} else {
						collectionButton
								.setImageResource(R.drawable.uncollect);
					}
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered so rebuild events stop posting to this activity's handler once it is
		// destroyed.
		app.deleteRebuildListener(rebuildListener);
		rebuildListener = null;
		super.onDestroy();
	}

}
