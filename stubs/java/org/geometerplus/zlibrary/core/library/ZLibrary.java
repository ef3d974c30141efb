/*
 * Stand-in for the FBReader library's ZLibrary (the reader engine is not part of this project):
 * just the single instance that the platform library registers on creation.
 */
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}
}
