/*
 * Stand-in for the FBReader library's ApiServerImplementation (the reader engine is not part of
 * this project). No API clients connect here, so an event is only logged.
 */
package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.util.Log;

public class ApiServerImplementation {
	public static void sendEvent(Context context, String eventType) {
		Log.d("ApiServerImplementation", "event " + eventType);
	}
}
