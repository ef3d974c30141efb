/*
 * Stand-in for the FBReader library's BookInfoActivity (the reader engine is not part of this
 * project). There is no book information screen here, so no intent carries a book back.
 */
package org.geometerplus.android.fbreader.library;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;

public class BookInfoActivity {
	public static Book bookByIntent(Intent intent) {
		return null;
	}
}
