/*
 * Stand-in for the FBReader library's SerializerUtil (the reader engine is not part of this
 * project). The engine's Book and Bookmark records hold nothing here, so there is nothing to
 * write: they travel as null.
 */
package org.geometerplus.fbreader.book;

public abstract class SerializerUtil {
	public static String serialize(Book book) {
		return null;
	}

	public static String serialize(Bookmark bookmark) {
		return null;
	}

	public static Bookmark deserializeBookmark(String xml) {
		return null;
	}
}
