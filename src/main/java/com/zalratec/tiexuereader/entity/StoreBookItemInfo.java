/*
 * Holds one entry of a store book list: ids, names, cover, counters, score, state, kind and
 * summary. parse reads these from a JSON object, and getters and setters expose them. It uses the
 * same keys as the detail object but has no chapter, comment or recommend arrays, and it reads
 * username rather than leaving it blank.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城书籍列表项对象
 */
public class StoreBookItemInfo {
	private int bookID;
	/**
	 * parse never sets userID; it stays 0 until setUserID is called.
	 */
	private int userID;
	/**
	 * These strings start as "", so their getters return non-null before parse. bookStateName,
	 * bookKindName and bookSummary start null.
	 */
	private String bookName = "";
	private String authorName = "";
	private String userName = "";
	private String bookCoverUrl = "";
	
	private int viewCount;
	private int commentNum;
	private int collectNum;
	
	private int bookScore;
	private String bookStateName;
	private String bookKindName;
	
	private String bookSummary;
	
	public static StoreBookItemInfo parse(JSONObject o)  throws ApiException, JSONException{
		StoreBookItemInfo info = new StoreBookItemInfo();
		info.bookID = o.getInt("bookid");
		info.bookName = o.getString("bookname");
		// "penname" fills authorName and "username" fills userName, and both keys are required.
		info.authorName = o.getString("penname");
		info.userName = o.getString("username");
		
		info.viewCount = o.getInt("viewcount");
		info.commentNum = o.getInt("commentnum");
		info.collectNum = o.getInt("collectnum");
		info.bookScore = o.getInt("bookscore");
		
		// Only state and kind are optional, falling back to fixed texts. Any other missing key
		// makes getInt or getString throw JSONException, so no partial object is returned.
		info.bookStateName = o.optString("bookstatename","连载中");
		info.bookKindName = o.optString("bookkindname","军事");
		info.bookSummary = o.getString("summary");
		info.bookCoverUrl = o.getString("coverurl");
		
		return info;
	}

	public String getBookSummary() {
		return bookSummary;
	}

	public void setBookSummary(String bookSummary) {
		this.bookSummary = bookSummary;
	}

	public int getBookScore() {
		return bookScore;
	}

	public void setBookScore(int bookScore) {
		this.bookScore = bookScore;
	}

	public String getBookKindName() {
		return bookKindName;
	}

	public void setBookKindName(String bookKindName) {
		this.bookKindName = bookKindName;
	}

	public void setBookID(int bookID) {
		this.bookID = bookID;
	}

	public String getBookStateName() {
		return bookStateName;
	}

	public void setBookStateName(String bookStateName) {
		this.bookStateName = bookStateName;
	}

	public int getBookID() {
		return bookID;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookName() {
		return bookName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorName() {
		return authorName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getUserID() {
		return userID;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getViewCount() {
		return viewCount;
	}
	
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}

	public int getCollectNum() {
		return collectNum;
	}
	
	/**
	 * Writes the same bookScore as setBookScore, and getScore returns the same value as
	 * getBookScore.
	 */
	public void setScore(int score) {
		this.bookScore = score;
	}

	public int getScore() {
		return bookScore;
	}

	public void setBookCoverUrl(String bookCoverUrl) {
		this.bookCoverUrl = bookCoverUrl;
	}

	public String getBookCoverUrl() {
		return bookCoverUrl;
	}
}
