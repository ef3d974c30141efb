/*
 * Stand-in for the FBReader library's RunPluginAction (the reader engine is not part of this
 * project): an action that opens a plugin's screen by the plugin's action id.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class RunPluginAction extends FBAction {
	private final Activity myActivity;
	private final Uri myUri;

	public RunPluginAction(Activity activity, FBReaderApp fbreader, Uri uri) {
		super(fbreader);
		myActivity = activity;
		myUri = uri;
	}

	@Override
	protected void run(Object ... params) {
		try {
			myActivity.startActivity(new Intent("android.fbreader.action.plugin.RUN", myUri));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
