/*
 * Reads one bookshelf entry as the server returns it. ShelfBookColligate.getShelfBookByServer
 * copies it into the local shelf object.
 */
package com.zalratec.tiexuereader.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架基础对象
 */
public class ServerShelfBookInfo{
	public int bookId;
	public String bookName;
	public String bookStateName;
	public String authorName;	
	public String coverUrl;
	public long lastUpdateTime;
	public int realStartChapterId; //this is a chapter id 
	public int lastChapterId;
	public String lastChapterName;
	public static ServerShelfBookInfo parse(JSONObject o) throws JSONException{
		ServerShelfBookInfo info = new ServerShelfBookInfo();
		
		info.bookId = o.getInt("bookId");
		info.bookName = o.getString("bookName");
		// bookStateName and realStartChapterId are optional, falling back to the fixed state text
		// and 0. Every other key is required.
		info.bookStateName = o.optString("bookStateName","连载中");
		info.authorName = o.getString("authorName");
		info.coverUrl = o.getString("coverUrl");
		info.lastUpdateTime = o.getLong("lastUpdateTime");
		info.realStartChapterId = o.optInt("realStartChapterId",0);
		info.lastChapterId = o.getInt("lastChapterId");
		info.lastChapterName = o.getString("lastChapterName");
		return info;
	}
}
