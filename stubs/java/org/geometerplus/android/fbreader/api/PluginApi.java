/*
 * Stand-in for the FBReader library's PluginApi (the reader engine is not part of this project):
 * the action a plugin offers, as it comes back in the plugin broadcast's result extras.
 */
package org.geometerplus.android.fbreader.api;

import android.net.Uri;
import android.os.Parcelable;

public interface PluginApi {
	abstract class ActionInfo implements Parcelable {
		public abstract Uri getId();
	}
}
