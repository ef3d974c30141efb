/*
 * Keeps each book's chapter catalog as a text file named by DaoConfig.chapterInfoName inside the
 * book's folder under DaoConfig.localBookRootPath_All. Catalogs come from the API client either
 * synchronously or on a worker thread that reports through a Handler, and the download paths store
 * the server's raw string. save2LocalFile writes a BookCatalog serialized with toJsonArray, and
 * getCatalogFromLocalFile parses the file back with BookCatalog.parse. Every path here is root +
 * bookId + separator + file name, the value getBookCatalogFilePath returns.
 */
package com.zalratec.tiexuereader.dao;

import android.os.Handler;
import android.os.Message;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.io.File;

import org.json.JSONException;

public class BookCatalogDao {

	// 从本地文档中读取目录数据
	public static BookCatalog getCatalogFromLocalFile(int bookId) {
		// Stays null when the file is missing or its text fails to parse, so callers must handle
		// null rather than an empty catalog.
		BookCatalog bookCatalog = null;
		// For bookId 42 this is the root folder followed by 42/chapterinfo.txt.
		String path = DaoConfig.localBookRootPath_All + bookId + File.separator
				+ DaoConfig.chapterInfoName;
		File chapterFile = new File(path);
		if (chapterFile.isFile()) {
			String chapterInfo = IOHelper.getFileFromLocal(chapterFile
					.getPath());
			try {
				bookCatalog = BookCatalog.parse(chapterInfo, bookId);
			} catch (JSONException e) {
				CommonUtil.printTrace(e);
			}
		}
		return bookCatalog;
	}

	// 本地存储书籍章节信息
	public static boolean save2LocalFile(BookCatalog bookCatalog) {
		boolean complete = false;
		try {
			IOHelper.saveFileForLocal(getBookCatalogFilePath(bookCatalog.bookId),
					bookCatalog.toJsonArray().toString());
			// Only a JSONException from serialization turns the result to false.
			complete = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return complete;
	}

	// 根据Id下载书籍目录并存储在本地
	public static SimpleResult downLoadAndSaveCatalogByBookId(int bookId) {
		SimpleResult simpleResult = null;
		try {
			simpleResult = AppContext.getApiClient().getBookCatalogDataByBookId(
					bookId);
			// A null result from the client throws here and is caught below, giving the same
			// failure result as an unsuccessful reply.
			if (simpleResult.isSuc()) {
				IOHelper.saveFileForLocal(DaoConfig.localBookRootPath_All
						+ bookId + File.separator + DaoConfig.chapterInfoName,
						simpleResult.getStrContent());
			} else {
				// The server's own message is replaced, so callers see only this text on an
				// unsuccessful reply.
				simpleResult = new SimpleResult(SimpleResult.OP_FAILED, "下载目录数据失败");
			}
		} catch (Exception e1) {
			CommonUtil.printTrace(e1);
			simpleResult = new SimpleResult(SimpleResult.OP_FAILED, "下载目录数据失败");
		}
		return simpleResult;
	}

	/**
	 * Runs on a new thread. The handler gets what 0 with the parsed catalog, or what -1 on an
	 * unsuccessful result, which leaves the saved catalog as it was, or on any exception. obj can
	 * still be non-null with -1 if the save failed after parsing. With a null handler the result
	 * is never delivered.
	 */
	public static void downLoadVolumes(final int bookId, final Handler mHandler) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				Object bookCatalogObj = null;
				int resultWhat = 0;
				try {
					SimpleResult result = AppContext.getApiClient()
							.getBookCatalogDataByBookId(bookId);
					if (result.isSuc()) {
						bookCatalogObj = result.getObjectContent();
						IOHelper.saveFileForLocal(
								DaoConfig.localBookRootPath_All + bookId
										+ File.separator + DaoConfig.chapterInfoName,
								result.getStrContent());
					} else {
						resultWhat = -1;
					}
				} catch (Exception e) {
					resultWhat = -1;
					e.printStackTrace();
				}
				if (mHandler != null) {
					// Obtaining the Message from the handler routes it to that handler, so
					// handleMessage runs on the handler's looper thread rather than this worker.
					Message msg = mHandler.obtainMessage();
					msg.what = resultWhat;
					msg.obj = bookCatalogObj;
					mHandler.sendMessage(msg);
				}
			}
		});
		th.start();
	}

	public static String getBookCatalogFilePath(int bookId) {
		return DaoConfig.localBookRootPath_All + bookId + File.separator
				+ DaoConfig.chapterInfoName;
	}
}
