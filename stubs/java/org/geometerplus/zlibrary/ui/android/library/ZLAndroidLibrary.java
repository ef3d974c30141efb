/*
 * Stand-in for the FBReader library's ZLAndroidLibrary (the reader engine is not part of this
 * project): the reader's activity, the screen size and the look-and-feel options, kept in memory.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Activity;
import android.app.Application;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public final class ZLAndroidLibrary extends ZLibrary {
	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption(false);
	/**
	 * Unlike the library's options, which are read from and saved to its config and whose range
	 * options keep their value within set bounds, these have no group, name or bounds, and nothing
	 * here changes them.
	 */
	public final ZLIntegerRangeOption BatteryLevelToTurnScreenOffOption = new ZLIntegerRangeOption(50);
	public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption(0);
	public final ZLBooleanOption DisableButtonLightsOption = new ZLBooleanOption(false);
	private final ZLStringOption myOrientationOption = new ZLStringOption("system");

	private final Application myApplication;
	private volatile Activity myActivity;

	ZLAndroidLibrary(Application application) {
		myApplication = application;
	}

	public void setActivity(Activity activity) {
		myActivity = activity;
	}

	public Activity getActivity() {
		return myActivity;
	}

	public void finish() {
		if (myActivity != null && !myActivity.isFinishing()) {
			myActivity.finish();
		}
	}

	public ZLStringOption getOrientationOption() {
		return myOrientationOption;
	}

	public int getWidthInPixels() {
		return myApplication.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeightInPixels() {
		return myApplication.getResources().getDisplayMetrics().heightPixels;
	}
}
