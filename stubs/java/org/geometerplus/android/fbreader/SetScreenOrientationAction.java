/*
 * Stand-in for the FBReader library's SetScreenOrientationAction (the reader engine is not part of
 * this project). Only the option value "system" exists here: the activity follows the device.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class SetScreenOrientationAction {
	public static void setOrientation(Activity activity, String optionValue) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
