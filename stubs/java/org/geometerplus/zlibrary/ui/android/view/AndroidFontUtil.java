/*
 * Stand-in for the FBReader library's AndroidFontUtil (the reader engine is not part of this
 * project). The plain reading view uses the system font, so there is no font cache to clear.
 */
package org.geometerplus.zlibrary.ui.android.view;

public final class AndroidFontUtil {
	public static void clearFontCache() {
	}
}
