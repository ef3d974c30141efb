/*
 * Builds the shelf from local book folders and records shelf changes. readLocalBookList scans
 * DaoConfig.localBookRootPath_All through BookInfoDao.deserializeLocalBook. For a signed-in user,
 * add and delete operations are appended to a JSON array in the op log file in that same root, by
 * reading and rewriting the whole file. add2BookshelfRequest and delBookshelfBookRequest call the
 * server only when a user is signed in and the network is not disconnected.
 */
package com.zalratec.tiexuereader.dao;

import android.text.TextUtils;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架页面数据请求Dao
 */
public class BookShelfDao {

	public static List<ShelfBookColligate> readLocalBookList() {
		List<ShelfBookColligate> listShelfBook = new ArrayList<ShelfBookColligate>();
		// 找到存储文件夹，读取其中所有书籍文件夹
		File localBooksFolder = new File(DaoConfig.localBookRootPath_All);
		if (localBooksFolder.exists()) {
			// The op log file sits in this same folder; deserializeLocalBook returns null for it
			// because it is not a directory, so it is skipped.
			for (File bookFolder : localBooksFolder.listFiles()) {
				try {
					ShelfBookColligate book = BookInfoDao
							.deserializeLocalBook(bookFolder);
					// Only books with isShowInShelf == 1 are listed; folders with other values
					// stay on disk.
					if (book != null && book.isShowInShelf == 1) {
						listShelfBook.add(book);
					}
				} catch (JSONException e) {
					// A folder whose info file fails to parse is deleted from disk, not merely
					// skipped.
					IOHelper.deleteRootFolder(bookFolder);
					CommonUtil.printTrace(e);
				}
			}
		}
		return listShelfBook;
	}

	// 获得本地oplog
	public static JSONArray getLocalOpLog() throws JSONException {
		// Null means no log yet, either because the file is missing or because it is empty;
		// malformed text throws JSONException to the caller.
		JSONArray oplogArray = null;
		String opLogFilePath = DaoConfig.localBookRootPath_All
				+ DaoConfig.opLogFileName;
		File opLogFile = new File(opLogFilePath);
		if (opLogFile.exists() && opLogFile.isFile()) {
			String strOpLog = IOHelper.getFileFromLocal(opLogFilePath);
			if (!TextUtils.isEmpty(strOpLog)) {
				oplogArray = new JSONArray(strOpLog);
			}
		}
		return oplogArray;
	}

	// 将oplog写入到本地存储
	public static void writeOpLog(String oplogString) {
		IOHelper.saveFileForLocal(DaoConfig.localBookRootPath_All
				+ DaoConfig.opLogFileName, oplogString);
	}

	public static boolean writeOpLog(JSONObject op) {
		boolean successed = true;
		try {
			// The whole array is reloaded and rewritten for every entry, so a malformed existing
			// log makes this return false without changing the file.
			JSONArray oplogArray = getLocalOpLog();
			if (oplogArray == null) {
				oplogArray = new JSONArray();
			}
			oplogArray.put(op);
			writeOpLog(oplogArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			successed = false;
		}
		return successed;
	}

	// 向操作日志中添加书籍
	public static boolean writeOpLog_Add(int bookId) {
		boolean successed = true;
		// Without a signed-in user nothing is logged and the result is still true.
		if (AppContext.user != null) {
			try {
				// With bookId 42 this gives {"time":<millis>,"operation":1,"param":"42"}, with the
				// id stored as a JSON string; 1 marks an add here and 2 a delete below.
				String opString = "{\"time\":" + System.currentTimeMillis()
						+ ",\"operation\":1,\"param\":\"" + bookId + "\"}";
				JSONObject op = new JSONObject(opString);
				successed = writeOpLog(op);
			} catch (JSONException e) {
				e.printStackTrace();
				successed = false;
			}
		}
		return successed;
	}

	// 向操作日志中记录删除
	public static boolean writeOpLog_Del(int bookId) {
		boolean successed = true;
		if (AppContext.user != null) {
			try {
				String opString = "{\"time\":" + System.currentTimeMillis()
						+ ",\"operation\":2,\"param\":\"" + bookId + "\"}";
				JSONObject op = new JSONObject(opString);
				successed = writeOpLog(op);
			} catch (JSONException e) {
				e.printStackTrace();
				successed = false;
			}
		}
		return successed;
	}

	public static JSONObject getOpJsonObject(int operation, int bookId) {
		JSONObject op = null;
		try {
			String opString = "{\"time\":" + System.currentTimeMillis()
					+ ",\"operation\":" + operation + ",\"param\":\"" + bookId
					+ "\"}";
			op = new JSONObject(opString);
		} catch (Exception e) {
			// On failure this returns null instead of a boolean flag.
			CommonUtil.printTrace(e);
		}
		return op;
	}

	// 书架添加书请求
	public static boolean add2BookshelfRequest(int bookId) {
		boolean success = false;
		// With no signed-in user the shelf is local only, so true is returned without a request.
		if (AppContext.user == null) {
			success = true;
		} else {
			// 发起请求
			if (AppContext.getNetworkState() != ReaderEnum.NetState.Disconected) {
				try {
					SimpleResult result = AppContext.getApiClient()
							.add2BookShelf(bookId);
					success = result.isSuc();
				} catch (Exception e) {
					CommonUtil.printTrace(e);
				}
			}
		}
		return success;
	}

	// 服务器删除书架书请求
	public static boolean delBookshelfBookRequest(int bookId) {
		boolean success = false;
		if (AppContext.user == null) {
			success = true;
		} else {
			// 请求
			if (AppContext.getNetworkState() != ReaderEnum.NetState.Disconected) {
				try {
					SimpleResult result = AppContext.getApiClient()
							.delBookShelfBook(bookId);
					success = result.isSuc();
				} catch (Exception e) {
					CommonUtil.printTrace(e);
				}
			}
		}
		return success;
	}
}
