/*
 * Chapter lookups over a book's catalog that treat chapterList order as reading order: by id, the
 * chapter before or after an id, and lists of ids to fetch ahead. Most lookups return null, or -1
 * for the id variants, on a null catalog or chapter list. The catalog download runs on a worker
 * thread and reports back through a Handler message. calcCurrentReadingChapter combines the
 * lookups to choose where reading resumes.
 */
package com.zalratec.tiexuereader.business;

import android.os.Handler;
import android.os.Message;

import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;

import java.util.ArrayList;

public class BookCatalogBusiness {

	public static BookChapter getChapterById(int chapterId,
			BookCatalog bookCatalog) {
		if (bookCatalog == null || bookCatalog.chapterList == null) {
			return null;
		}

		BookChapter chapter;
		int lenChapter = bookCatalog.chapterList.size();
		for (int i = 0; i < lenChapter; i++) {
			chapter = bookCatalog.chapterList.get(i);
			if (chapter.chapterId == chapterId) {
				return chapter;
			}
		}

		return null;
	}

	/**
	 * Returns -1 both when the current chapter is the first one and when its id is not in the
	 * catalog.
	 */
	public static int getPreChapterId(int currentChapterId,
			BookCatalog bookCatalog) {
		BookChapter preChapter = getPreChapter(currentChapterId, bookCatalog);
		if (preChapter == null) {
			return -1;
		}
		return preChapter.chapterId;
	}

	@SuppressWarnings("null")
	public static BookChapter getPreChapter(int currentChapterId,
			BookCatalog bookCatalog) {
		if (bookCatalog == null || bookCatalog.chapterList == null) {
			return null;
		}

		// preChapter trails one step behind the loop, so a match on the first chapter returns
		// null.
		BookChapter preChapter = null;
		BookChapter chapter;
		int lenChapters = bookCatalog.chapterList.size();
		for (int i = 0; i < lenChapters; i++) {
			chapter = bookCatalog.chapterList.get(i);
			if (chapter.chapterId == currentChapterId) {
				return preChapter;
			}
			preChapter = chapter;
		}
		return null;
	}

	public static int getNextChapterId(int currentChapterId,
			BookCatalog bookCatalog) {
		BookChapter bookChapter = getNextChapter(currentChapterId, bookCatalog);
		if (bookChapter == null) {
			return -1;
		} else {
			return bookChapter.chapterId;
		}
	}

	public static BookChapter getNextChapter(int currentChapterId,
			BookCatalog bookCatalog) {
		if (bookCatalog == null || bookCatalog.chapterList == null) {
			return null;
		}

		// The flag turns on at the match and the very next chapter is returned; a match on the
		// last chapter ends the loop and returns null.
		boolean swithAdd = false;
		BookChapter chapter;
		int lenChapter = bookCatalog.chapterList.size();
		for (int i = 0; i < lenChapter; i++) {
			chapter = bookCatalog.chapterList.get(i);
			if (!swithAdd && chapter.chapterId == currentChapterId) {
				swithAdd = true;
			} else if (swithAdd == true) {
				return chapter;
			}
		}

		return null;
	}

	/**
	 * Returns fromChapterId itself, then scans the next count chapters and adds those not
	 * downloaded; count limits chapters scanned, not ids added. Example: ids 10,11,12,13, from 11,
	 * count 2, with 12 downloaded: 11 is added, 12 is skipped but uses one count, 13 is added,
	 * giving [11, 13].
	 */
	public static ArrayList<Integer> getAutoCacheContentChapterIdList(
			int fromChapterId, BookCatalog bookCatalog, int count) {
		if (bookCatalog == null || bookCatalog.chapterList == null) {
			return null;
		}

		// An id of 0 or less starts at the first chapter, which needs a non-empty list.
		if (fromChapterId <= 0) {
			fromChapterId = bookCatalog.chapterList.get(0).chapterId;
		}

		int restCount = count;
		ArrayList<Integer> chapterIdList = new ArrayList<Integer>();
		boolean swithAdd = false;

		BookChapter chapter;
		int lenChapter = bookCatalog.chapterList.size();
		for (int i = 0; i < lenChapter; i++) {
			chapter = bookCatalog.chapterList.get(i);
			if (!swithAdd && chapter.chapterId == fromChapterId) {
				chapterIdList.add(chapter.chapterId);
				swithAdd = true;
			} else if (swithAdd && restCount > 0) {
				if (!chapter.hasDownLoad()) {
					chapterIdList.add(chapter.chapterId);
				}

				restCount--;
			} else if (restCount <= 0) {
				return chapterIdList;
			}
		}

		return chapterIdList;
	}

	/**
	 * The result object is posted with what set to 0; with a null handler the DAO call still runs
	 * but its result is dropped.
	 */
	public static void downLoadAndSaveCatalog(final ShelfBookColligate localBook,
			final Handler mHandler
			) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int resultWhat = 0;
				SimpleResult sr = BookCatalogDao
						.downLoadAndSaveCatalogByBookId(localBook.bookId);
				Object resultObj = sr.getObjectContent();

				if (mHandler != null) {
					Message message = mHandler.obtainMessage();
					message.what = resultWhat;
					message.obj = resultObj;
					mHandler.sendMessage(message);
				}

			}

		});
		thread.start();
	}

	/**
	 * Unlike getChapterById, this does not check chapterList, so a set catalog must have a list.
	 */
	public static BookChapter getChapter(ShelfBookColligate book, int chapterId) {
		if (book == null || book.bookCatalog == null) {
			return null;
		}

		for (BookChapter bookChapter : book.bookCatalog.chapterList) {
			if (bookChapter.chapterId == chapterId) {
				return bookChapter;
			}
		}

		return null;
	}

	/**
	 * Like getAutoCacheContentChapterIdList, but the starting chapter is not included and VIP
	 * chapters are left out too; each skipped one still counts. Example: ids 10,11,12, from 10,
	 * count 2, 12 VIP: result [11].
	 */
	public static ArrayList<Integer> checkAndGetAutoChapterContentListFromId(
			int currentChapterId, BookCatalog bookCatalog, int count) {
		if (bookCatalog == null || bookCatalog.chapterList == null) {
			return null;
		}

		if (currentChapterId <= 0) {
			currentChapterId = bookCatalog.chapterList.get(0).chapterId;
		}

		int restCount = count;
		ArrayList<Integer> chapterIdList = new ArrayList<Integer>();
		boolean swithAdd = false;

		BookChapter chapter;
		int lenChapter = bookCatalog.chapterList.size();
		for (int i = 0; i < lenChapter; i++) {
			chapter = bookCatalog.chapterList.get(i);
			if (!swithAdd && chapter.chapterId == currentChapterId) {
				swithAdd = true;
			} else if (swithAdd && restCount > 0) {
				if (!chapter.hasDownLoad() && chapter.isVip == 0) {
					chapterIdList.add(chapter.chapterId);
				}

				restCount--;
			} else if (restCount <= 0) {
				return chapterIdList;
			}
		}

		return chapterIdList;
	}

	/**
	 * Resume order: the saved currentReadingChapterId if it is in the catalog, then
	 * realStartChapterId, then the first chapter whose id is not 0; null if none qualifies.
	 * shelfBook and its catalog's chapter list must be non-null, since the last step iterates the
	 * list directly.
	 */
	public static BookChapter calcCurrentReadingChapter(ShelfBookColligate shelfBook) {
		BookChapter bookChapter;
		if (shelfBook.currentReadingChapterId > 0) {
			bookChapter = BookCatalogBusiness.getChapterById(
					shelfBook.currentReadingChapterId,
					shelfBook.bookCatalog);
			if (bookChapter != null) {
				return bookChapter;
			}
		}

		int realStartId = shelfBook.realStartChapterId;

		if (realStartId > 0) {
			bookChapter = BookCatalogBusiness.getChapterById(realStartId, shelfBook.bookCatalog);
			if (bookChapter != null) {
				return bookChapter;
			}
		}

		bookChapter = null;
		for (BookChapter tempChapter : shelfBook.bookCatalog.chapterList) {
			if (tempChapter.chapterId != 0) {
				bookChapter = tempChapter;
				break;
			}
		}

		return bookChapter;
	}

}
