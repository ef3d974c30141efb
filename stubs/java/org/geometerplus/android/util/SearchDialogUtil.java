/*
 * Stand-in for the FBReader library's SearchDialogUtil (the reader engine is not part of this
 * project): the search dialog for devices without the standard one. Every device here has the
 * standard dialog (DeviceType), so this only starts the search the plain way.
 */
package org.geometerplus.android.util;

import android.app.Activity;
import android.content.DialogInterface;

public abstract class SearchDialogUtil {
	public static void showDialog(Activity activity, Class<? extends Activity> clazz, String initialPattern, DialogInterface.OnCancelListener listener) {
		activity.startSearch(initialPattern, true, null, false);
	}
}
