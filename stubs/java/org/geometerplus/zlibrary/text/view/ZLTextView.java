/*
 * Stand-in for the FBReader library's ZLTextView (the text engine is not part of this project).
 * The real view lays a book's text out in pages and paints them. This one only tells
 * ZLAndroidWidget what to show: a plain text, whether to start at its end, the colours and the
 * font size, and it takes the taps the widget does not use for turning pages.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextView {
	public abstract String getText();

	public abstract boolean startsAtEnd();

	public abstract int getBackgroundColor();

	public abstract int getTextColor();

	/** text size in sp */
	public abstract int getFontSize();

	public abstract void onFingerSingleTap(int x, int y);

	public int getSelectionStartY() {
		return 0;
	}

	public int getSelectionEndY() {
		return 0;
	}
}
