/*
 * Custom Android view that draws one price result from a PriceResultBean into an off-screen bitmap
 * and lets the user swipe sideways to the previous or next caption's result. Touch handling sets
 * scrollDist and loads nextResult. Once a swipe passes a threshold, a 50 ms Timer posts message 1
 * to the handler, which steps the slide and then swaps nextResult into curResult and notifies the
 * listeners. While a shown result is empty with no error message, drawDownloading starts a 200 ms
 * Timer posting message 2, which cycles a six-frame strip until nothing is loading. Timer tasks
 * only send messages, so state changes run on the handler's thread.
 */
package com.ixrelia.fytmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixrelia.android.priceresult.fytDrawItem;
import cn.ixrelia.android.priceresult.fytDrawResult;

import com.ixrelia.fytmobile.beans.PriceResultBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BusinesspagePriceResultView extends View {

	public interface OnDrawIndexChangedListener {
		void onDrawIndexChanged(int drawIndex, int totalCount);
	};

	/**
	 * Index 0..5 into the six equal-width frames of bmScroll, advanced by onInfoDisplayTimer.
	 */
	int infoDisplayFrame = 0;
	Timer infoDisplayTimer = null;
	Timer scrollTimer = null;
	/**
	 * scrollCount counts ticks of the finishing slide; scrollStart is the absolute drag distance
	 * at tick 0, and the rest of the slide is measured from it.
	 */
	int scrollCount = 0;
	float scrollStart = 0;

	/**
	 * Off-screen buffer drawn into by onDraw; w and h hold its size so a resize makes a new
	 * bitmap.
	 */
	Bitmap buffbmp = null;
	int w = 0;
	int h = 0;

	private OnDrawIndexChangedListener indexChangedListener = null;

	public BusinesspagePriceResultView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// If a resource cannot be opened, the bitmaps stay null and drawDownloading draws nothing.
		try (InputStream info = context.getResources().openRawResource(R.drawable.info);
				InputStream scroll = context.getResources().openRawResource(R.drawable.scroll)) {
			bmInfo = new BitmapDrawable(info).getBitmap();
			bmScroll = new BitmapDrawable(scroll).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public BusinesspagePriceResultView(Context context) {
		this(context, null, 0);
	}

	public BusinesspagePriceResultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnDrawIndexChangedListener(
			OnDrawIndexChangedListener listener) {
		this.indexChangedListener = listener;
	}

	/**
	 * Timer tasks run on a background thread, so they post what=1 (slide step) or what=2 (loading
	 * frame) to run here instead.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理接收到的消息
			switch (msg.what) {
			case 1:
				onScrollTimer();
				break;
			case 2:
				onInfoDisplayTimer();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Gap in pixels between the current and the neighbouring page while sliding; also the smallest
	 * horizontal drag that loads a neighbour.
	 */
	final int PADDING = 8;

	fytDrawResult curResult = null;
	fytDrawResult nextResult = null;
	String curCaption = null;
	PriceResultBean bean = null;
	CaptionChangeListener captionListener = null;
	/**
	 * bPressed is set on ACTION_DOWN and cleared when the gesture ends or the slide timer takes
	 * over; bScrolling makes onDraw offset pages by scrollDist.
	 */
	boolean bPressed = false;
	PointF ptStart = new PointF();
	PointF ptPress = new PointF();
	boolean bScrolling = false;
	float scrollDist = 0;

	Bitmap bmInfo = null;
	Bitmap bmScroll = null;
	View parentView = null;

	public interface CaptionChangeListener {
		void onCpationChanged(String caption);
	};

	public void setCaptionListener(CaptionChangeListener l) {
		captionListener = l;
	}

	public void setParentView(View parent) {
		parentView = parent;
	}

	public void setBean(PriceResultBean newBean) {
		bean = newBean;
		// A null caption makes updateFromBean switch to the bean's default caption.
		updateFromBean(null);
	}

	/**
	 * With a caption, curResult is refreshed only if it matches the shown caption. With null, it
	 * shows the default caption, starts its download when empty and not already downloading, and
	 * notifies the listeners.
	 */
	public void updateFromBean(String caption) {
		if (bean != null) {
			if (caption != null) {
				if (curCaption.equalsIgnoreCase(caption)) {
					PriceResultBean.DownloadResult dr = bean
							.getResult(caption);
					curResult = dr.result;
				}
			} else {
				String necaption = bean.defaultCaption();
				PriceResultBean.DownloadResult dr = bean
						.getResult(necaption);
				if (dr.bdownloading == false && dr.result.isEmpty()) {
					bean.downloadResult(necaption);
				}
				curResult = dr.result;
				curCaption = necaption;
				drawIndexChanged();
			}

			updateSize();
			invalidate();
		}
	}

	/**
	 * Does nothing before layout (width 0); the height falls back to 400 when no parent view is
	 * set.
	 */
	void updateSize() {
		int width = getWidth();
		if (width > 0) {
			int ph = 400;
			if (parentView != null) {
				ph = parentView.getHeight();
			}

			if (curResult != null) {
				setLayoutParams(new LinearLayout.LayoutParams(width, Math.max(ph, curResult
						.getHeight(width))));
			} else {
				setLayoutParams(new LinearLayout.LayoutParams(width, ph));
			}
		}
	}

	/**
	 * Over four ticks scrollDist grows by a quarter of (width - scrollStart), reaching about
	 * ±width. For example, width 480 and a 200 px drag give steps of 70: 270, 340, 410, 480. The
	 * fifth tick stops the timer and swaps pages.
	 */
	void onScrollTimer() {
		if (0 == scrollCount) {
			scrollStart = Math.abs(scrollDist);
		}

		if (4 <= scrollCount) {
			if (scrollTimer != null) {
				scrollTimer.cancel();
				scrollTimer.purge();
				scrollTimer = null;
			}
			if (nextResult != null) {
				curResult = nextResult;
				curCaption = curResult.caption;
				drawIndexChanged();
			}
			nextResult = null;
			bScrolling = false;
			bPressed = false;

			updateSize();
		} else {
			scrollCount += 1;
			float step = (getWidth() - scrollStart) / 4;
			if (scrollDist > 0) {
				scrollDist += step;
			} else {
				scrollDist -= step;
			}

			invalidate();
		}
	}

	/**
	 * Reports the shown caption and its view index out of the bean's count.
	 */
	private void drawIndexChanged() {
		if (captionListener != null) {
			captionListener.onCpationChanged(curCaption);
		}

		if (this.indexChangedListener != null) {
			this.indexChangedListener.onDrawIndexChanged(
					bean.getViewIndexByCaption(curCaption), bean.getCount());
		}
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
			if (infoDisplayTimer != null) {
				infoDisplayTimer.cancel();
			}
			if (scrollTimer != null) {
				scrollTimer.cancel();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The frame wraps after 5. The timer stops once neither result is still loading (empty with no
	 * error message); otherwise the view is redrawn.
	 */
	void onInfoDisplayTimer() {
		infoDisplayFrame++;
		if (infoDisplayFrame > 5) {
			infoDisplayFrame = 0;
		}
		boolean bstop = true;
		// keep animating while a result is still downloading
		if (curResult != null
				&& curResult.isEmpty()
				&& (curResult.strErrMsg == null || curResult.strErrMsg
						.length() == 0)) {
			bstop = false;
		}
		if (nextResult != null
				&& nextResult.isEmpty()
				&& (nextResult.strErrMsg == null || nextResult.strErrMsg
						.length() == 0)) {
			bstop = false;
		}

		if (bstop) {
			if (infoDisplayTimer != null) {
				infoDisplayTimer.cancel();
				infoDisplayTimer.purge();
				infoDisplayTimer = null;
			}
		} else {
			invalidate();
		}
	}

	/**
	 * Height is the parent's height (800 while the parent is still 0 high), raised to the result's
	 * drawn height at the measured width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (parentView != null) {
			if (parentView.getHeight() == 0) {
				height = 800;
			} else {
				height = parentView.getHeight();
			}
		}

		if (curResult != null) {
			int h = curResult.getHeight(widthSize);
			if (h > height) {
				height = h;
			}
		}

		setMeasuredDimension(widthSize, height);
	}

	/**
	 * Starts the frame timer lazily, so the animation begins on first draw. bmInfo is centred in
	 * rt and drawn only if it overlaps clipRect. Its lower 62.5% holds the current bmScroll frame,
	 * and the text starts two frame widths in. For example, height 80 gives ftitle 30 and a 50 px
	 * frame area.
	 */
	void drawDownloading(Canvas canvas, Rect rt, Paint paint, Rect clipRect) {
		if (bmInfo != null && bmScroll != null) {
			if (infoDisplayTimer == null) {
				infoDisplayTimer = new Timer();
				infoDisplayTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}, 200, 200);
			}

			Rect rtbk = new Rect();
			rtbk.left = rt.left + (rt.width() - bmInfo.getWidth()) / 2;
			rtbk.top = rt.top + (rt.height() - bmInfo.getHeight()) / 2;
			rtbk.right = rtbk.left + bmInfo.getWidth();
			rtbk.bottom = rtbk.top + bmInfo.getHeight();
			int bgw = bmInfo.getWidth();
			int bgh = bmInfo.getHeight();
			if (rtbk.left > clipRect.left - bgw && rtbk.left < clipRect.right
					&& rtbk.top > clipRect.top - bgh && rtbk.top < clipRect.bottom) {
				canvas.drawBitmap(bmInfo, rtbk.left, rtbk.top, paint);
				if (infoDisplayFrame > 5) {
					infoDisplayFrame = 0;
				}
				float fscroll = bmInfo.getHeight() * 0.625f;// draw area
				float ftitle = bmInfo.getHeight() - fscroll;
				int imgwidth = bmScroll.getWidth() / 6;
				canvas.drawBitmap(
						bmScroll,
						new Rect(infoDisplayFrame * imgwidth, 0, infoDisplayFrame
								* imgwidth + imgwidth, bmScroll.getHeight()),
						new Rect(rtbk.left + imgwidth / 2, (int) (rtbk.top
								+ ftitle + (fscroll - bmScroll.getHeight()) / 2),
								rtbk.left + imgwidth / 2 + imgwidth,
								(int) (rtbk.top + ftitle + (fscroll - bmScroll
										.getHeight()) / 2)
										+ bmScroll.getHeight()), paint);
				paint.setTextSize(fytDrawItem.TextHeight_sm);
				paint.setColor(Color.WHITE);
				String str = getContext().getString(R.string.gettingData);
				Rect rtt = new Rect();
				paint.getTextBounds(str, 0, str.length(), rtt);
				canvas.drawText(str, rtbk.left + imgwidth * 2, rtbk.top + ftitle
						+ (fscroll - rtt.height()) / 2 + rtt.height(),
						paint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int iWidth = this.getWidth();
		int iHeight = this.getHeight();
		int iParentHeight = 0;
		if (this.parentView == null) {
			iParentHeight = iHeight;
		} else {
			iParentHeight = this.parentView.getHeight();
		}
		// Before layout there is no size for the buffer, so only the default drawing runs.
		if (iWidth == 0 || iHeight == 0) {
			super.onDraw(canvas);
		} else {
			// draw to buffer
			Rect wndRect = new Rect();
			canvas.getClipBounds(wndRect);

			// Reallocated only when the view size changes, and reused otherwise.
			if (buffbmp == null) {
				buffbmp = Bitmap.createBitmap(iWidth, iHeight,
						Bitmap.Config.ARGB_8888);
			} else if (w != iWidth || h != iHeight) {
				w = iWidth;
				h = iHeight;
				buffbmp = Bitmap.createBitmap(iWidth, iHeight,
						Bitmap.Config.ARGB_8888);
			}
			Canvas buffCanv = new Canvas(buffbmp);

			buffCanv.drawColor(fytDrawItem.CLR_BG);

			Paint paint = new Paint();
			paint.setAntiAlias(false);

			// The current page is shifted by scrollDist, and the neighbour sits one width plus
			// PADDING to the left when dragging right (previous caption) or to the right
			// otherwise.
			if (bScrolling) {
				if (curResult != null) {
					iHeight = curResult.getHeight(iWidth);
				}
				Rect rt = new Rect(0, 0, iWidth, iHeight);
				rt.left += scrollDist;
				rt.right += scrollDist;
				if (curResult != null) {
					if (curResult.isEmpty()
							&& (curResult.strErrMsg == null || curResult.strErrMsg
									.length() == 0)) {
						// Loading pages use the parent's height so the indicator is centred in the
						// visible area.
						rt.bottom = iParentHeight;
						drawDownloading(buffCanv, rt, paint, wndRect);
					} else {
						curResult.draw(buffCanv, rt, paint, wndRect);
					}
				}

				if (nextResult != null) {
					int h = nextResult.getHeight(iWidth);
					rt.bottom = h;

					if (scrollDist > 0) {
						rt.left -= iWidth + PADDING;
						rt.right -= iWidth + PADDING;
					} else {
						rt.left += iWidth + PADDING;
						rt.right += iWidth + PADDING;
					}

					if (nextResult.isEmpty()
							&& (nextResult.strErrMsg == null || nextResult.strErrMsg
									.length() == 0)) {
						rt.bottom = iParentHeight;
						drawDownloading(buffCanv, rt, paint, wndRect);
					} else {
						nextResult.draw(buffCanv, rt, paint, wndRect);
					}
				}
			} else {
				if (curResult != null) {
					int height = curResult.getHeight(iWidth);

					if (curResult.isEmpty()
							&& (curResult.strErrMsg == null || curResult.strErrMsg
									.length() == 0)) {
						drawDownloading(buffCanv,
								new Rect(0, 0, iWidth, iParentHeight), paint,
								wndRect);
					} else {
						curResult.draw(buffCanv, new Rect(0, 0, iWidth,
								height), paint, wndRect);
					}
				}

			}

			canvas.drawBitmap(buffbmp, 0, 0, paint);
		}
	}

	/**
	 * Clears both results' messages, asks the bean to update all, and requests a redraw with
	 * postInvalidate.
	 */
	public void refreshAll() {
		if (curResult != null) {
			curResult.setMsg("");
		}
		if (nextResult != null) {
			nextResult.setMsg("");
		}
		if (bean != null) {
			bean.updateAll();
		}

		updateSize();
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bean == null) {
			return false;
		}
		// Touches are ignored while the slide animation runs.
		if (scrollTimer != null) {
			return false;
		}

		boolean bfinished = false;
		PointF ptNow;
		switch (event.getAction()) {
		// UP and CANCEL fall through into the MOVE handling with bfinished set, so the final
		// position is judged like a move.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bfinished = true;
		case MotionEvent.ACTION_MOVE:
			if (bPressed) {
				ptNow = new PointF(event.getX(), event.getY());
				// Horizontal movement beyond vertical starts sliding; mostly vertical movement
				// clears bScrolling but keeps nextResult.
				if (Math.abs(ptNow.x - ptPress.x) > Math.abs(ptNow.y
						- ptPress.y)) {
					bScrolling = true;
					scrollDist = ptNow.x - ptPress.x;
					if (Math.abs(scrollDist) > PADDING) {
						String scaption;
						if (scrollDist > 0) {
							scaption = bean.previousCaption(curCaption);
						} else {
							scaption = bean.nextCaption(curCaption);
						}
						// The cached neighbour is kept while the direction holds; reversing
						// direction drops it and loads the other side.
						if (nextResult != null) {
							if (nextResult.caption.equals(scaption) == false) {
								nextResult = null;
							}
						}

						if (nextResult == null) {
							PriceResultBean.DownloadResult dr = bean.getResult(scaption);
							nextResult = dr.result;
							// Starts a download only when none is running and the result is empty
							// without an error.
							if (dr.bdownloading == false
									&& nextResult.isEmpty()
									&& nextResult.isError == false) {// 重试
								bean.downloadResult(scaption);
							}
						}

						// The threshold is a third of the width (160 px at width 480), or 20 px on
						// CANCEL. Passing it hands over to the slide timer; lifting short of it
						// drops nextResult so the page snaps back.
						if (Math.abs(scrollDist) > (event.getAction() == MotionEvent.ACTION_CANCEL ? 20
								: (getWidth() / 3))) {
							scrollTimer = new Timer();
							scrollTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							}, 50, 50);
							scrollCount = 0;
							bPressed = false;
						} else if (bfinished) {
							bPressed = false;
							bScrolling = false;
							nextResult = null;
						}
					}
				} else {
					bScrolling = false;
				}

				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			ptPress.x = event.getX();
			ptPress.y = event.getY();

			// A tap inside the error result's button rectangle clears its message and downloads
			// the current caption again instead of starting a drag.
			if (curResult != null
					&& curResult.isError
					&& (ptPress.x >= curResult.btnRect.left
							&& ptPress.x <= curResult.btnRect.right && ptPress.y >= curResult.btnRect.top && ptPress.y <= curResult.btnRect.bottom)) {
				curResult.setMsg("");
				bean.downloadResult(curCaption);
				updateSize();
				invalidate();
				return true;
			} else {
				bPressed = true;
				bScrolling = false;
				return true;
			}
		}

		return false;
	}

}
