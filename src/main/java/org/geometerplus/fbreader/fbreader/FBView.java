/*
 * Supplies the reader page's content, either chapter text or an intercept message, along with its
 * font size and day or night colors. It also routes single taps: on an intercept page they run the
 * subscribe or retry action with the reader's bookId, otherwise they open the menu. FBReaderApp
 * sets the content through showText and intercept, and clears a prompt with abolishIntercept.
 */
package org.geometerplus.fbreader.fbreader;

import com.zalratec.tiexuereader.config.ReaderEnum;

import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * 阅读页面：显示当前章节的正文；章节需要订阅或加载失败时改为显示一页提示(拦截页)，
 * 点击提示页执行订阅或重试，点击正文打开阅读菜单。
 */
public final class FBView extends ZLTextView {
	private static final int FONT_SIZE_MIN = 12;
	private static final int FONT_SIZE_MAX = 36;

	private final FBReaderApp myReader;
	private volatile String myText = "";
	private volatile boolean myStartsAtEnd = false;
	// 0: 正文; ReaderEnum.READING_SHOW_INFO_FAIL / READING_SHOW_INFO_NEED_SUB: 拦截页
	private volatile int myInterceptInfo = 0;
	private volatile int myFontSize = 20;

	FBView(FBReaderApp reader) {
		myReader = reader;
	}

	/** 显示章节正文，atEnd时从最后一页开始 */
	void showText(String text, boolean atEnd) {
		myInterceptInfo = 0;
		myStartsAtEnd = atEnd;
		myText = text;
	}

	/** 显示拦截页，info为ReaderEnum.READING_SHOW_INFO_* */
	void intercept(int info, String message) {
		myInterceptInfo = info;
		myStartsAtEnd = false;
		myText = message;
	}

	/** 去掉拦截页，下次打开章节前调用 */
	public void abolishIntercept() {
		// Only an intercept page is cleared, so normal chapter text stays shown.
		if (myInterceptInfo != 0) {
			myInterceptInfo = 0;
			myText = "";
		}
	}

	void changeFontSize(int delta) {
		// With the default of 20, +2 gives 22. At 36, +2 stays at 36, and at 12, −2 stays at 12.
		myFontSize = Math.max(FONT_SIZE_MIN, Math.min(FONT_SIZE_MAX, myFontSize + delta));
	}

	@Override
	public String getText() {
		return myText;
	}

	@Override
	public boolean startsAtEnd() {
		return myStartsAtEnd;
	}

	private boolean isNight() {
		// Compares against the profile name that the "night" action stores.
		return "defaultDark".equals(myReader.ViewOptions.ColorProfileName.getValue());
	}

	@Override
	public int getBackgroundColor() {
		return isNight() ? 0xFF1C1C1C : 0xFFF5EFDC;
	}

	@Override
	public int getTextColor() {
		return isNight() ? 0xFF8C8C8C : 0xFF2B2B2B;
	}

	@Override
	public int getFontSize() {
		return myFontSize;
	}

	@Override
	public void onFingerSingleTap(int x, int y) {
		// The intercept kind decides the tap's action, so a prompt page never opens the menu.
		switch (myInterceptInfo) {
			case ReaderEnum.READING_SHOW_INFO_NEED_SUB:
				myReader.runAction(FBReaderApp.ACTION_SUBSCRIBE_CHAPTER, myReader.bookId);
				break;
			case ReaderEnum.READING_SHOW_INFO_FAIL:
				myReader.runAction(FBReaderApp.ACTION_DOWNLOAD_FAIL_RETRY, myReader.bookId);
				break;
			default:
				myReader.runAction(FBReaderApp.ACTION_SHOW_MENU);
				break;
		}
	}
}
