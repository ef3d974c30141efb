/*
 * Stand-in for the FBReader library's ZLApplicationWindow: what the application asks of the
 * activity that shows it.
 */
package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public interface ZLApplicationWindow {
	ZLViewWidget getViewWidget();

	void close();

	int getBatteryLevel();
}
