/*
 * Stand-in for the FBReader library's android PopupPanel (the reader engine is not part of this
 * project): a popup of the reading screen, registered with the application by its id.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class PopupPanel extends ZLApplication.PopupPanel {
	PopupPanel(FBReaderApp fbReader) {
		super(fbReader);
	}

	public static void restoreVisibilities(FBReaderApp fbReader) {
		final ZLApplication.PopupPanel popup = fbReader.getActivePopup();
		if (popup != null) {
			fbReader.showPopup(popup.getId());
		}
	}

	public static void removeAllWindows(FBReaderApp fbReader, Activity activity) {
		fbReader.hideActivePopup();
	}
}
