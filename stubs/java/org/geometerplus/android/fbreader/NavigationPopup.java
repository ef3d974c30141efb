/*
 * Stand-in for the FBReader library's NavigationPopup (the reader engine is not part of this
 * project). Nothing in the project creates it; it is here because ReadActivity names it.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class NavigationPopup extends PopupPanel {
	public final static String ID = "NavigationPopup";

	public NavigationPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	@Override
	public String getId() {
		return ID;
	}

	public void runNavigation() {
		Application.showPopup(ID);
	}

	@Override
	protected void show_() {
	}

	@Override
	protected void hide_() {
	}
}
