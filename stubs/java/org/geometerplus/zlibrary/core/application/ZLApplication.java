/*
 * Stand-in for the FBReader library's ZLApplication (the reader engine is not part of this
 * project): the single application object with its window, its current view, its actions by id
 * and its popups by id.
 */
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.util.ZLBoolean3;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private volatile ZLApplicationWindow myWindow;
	private volatile ZLTextView myView;
	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final HashMap<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
	private volatile PopupPanel myActivePopup;

	protected ZLApplication() {
		ourInstance = this;
	}

	/**
	 * This stub only stores the view, a null one included; the library's setView ignores null and
	 * also repaints the widget.
	 */
	protected final void setView(ZLTextView view) {
		myView = view;
	}

	public final ZLTextView getCurrentView() {
		return myView;
	}

	public final void setWindow(ZLApplicationWindow window) {
		myWindow = window;
	}

	public final void initWindow() {
		final ZLViewWidget widget = getViewWidget();
		if (widget != null) {
			widget.repaint();
		}
	}

	public final ZLViewWidget getViewWidget() {
		return myWindow != null ? myWindow.getViewWidget() : null;
	}

	public final void closeWindow() {
		onWindowClosing();
		if (myWindow != null) {
			myWindow.close();
		}
	}

	public void onWindowClosing() {
	}

	public final void addAction(String actionId, ZLAction action) {
		synchronized (myIdToActionMap) {
			myIdToActionMap.put(actionId, action);
		}
	}

	public final void removeAction(String actionId) {
		synchronized (myIdToActionMap) {
			myIdToActionMap.remove(actionId);
		}
	}

	private ZLAction getAction(String actionId) {
		synchronized (myIdToActionMap) {
			return actionId != null ? myIdToActionMap.get(actionId) : null;
		}
	}

	public final boolean isActionVisible(String actionId) {
		final ZLAction action = getAction(actionId);
		return action != null && action.isVisible();
	}

	public final boolean isActionEnabled(String actionId) {
		final ZLAction action = getAction(actionId);
		return action != null && action.isEnabled();
	}

	public final ZLBoolean3 isActionChecked(String actionId) {
		final ZLAction action = getAction(actionId);
		return action != null ? action.isChecked() : ZLBoolean3.B3_UNDEFINED;
	}

	public final void runAction(String actionId, Object ... params) {
		final ZLAction action = getAction(actionId);
		if (action != null) {
			action.checkAndRun(params);
		}
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final void showPopup(String id) {
		hideActivePopup();
		myActivePopup = myPopups.get(id);
		if (myActivePopup != null) {
			myActivePopup.show_();
		}
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}

	public int getBatteryLevel() {
		return myWindow != null ? myWindow.getBatteryLevel() : 0;
	}

	public void stopTimer() {
		// the stand-in runs no timers
	}

	public static abstract class ZLAction {
		public boolean isVisible() {
			return true;
		}

		public boolean isEnabled() {
			return isVisible();
		}

		public ZLBoolean3 isChecked() {
			return ZLBoolean3.B3_UNDEFINED;
		}

		public final boolean checkAndRun(Object ... params) {
			if (isEnabled()) {
				run(params);
				return true;
			}
			return false;
		}

		protected abstract void run(Object ... params);
	}

	public static abstract class PopupPanel {
		protected final ZLApplication Application;

		protected PopupPanel(ZLApplication application) {
			application.myPopups.put(getId(), this);
			Application = application;
		}

		public abstract String getId();

		protected abstract void show_();

		protected abstract void hide_();
	}
}
