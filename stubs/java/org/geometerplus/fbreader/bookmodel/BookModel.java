/*
 * Stand-in for the FBReader library's BookModel (the reader engine is not part of this project):
 * the model of an opened engine book. The app opens its chapters itself, so no model is built.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;

public final class BookModel {
	public Book Book;
}
