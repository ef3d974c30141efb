/*
 * Stand-in for the FBReader library's UIUtil (the reader engine is not part of this project):
 * runs an action off the UI thread, then its post action on the UI thread. The real one shows a
 * progress message meanwhile.
 */
package org.geometerplus.android.util;

import android.app.Activity;

public abstract class UIUtil {
	public static void runWithMessage(final Activity activity, String key, final Runnable action, final Runnable postAction, boolean minPriority) {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				action.run();
				if (postAction != null) {
					activity.runOnUiThread(postAction);
				}
			}
		});
		if (minPriority) {
			thread.setPriority(Thread.MIN_PRIORITY);
		}
		thread.start();
	}
}
