/*
 * Stand-in for the FBReader library's FBAction (the reader engine is not part of this project):
 * an action of the reader application, which it reaches as Reader.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class FBAction extends ZLApplication.ZLAction {
	protected final FBReaderApp Reader;

	public FBAction(FBReaderApp fbreader) {
		Reader = fbreader;
	}
}
