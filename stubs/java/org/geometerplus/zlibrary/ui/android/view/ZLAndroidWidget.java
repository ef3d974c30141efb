/*
 * Stand-in for the FBReader library's ZLAndroidWidget (the engine and renderer are not part of this
 * project). A plain View that shows the current view's text (ZLTextView.getText) one page at a
 * time, wrapped to its width, in the view's colours and font size, with the page number and the
 * battery at the bottom. A tap on the left or right third turns the page while there is one to
 * turn; any other tap (and performClick) goes to the view's onFingerSingleTap.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View implements ZLViewWidget {
	private final TextPaint myPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int myMargin;
	private final int myFooterHeight;

	// the pages below were made for this text, font size and size of the widget
	private String myLaidOutText;
	private int myLaidOutFontSize;
	private int myLaidOutWidth;
	private int myLaidOutHeight;
	private StaticLayout myLayout;
	private int myLinesPerPage = 1;
	private int myPageCount = 0;
	private int myPage = 0;

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = getResources().getDisplayMetrics().density;
		myMargin = (int) (16 * density);
		myFooterHeight = (int) (24 * density);
		myFooterPaint.setTextSize(12 * density);
		setFocusable(true);
	}

	public void repaint() {
		postInvalidate();
	}

	private ZLTextView getTextView() {
		final ZLApplication application = ZLApplication.Instance();
		return application != null ? application.getCurrentView() : null;
	}

	private void layOutPages(ZLTextView view) {
		final String text = view.getText();
		final int fontSize = view.getFontSize();
		final int width = getWidth() - 2 * myMargin;
		final int height = getHeight() - 2 * myMargin - myFooterHeight;
		if (text == myLaidOutText && fontSize == myLaidOutFontSize
				&& width == myLaidOutWidth && height == myLaidOutHeight) {
			return;
		}
		final boolean newText = text != myLaidOutText;
		myLaidOutText = text;
		myLaidOutFontSize = fontSize;
		myLaidOutWidth = width;
		myLaidOutHeight = height;

		myPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, fontSize, getResources().getDisplayMetrics()));
		if (text == null || width <= 0 || height <= 0) {
			myLayout = null;
			myPageCount = 0;
			myPage = 0;
			return;
		}
		myLayout = new StaticLayout(text, myPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
		final int lineHeight = Math.max(1, myLayout.getLineBottom(0) - myLayout.getLineTop(0));
		myLinesPerPage = Math.max(1, height / lineHeight);
		myPageCount = Math.max(1, (myLayout.getLineCount() + myLinesPerPage - 1) / myLinesPerPage);
		if (newText) {
			myPage = view.startsAtEnd() ? myPageCount - 1 : 0;
		} else {
			myPage = Math.min(myPage, myPageCount - 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ZLTextView view = getTextView();
		if (view == null) {
			return;
		}
		canvas.drawColor(view.getBackgroundColor());
		layOutPages(view);
		if (myLayout == null) {
			return;
		}
		myPaint.setColor(view.getTextColor());
		final int firstLine = myPage * myLinesPerPage;
		final int endLine = Math.min(firstLine + myLinesPerPage, myLayout.getLineCount());
		final int top = myLayout.getLineTop(firstLine);
		final int bottom = myLayout.getLineTop(endLine);
		canvas.save();
		canvas.clipRect(myMargin, myMargin, getWidth() - myMargin, myMargin + bottom - top);
		canvas.translate(myMargin, myMargin - top);
		myLayout.draw(canvas);
		canvas.restore();

		// footer: page number on the left, battery on the right
		final int footerTop = getHeight() - myMargin - myFooterHeight;
		myFooterPaint.setColor(view.getTextColor());
		canvas.drawText((myPage + 1) + "/" + myPageCount, myMargin,
				footerTop + myFooterHeight / 2 + myFooterPaint.getTextSize() / 2, myFooterPaint);
		final ZLApplication application = ZLApplication.Instance();
		final Bitmap battery = ReadRenderSetting.getInstance().getBatteryBitmapByLevel(application.getBatteryLevel());
		if (battery != null) {
			canvas.drawBitmap(battery, getWidth() - myMargin - battery.getWidth(),
					footerTop + (myFooterHeight - battery.getHeight()) / 2, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final float x = event.getX();
			if (x < getWidth() / 3 && myPage > 0) {
				--myPage;
				invalidate();
			} else if (x > getWidth() * 2 / 3 && myPage < myPageCount - 1) {
				++myPage;
				invalidate();
			} else {
				performClick();
			}
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		final ZLTextView view = getTextView();
		if (view != null) {
			view.onFingerSingleTap(getWidth() / 2, getHeight() / 2);
		}
		return true;
	}
}
