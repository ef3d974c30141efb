/*
 * Pairs a volume's id and name with its chapters, and converts to and from the nested JSON shape
 * {id, volumeName, chapterList:[...]} used inside a catalog.
 */
package com.zalratec.tiexuereader.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍章节分卷对象
 */
public class BookVolume implements Serializable{
	private static final long serialVersionUID = 8774396606936101480L;
	public int id = 1;
	public String volumeName = "第一卷";
	public List<BookChapter> chapterList;
	public int bookId = 0;
	
	/**
	 * Unlike BookCatalog.parse, this leaves bookId, and each chapter's position, bookId and
	 * volumeId, at their field defaults.
	 */
	public static BookVolume parse(JSONObject o) throws JSONException{
		BookVolume volume = new BookVolume();
		volume.id = o.getInt("id");
		volume.volumeName = o.getString("volumeName");
		JSONArray oArray = o.getJSONArray("chapterList");
		
		List<BookChapter> chapterList = new ArrayList<BookChapter>();
		for (int i = 0; i < oArray.length(); i++) {
			JSONObject oChapter = oArray.getJSONObject(i);
			BookChapter chapter = BookChapter.parse(oChapter);
			chapterList.add(chapter);
		}
		
		volume.chapterList = chapterList;
		return volume;
	}
	
	public JSONObject toJsonObject() throws JSONException{
		JSONObject o = new JSONObject();
		o.put( "id", id);
		o.put("volumeName", volumeName);
		JSONArray oArray = new JSONArray();
		// chapterList must be non-null here, and chapters are written in list order.
		for (BookChapter c : chapterList) {
			oArray.put(c.toJsonObject());
		}
		o.put("chapterList", oArray);
		return o;
	}
	
}
