/*
 * Holds one chapter's server fields together with local state: list position, download status,
 * selection flag and display group. It converts between this object and a JSON object. parse and
 * toJsonObject use the same keys, so the two round-trip, except for bookId, volumeId, position,
 * statusDesc, checked and chapterGroup, which callers such as BookCatalog.parse fill in.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.dao.DaoConfig;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookChapter implements Serializable{
	private static final long serialVersionUID = 348310605429561713L;
	    
	 public int chapterId = 1;
	 public int price = 1;
	 public int isVip = 0;
	 public int isBuy = 0;
	 public long lastUpdateTime = 1395912636000L;
	 public String chapterName = "第一章";
	 public int wordCount = 2350;
	 public int preChapterId = 0;
	 public int nextChapterId = 0;
	 public int bookId = 0;
	 public int volumeId = 0;
	 
	/**
	 * 非服务器属性
	 */
	 public int position = 1;
	 public int downloadStatus = 0;
	 public String statusDesc = "";
	 
	 public boolean checked = false; //to control the dialog check options
	 
	 public ChapterGroup chapterGroup = null; //章节之于分组
	
	 public boolean hasDownLoad(){
		 // Builds the cached text path as root + bookId + "/chapters" + separator + "chapter_" +
		 // chapterId + ".txt". With bookId 12 and chapterId 5 on a "/" system this is root +
		 // "12/chapters/chapter_5.txt". Only the file's existence is tested.
		 File file = new File(DaoConfig.localBookRootPath_All + bookId + "/chapters" + File.separator + "chapter_" + chapterId + ".txt");
		 return file.exists();
	 }
	 
	 public static BookChapter parse(JSONObject o) throws JSONException{
		 BookChapter chapter = new BookChapter();
		 
		 	// The key "id" maps to chapterId. Every key read with getInt, getLong or getString
		 	// must be present, or org.json throws JSONException.
		 	chapter.chapterId = o.getInt("id");
		    chapter.price = o.getInt("price");
		    chapter.isVip = o.getInt("isVip");
		    chapter.isBuy = o.getInt("isBuy");
		    chapter.lastUpdateTime = o.getLong("lastUpdateTime");
		    chapter.chapterName = o.getString("chapterName");
		    chapter.wordCount = o.getInt("wordCount");
		    chapter.preChapterId = o.getInt("preChapterId");
		    chapter.nextChapterId = o.getInt("nextChapterId");
		    // status is the only optional key; when it is absent, downloadStatus becomes 0.
		    chapter.downloadStatus = o.optInt("status", 0);
		 
		 return chapter;
	 }
	 
	 public JSONObject toJsonObject() throws JSONException {
		 	JSONObject o = new JSONObject();
		 	o.put("id", chapterId);
		    o.put("price", price);
		    o.put("isVip", isVip);
		    o.put("isBuy", isBuy);
		    o.put("lastUpdateTime", lastUpdateTime);
		    o.put("chapterName", chapterName);
		    o.put("wordCount", wordCount);
		    o.put("preChapterId", preChapterId);
		    o.put("nextChapterId", nextChapterId);
		    o.put("status", downloadStatus);
			return o;
		}
}
