/*
 * Stand-in for the FBReader library's CancelMenuHelper (the reader engine is not part of this
 * project): the kinds of entry of the engine's "cancel" menu that the project names.
 */
package org.geometerplus.fbreader.fbreader.options;

public class CancelMenuHelper {
	public static enum ActionType {
		returnTo
	}
}
