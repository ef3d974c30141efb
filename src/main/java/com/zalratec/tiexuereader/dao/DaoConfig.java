/*
 * Fixes the on-disk layout for books: a root under the app cache path, one folder per book id
 * holding info, catalog and chapter files, and a shelf op log in the root itself.
 */
package com.zalratec.tiexuereader.dao;

import com.zalratec.tiexuereader.AppConfig;

public class DaoConfig {

	private static final String localBookRootPath = "/books/";// 内置存储中该App应用书籍存储的根目录
	public static final String localBookRootPath_All = AppConfig
			.getCacheRootPath() + localBookRootPath;
	public static final String bookInfoName = "bookinfo.txt";
	public static final String chapterInfoName = "chapterinfo.txt";
	public static final String chapterContentFolderName = "/chapters";
	public static final String chapterContentPrefix = "chapter_";
	public static final String chapterContentSuffix = ".txt";

	// 书架操作日志文档
	public static final String opLogFileName = "oplog.txt";
}
