/*
 * Stand-in for the FBReader library's SelectionPopup (the reader engine is not part of this
 * project). Nothing in the project creates it; it is here because ReadActivity names it. The
 * plain reading view has no text selection.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class SelectionPopup extends PopupPanel {
	public final static String ID = "SelectionPopup";

	public SelectionPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	@Override
	public String getId() {
		return ID;
	}

	public void move(int selectionStartY, int selectionEndY) {
	}

	@Override
	protected void show_() {
	}

	@Override
	protected void hide_() {
	}
}
