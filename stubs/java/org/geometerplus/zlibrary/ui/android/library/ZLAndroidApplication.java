/*
 * Stand-in for the FBReader library's ZLAndroidApplication (the reader engine is not part of this
 * project). A plain Application, so that the app's own AppContext can extend it; on creation it
 * sets up the platform library, as the real one does.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public class ZLAndroidApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		new ZLAndroidLibrary(this);
	}
}
