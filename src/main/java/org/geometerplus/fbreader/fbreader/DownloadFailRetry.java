/*
 * Action that reopens a book from the start after a failed download. It prefers the book info that
 * AppContext holds for the book being read, and falls back to the numeric book id passed as the
 * first parameter.
 */
package org.geometerplus.fbreader.fbreader;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.config.ReaderEnum;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * 下载失败，重新打开书籍
 * 
 */
public class DownloadFailRetry extends FBAction {
	public DownloadFailRetry(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run(Object... params) {
		// params[0] must be a non-null Integer; an empty array, another type or null throws before
		// any book is opened.
		int bookId = (Integer) params[0];

		final ZLAndroidLibrary zlibrary = (ZLAndroidLibrary) ZLibrary
				.Instance();
		if (AppContext.currentReadingBookInfo != null) {							
			
			FBReaderApp.openTiexueBook(AppContext.currentReadingBookInfo,
					zlibrary.getActivity(), Reader, ReaderEnum.OPEN_BOOK_POSITION_START);
		} else {
			FBReaderApp.openTiexueBook(bookId, zlibrary.getActivity(), Reader,
					ReaderEnum.OPEN_BOOK_POSITION_START);
		}

	}
}
