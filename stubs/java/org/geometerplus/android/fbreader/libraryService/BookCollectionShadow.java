/*
 * Stand-in for the FBReader library's BookCollectionShadow (the reader engine is not part of this
 * project). The real one binds to the library service first; here there is no service to wait for,
 * so bindToService runs its callback at once.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;

public class BookCollectionShadow {
	public synchronized void bindToService(Context context, Runnable onBindAction) {
		if (onBindAction != null) {
			onBindAction.run();
		}
	}

	public synchronized void unbind() {
	}
}
