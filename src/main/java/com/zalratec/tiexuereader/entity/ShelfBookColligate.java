/*
 * Combines a book's shelf data from the server with local settings such as last read time, update
 * flag and download options. toStringData writes these as JSON and parse reads them back with the
 * same keys. The round trip is not exact: parse always resets isHaveUpdate to 0, and
 * currentReadingChapter, unReadChapters and bookCatalog are not stored at all.
 * getShelfBookByServer builds a new entry from a server shelf record. Equality and hashing depend
 * only on bookId, so collections treat two objects for the same book as one.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.dao.BookInfoDao;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍综合信息
 */
public class ShelfBookColligate implements Serializable{
	
	private static final long serialVersionUID = -3618374076005554508L;
	
	//----------------服务器返回参数------------//
	public int bookId = 1;
	public String bookName = "张三的书";
	public String bookStateName = "连载中";
	public String authorName = "张三";	
	public String coverUrl = "http://s.coverhost.example/bookcoverpicsmall/22187_1368082656.jpg";
	public int isTotalBuy = 0;
	public int realStartChapterId = 0;
	public int maxChapterId = 0;
	public int currentReadingChapterId = 0;
	public BookChapter currentReadingChapter = null;
	public int unReadChapters = 0;
	public long lastUpdateTime = 1395912636000L;
	public String lastChapterName = "第一百章 无敌的小强\t";
	
	//----------------本地参数-----------------------//
	public int isHaveUpdate = 0;
	public long lastReadTime = 0L;
	public int needDownloadCatalog = 0;
	public int autoDownloadContent = 1;
	public int isShowInShelf = 1;
	public int autoSubChapter = 0;
	
	public BookCatalog bookCatalog;
	
	public static ShelfBookColligate parse(JSONObject o) throws JSONException{
		ShelfBookColligate book = new ShelfBookColligate();
		
		book.bookId = o.getInt("bookId");
		book.bookName = o.getString("bookName");
		book.bookStateName = o.optString("bookStateName","连载中");	
		book.authorName = o.getString("authorName");
		book.coverUrl = o.getString("coverUrl");
		book.isTotalBuy = o.getInt("isTotalBuy");
		book.realStartChapterId = o.getInt("realStartChapterId");
		book.maxChapterId = o.getInt("maxChapterId");
		// The key "currentChapter" holds currentReadingChapterId.
		book.currentReadingChapterId = o.getInt("currentChapter");
		book.lastUpdateTime = o.getLong("lastUpdateTime");
		book.lastChapterName = o.getString("lastChapterName");
		book.isHaveUpdate = 0;
		// needDownloadCatalog is stored under the key "needDownloadVolume". The local-only keys
		// use optInt and optLong, so a missing key gives 0, not the field default. For example,
		// autoDownloadContent and isShowInShelf start at 1 but read 0 when their keys are absent.
		book.needDownloadCatalog = o.optInt("needDownloadVolume");
		book.autoDownloadContent = o.optInt("autoDownloadContent");
		book.isShowInShelf = o.optInt("isShowInShelf");
		book.lastReadTime = o.optLong("lastReadTime");
		book.autoSubChapter = o.optInt("autoSubChapter");
		
		return book;
	}
	
	public String toStringData() throws JSONException{
		JSONObject o = new JSONObject();
		o.put("bookId", bookId);
		o.put("bookName", bookName);
		o.put("bookStateName",bookStateName);	
		o.put("authorName",authorName);
		o.put("coverUrl", coverUrl);
		o.put("isTotalBuy", isTotalBuy);
		o.put("realStartChapterId", realStartChapterId);
		o.put("maxChapterId", maxChapterId);
		o.put("currentChapter", currentReadingChapterId);
		o.put("lastUpdateTime", lastUpdateTime);
		o.put("lastChapterName", lastChapterName);
		o.put("isHaveUpdate", isHaveUpdate);
		o.put("needDownloadVolume", needDownloadCatalog);
		o.put("autoDownloadContent", autoDownloadContent);
		o.put("isShowInShelf", isShowInShelf);
		o.put("lastReadTime", lastReadTime);
		o.put("autoSubChapter", autoSubChapter);
		return o.toString();
	}
	
	//只有当bookId一样时，两个对象相等
	@Override
	public boolean equals(Object o) {
		// instanceof also accepts subclasses, so any ShelfBookColligate with the same bookId
		// compares equal.
		boolean isEqual = true;
		if (this == o) {
			return true;
		}
		if (o == null) {
			isEqual = false;
		} else if (!(o instanceof ShelfBookColligate)) {
			isEqual = false;
		} else {
			ShelfBookColligate other = (ShelfBookColligate) o;

			if (this.bookId != other.bookId) {
				isEqual = false;
			}
		}
		return isEqual;
	}

	//只有当bookId一样时，两个对象相等所以bookId相同，HashCode一定相同
	@Override
	public int hashCode() {
		// Hashes the decimal string of bookId, so equal bookIds always give equal hashes, as
		// equals requires.
		return String.valueOf(bookId).hashCode();
	}

	/**
	 * 根据服务器书架信息生成书籍对象
	 */
	public static ShelfBookColligate getShelfBookByServer(ServerShelfBookInfo sBook){
		ShelfBookColligate lBook = new ShelfBookColligate();
		lBook.bookId = sBook.bookId;
		lBook.bookName = sBook.bookName;
		lBook.authorName = sBook.authorName;
		lBook.bookStateName = sBook.bookStateName;
		lBook.coverUrl = sBook.coverUrl;
		// currentReadingChapterId is set to -1 rather than the field default 0, and isHaveUpdate
		// to 1. The local settings keep their field defaults.
		lBook.currentReadingChapterId = -1;
		lBook.isHaveUpdate = 1;
		lBook.lastChapterName = sBook.lastChapterName;
		lBook.lastUpdateTime = sBook.lastUpdateTime;
		lBook.maxChapterId = sBook.lastChapterId; //last chapterId = max chapterId
		lBook.realStartChapterId = sBook.realStartChapterId;
		return lBook;
	}
	
	/**
	 * 保存书籍信息
	 */
	public void save2LocalFile(){
		BookInfoDao.saveLocalBook2File(this);
	}
}
