/*
 * Stand-in for the FBReader library's DictionaryUtil (the reader engine is not part of this
 * project). There are no dictionary plugins here, so there is nothing to set up.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;

public abstract class DictionaryUtil {
	public static void init(Context context, Runnable postAction) {
		if (postAction != null) {
			postAction.run();
		}
	}
}
