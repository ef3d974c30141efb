/*
 * Stand-in for the FBReader library's Bookmark (the reader engine is not part of this project).
 * The plain reading view has no bookmarks; the record holds nothing here.
 */
package org.geometerplus.fbreader.book;

public class Bookmark {
}
