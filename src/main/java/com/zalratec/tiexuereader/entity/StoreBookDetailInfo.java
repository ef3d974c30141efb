/*
 * Holds a store book's detail data: basic book fields, counters, score, summary, and three lists
 * of chapters, comments and recommended books. Each list item is read by a small nested class from
 * its own JSON array. parse reads all top-level keys and all three arrays in one pass, so any
 * missing required key or array fails the whole parse with JSONException. The rest is plain
 * getters and setters over the private fields.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.api.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城书籍详情对象
 */
public class StoreBookDetailInfo {
	/**
	 * parse never sets userID; it stays 0 unless setUserID is called.
	 */
	private int bookID;
	private int userID;
	/**
	 * These strings start as "", so their getters return non-null even before parse.
	 * bookStateName, bookKindName and bookSummary have no initializer and start null.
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
	
	private List<BookDetailChapter> chapterList;
	private List<BookDetailRecommend> recommendList;
	private List<BookDetailComment> commentList;
	
	/**
	 * chapterList里面的内容类型很单一，所以用内部类返回
	 */
	public static class BookDetailChapter{
		public int chapterId;
		public String chapterName;
		public static BookDetailChapter parse(JSONObject o) throws JSONException{
			BookDetailChapter bdc = new BookDetailChapter();
			bdc.chapterId = o.getInt("chapterid");
			bdc.chapterName = o.getString("chaptername");
			return bdc;
		}
	}

	/**
	 * Reads bookid, coverurl and bookname, all required.
	 */
	public static class BookDetailRecommend{
		public int bookId;
		public String bookName;
		public String coverUrl;
		public static BookDetailRecommend parse(JSONObject o) throws JSONException{
			BookDetailRecommend bdr = new BookDetailRecommend();
			bdr.bookId = o.getInt("bookid");
			bdr.coverUrl = o.getString("coverurl");
			bdr.bookName = o.getString("bookname");
			return bdr;
		}
	}
	
	/**
	 * Needs all six keys; time is read as a long.
	 */
	public static class BookDetailComment{
		public int commentId;
		public int chapterId;
		public String title;
		public long time;
		public String content;
		public String cName;
		public static BookDetailComment parse(JSONObject o) throws JSONException{
			BookDetailComment bdc = new BookDetailComment();
			bdc.commentId = o.getInt("commentid");
			bdc.chapterId = o.getInt("chapterid");
			bdc.title = o.getString("title");
			bdc.time = o.getLong("time");
			bdc.content = o.getString("content");
			bdc.cName = o.getString("cname");
			return bdc;
		}		
	}
	
	public static StoreBookDetailInfo parse(JSONObject o)  throws ApiException, JSONException{
		StoreBookDetailInfo info = new StoreBookDetailInfo();
		// The author name comes from the key "penname".
		info.bookID = o.getInt("bookid");
		info.bookName = o.getString("bookname");
		info.authorName = o.getString("penname");
		// userName is always blank here. StoreBookItemInfo.parse reads it from "username" instead.
		info.userName = "";
		
		info.viewCount = o.getInt("viewcount");
		info.commentNum = o.getInt("commentnum");
		info.collectNum = o.getInt("collectnum");
		info.bookScore = o.getInt("bookscore");
		
		// Only state and kind are optional, each falling back to a fixed text. summary and
		// coverurl are required.
		info.bookStateName = o.optString("bookstatename","连载中");
		info.bookKindName = o.optString("bookkindname","军事");
		info.bookSummary = o.getString("summary");
		info.bookCoverUrl = o.getString("coverurl");
		
		// Each list is rebuilt in its array's order. The arrays "chapters", "comment_list" and
		// "recommend_list" must all be present; an empty array gives an empty list.
		info.chapterList = new ArrayList<BookDetailChapter>();
		JSONArray chapterArray = o.getJSONArray("chapters");
		for(int i=0;i<chapterArray.length();i++){
			JSONObject chapterO = chapterArray.getJSONObject(i);
			BookDetailChapter bdc = BookDetailChapter.parse(chapterO);
			info.chapterList.add(bdc);
		}
		
		info.commentList = new ArrayList<BookDetailComment>();
		JSONArray commentArray = o.getJSONArray("comment_list");
		for(int i=0;i<commentArray.length();i++){
			JSONObject commentO = commentArray.getJSONObject(i);
			BookDetailComment bdc = BookDetailComment.parse(commentO);
			info.commentList.add(bdc);
		}
		
		info.recommendList = new ArrayList<BookDetailRecommend>();
		JSONArray recommendArray = o.getJSONArray("recommend_list");
		for(int i=0;i<recommendArray.length();i++){
			JSONObject recommendO = recommendArray.getJSONObject(i);
			BookDetailRecommend bdc = BookDetailRecommend.parse(recommendO);
			info.recommendList.add(bdc);
		}
		
		return info;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller reach this object.
	 * The same holds for the other list getters.
	 */
	public List<BookDetailChapter> getChapterList() {
		return chapterList;
	}

	public void setChapterList(List<BookDetailChapter> chapterList) {
		this.chapterList = chapterList;
	}

	public List<BookDetailRecommend> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(List<BookDetailRecommend> recommendList) {
		this.recommendList = recommendList;
	}

	public List<BookDetailComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<BookDetailComment> commentList) {
		this.commentList = commentList;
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

	public String getBookStateName() {
		return bookStateName;
	}

	public void setBookStateName(String bookStateName) {
		this.bookStateName = bookStateName;
	}

	public String getBookKindName() {
		return bookKindName;
	}

	/**
	 * Sets bookKindName, which getBookKindName reads back.
	 */
	public void setBookKindame(String bookKindName) {
		this.bookKindName = bookKindName;
	}

	public void setBookID(int bookID) {
		this.bookID = bookID;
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
