/*
 * Stores and loads a shelf book's record. saveLocalBook2File writes the book's toStringData text
 * to DaoConfig.bookInfoName and, when present, its catalog to DaoConfig.chapterInfoName in the
 * folder root + bookId. deserializeLocalBook reads the info file back into a ShelfBookColligate,
 * and both initBookFromLocalFile and BookShelfDao's folder scan rely on it. getServerBasicBookInfo
 * asks the API client for shelf data by an id string and turns an empty list or any exception into
 * an OP_FAILED result.
 */
package com.zalratec.tiexuereader.dao;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍本地和远程信息数据管理类
 */
public class BookInfoDao {

	/**
	 * 将本地书籍信息及书籍目录信息序列化存储在本地文件中
	 */
	public static boolean saveLocalBook2File(ShelfBookColligate book) {
		boolean comlete = false;
		String rootPath = DaoConfig.localBookRootPath_All;
		try {
			IOHelper.saveFileForLocal(rootPath + book.bookId + File.separator
					+ DaoConfig.bookInfoName, book.toStringData());
			// A book without a catalog writes only its info file and still reports success; any
			// existing catalog file is left as it is.
			if (book.bookCatalog != null) {
				String strBookCatalog = book.bookCatalog.toJsonArray()
						.toString();
				IOHelper.saveFileForLocal(rootPath + book.bookId
						+ File.separator + DaoConfig.chapterInfoName,
						strBookCatalog);
			}
			comlete = true;
		} catch (JSONException e) {
			CommonUtil.printTrace(e);
		}
		return comlete;
	}

	/**
	 * 序列化书籍列表
	 * 
	 * @param bookList
	 */
	public static void saveShelfBookList2File(List<ShelfBookColligate> bookList) {
		for (ShelfBookColligate localBookColligate : bookList) {
			// Each book is saved on its own and the boolean results are ignored, so one failing
			// book does not stop the rest.
			BookInfoDao.saveLocalBook2File(localBookColligate);
		}
	}

	/**
	 * 获取书籍基本信息
	 * 
	 * @param bookId
	 * @return
	 */
	public static SimpleResult getServerBasicBookInfo(int bookId) {
		return getServerBasicBookInfo(String.valueOf(bookId));
	}

	/**
	 * 获得书籍的基本信息
	 *
	 * @param ids
	 * @return
	 */
	public static SimpleResult getServerBasicBookInfo(String ids) {
		SimpleResult result = null;
		try {
			result = AppContext.getApiClient().getBookShelfDataByIds(ids);
			List<ServerShelfBookInfo> bookList = (List<ServerShelfBookInfo>) result.getObjectContent();
			// A null list throws here and falls into the catch, which returns the exception's
			// message instead of the fixed text.
			if (bookList.size() <= 0) {
				result = new SimpleResult(SimpleResult.OP_FAILED, "获取失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new SimpleResult(SimpleResult.OP_FAILED, e.getMessage());
		}
		return result;
	}

	/**
	 * 从本地文档中获取书籍信息
	 * 
	 * @param id
	 * @return
	 */
	public static ShelfBookColligate initBookFromLocalFile(int id) {
		ShelfBookColligate book = null;
		String path = getBookInfoFilePath(id);
		File bookInfoFile = new File(path);
		if (bookInfoFile.exists() && bookInfoFile.isFile()) {
			try {
				// Passes the folder, not the file; deserializeLocalBook rebuilds the same
				// info-file path and checks it again.
				book = deserializeLocalBook(bookInfoFile.getParentFile());
				if (book != null) {
					return book;
				}
			} catch (JSONException e) {
				CommonUtil.printTrace(e);
			}
		}
		return book;
	}

	public static ShelfBookColligate deserializeLocalBook(File bookFolder)
			throws JSONException {
		ShelfBookColligate book = null;
		// A path that is not a directory, such as a stray file in the books root, yields null
		// rather than an exception.
		if (bookFolder.isDirectory()) {
			// 如果文件夹存在，则读取其中的书籍信息文档
			File bookInfoFile = new File(bookFolder.getAbsoluteFile()
					+ File.separator + DaoConfig.bookInfoName);
			if (bookInfoFile.exists() && bookInfoFile.isFile()) {
				String fileInfoString = IOHelper.getFileFromLocal(bookInfoFile
						.getPath());
				book = ShelfBookColligate.parse(new JSONObject(fileInfoString));
			}
		}
		return book;
	}

	/**
	 * 从本地删除书籍文件夹
	 * 
	 * @param bookId
	 */
	public static void deleteLocalBookFile(int bookId) {
		String path = DaoConfig.localBookRootPath_All + bookId;
		// Removes the book folder together with its info, catalog and chapters subfolder in one
		// call.
		IOHelper.deleteRootFolder(new File(path));
		CommonUtil.logD(path);
	}

	public static String getBookInfoFilePath(int bookId) {
		return DaoConfig.localBookRootPath_All + bookId + File.separator
				+ DaoConfig.bookInfoName;
	}
}
