/*
 * Maintains the shelf held in AppContext.shelfBookList and keeps it in step with the server and
 * the disk. Removing a book deletes its local files, asks the server in the background, records a
 * deletion log when a signed-in request fails, and drops the book from the in-memory shelf.
 * Syncing keeps only books the server still lists and deletes the files of the rest. The remaining
 * helpers are linear id lookups and a repair of a book's reading position.
 */
package com.zalratec.tiexuereader.business;

import android.content.Context;
import android.os.AsyncTask;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.dao.BookInfoDao;
import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookShelfBusiness {

	private static BookShelfBusiness bookShelf = null;
	Context mContext;

	private BookShelfBusiness(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept; contexts passed later are ignored.
	 */
	public static BookShelfBusiness getInstance(Context context) {

		if (bookShelf == null) {
			bookShelf = new BookShelfBusiness(context);
		}

		return bookShelf;
	}

	/**
	 * 获取本地的书架上的书籍集合
	 * 
	 * @return books 返回书架上的书籍的集合
	 */
	public List<ShelfBookColligate> getBookshelfBookList() {
		List<ShelfBookColligate> list = BookShelfDao.readLocalBookList();
		// Comparing rhs to lhs sorts by lastReadTime descending, so the most recently read book
		// comes first.
		Collections.sort(list, new Comparator<ShelfBookColligate>() {
			public int compare(ShelfBookColligate lhs, ShelfBookColligate rhs) {
				return Long.valueOf(rhs.lastReadTime).compareTo(Long.valueOf(lhs.lastReadTime));
			}
		});
		return list;
	}

	/**
	 * 从本地书架删除图书
	 * 
	 * @param bookId
	 * @return
	 */
	public static boolean delBookshelfBook(final int bookId) {
		// 删除物理文件和相关缓存文件
		BookInfoDao.deleteLocalBookFile(bookId);

		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				int bookIdNow = params[0].intValue();
				// 在服务器删除
				if (AppContext.user != null
						&& !BookShelfDao.delBookshelfBookRequest(bookIdNow)) {
					// 写删除操作Log
					BookShelfDao.writeOpLog_Del(bookIdNow);
				}

				return 1;
			}
		}.execute(bookId);

		// This runs without waiting for the server task, so the return value reflects only the
		// in-memory removal; a book not on the shelf counts as removed.
		ShelfBookColligate book = getShelfBook(bookId,
				AppContext.shelfBookList);
		if (book != null) {
			// 从书架上删除
			return AppContext.shelfBookList.remove(book);
		}

		return true;
	}

	/**
	 * Builds a new list of the local books the server still lists and leaves localList unchanged;
	 * files of the others are deleted after the scan. Example: local ids 1,2,3 and server ids 2,3
	 * give [2, 3] and delete book 1's files.
	 */
	public static List<ShelfBookColligate> deleteRemovedBook(
			List<ShelfBookColligate> localList,
			List<ServerShelfBookInfo> serverList) {
		List<Integer> list = new ArrayList<Integer>();
		List<ShelfBookColligate> lLocalBookList = new ArrayList<ShelfBookColligate>();
		for (ShelfBookColligate book : localList) {
			if (!isContains_Server(book.bookId, serverList)) {
				list.add(book.bookId);
			} else {
				lLocalBookList.add(book);
			}
		}

		for (Integer id : list) {
			BookInfoDao.deleteLocalBookFile(id.intValue());
		}

		return lLocalBookList;
	}

	/**
	 * 服务器列表是否包含该书
	 * 
	 * @param bookId
	 * @return true-包含；false-不包含
	 */
	public static boolean isContains_Server(int bookId,
			List<ServerShelfBookInfo> list) {
		for (ServerShelfBookInfo sBook : list) {
			if (sBook.bookId == bookId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 本地是否包含该书
	 * 
	 * @param bookId
	 * @return true-包含；false-不包含
	 */
	public static boolean isContains_Local(int bookId,
			List<ShelfBookColligate> list) {
		for (ShelfBookColligate lBook : list) {
			if (lBook.bookId == bookId) {
				return true;
			}
		}
		return false;
	}

	public static ShelfBookColligate getShelfBook(int bookId,
			List<ShelfBookColligate> allShelfBookList) {
		for (ShelfBookColligate book : allShelfBookList) {
			if (bookId == book.bookId) {
				return book;
			}
		}
		return null;
	}

	public static ServerShelfBookInfo getServerBook(int bookId,
			List<ServerShelfBookInfo> serverShelfBookInfoList) {
		for (ServerShelfBookInfo sBook : serverShelfBookInfoList) {
			if (bookId == sBook.bookId) {
				return sBook;
			}
		}
		return null;
	}

	/**
	 * Example: current id 0 and real start 50 with no chapter 50 in the catalog leaves the
	 * position on the first chapter's id.
	 */
	public static void checkAndCorrectionReadingPosition(
			ShelfBookColligate shelfBook) {
		if (shelfBook == null || shelfBook.bookCatalog == null
				|| shelfBook.bookCatalog.chapterList == null
				|| shelfBook.bookCatalog.chapterList.size() <= 0) {
			return;
		}

		int currentId;

		// 如果记录的正在阅读的章节ID小于等于0，尝试使用ReadRealPoint位置
		if (shelfBook.currentReadingChapterId <= 0) {
			currentId = shelfBook.realStartChapterId;
		} else {
			currentId = shelfBook.currentReadingChapterId;
		}

		if (BookCatalogBusiness.getChapterById(currentId,
				shelfBook.bookCatalog) == null) {
			// 如果无法在目录中找到该章节，矫正为第一章
			shelfBook.currentReadingChapterId = (shelfBook.bookCatalog.chapterList
					.get(0)).chapterId;
		} else {
			// 有效的ID，则正式启用
			shelfBook.currentReadingChapterId = currentId;
		}
	}

	/**
	 * 直接阅读完成后加入到书架
	 * 
	 * @param shelfBook
	 */
	public static void directReadToShelf(ShelfBookColligate shelfBook) {
		// Adds the book when its id is absent. When the entry with that id is a different
		// object, the book takes that entry's place, so it is listed once.
		if (shelfBook != null) {
			// When the very same object is already listed, nothing changes and the refresh flag is
			// left alone.
			ShelfBookColligate bookColligate = getShelfBook(shelfBook.bookId,
					AppContext.shelfBookList);
			if (bookColligate == null) {
				AppContext.shelfBookList.add(shelfBook);
				AppContext.shelfWantsRefresh = true;
			} else if (bookColligate != shelfBook) {
				AppContext.shelfBookList.set(AppContext.shelfBookList.indexOf(bookColligate), shelfBook);
				AppContext.shelfWantsRefresh = true;
			}
		}
	}

}
