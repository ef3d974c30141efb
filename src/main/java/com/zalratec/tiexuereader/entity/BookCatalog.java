/*
 * Builds a book's catalog from a JSON array of volumes, each holding its chapters. It keeps two
 * views of the same chapter objects: a per-volume list inside each BookVolume, and one flat
 * chapterList for the whole book. parse gives each chapter a 1-based position that runs on across
 * volume boundaries, and stamps it with the bookId and its owning volume's id. toJsonArray writes
 * the volumes back out, and save2LocalFile passes the whole object to BookCatalogDao.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.dao.BookCatalogDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍目录
 * 
 * 一本书对应多个分卷，每个分卷对应多个章节
 */
public class BookCatalog implements Serializable{
	private static final long serialVersionUID = -167056949854248045L;
	public int bookId; //BookId
	
	public List<BookVolume> volumeList;
	/**
	 * Holds the very same BookChapter instances as the volumes' lists, so a change made through
	 * either list shows in both.
	 */
	public List<BookChapter> chapterList;	//global chapter  list with order by position

	public BookCatalog() {
	}

	public BookCatalog(List<BookVolume> volumeList,List<BookChapter> chapterList) {
		super();
		this.volumeList = volumeList;
		this.chapterList = chapterList;
	}

	public BookCatalog(int bookId,List<BookVolume> volumeList, List<BookChapter> chapterList) {
		super();
		this.bookId = bookId;
		this.volumeList = volumeList;
		this.chapterList = chapterList;
	}

	public static BookCatalog parse(String chapterInfoString,int bookId) throws JSONException {
		return parse(new JSONArray(chapterInfoString), bookId);
	}

	public static BookCatalog parse(JSONArray jArrayVolume,int bookId) throws JSONException {
		List<BookVolume> volumeList = new ArrayList<BookVolume>();
		List<BookChapter> chapterList = new ArrayList<BookChapter>();
		// One counter is shared by all volumes and is not reset per volume. For example, volumes
		// with 3 and 2 chapters give positions 1, 2, 3, then 4, 5.
		int position = 1;
		for (int i = 0; i < jArrayVolume.length(); i++) {
			JSONObject itemVolume = jArrayVolume.getJSONObject(i);
			BookVolume bookVolume = new BookVolume();
			bookVolume.id = itemVolume.getInt("id");
			bookVolume.volumeName = itemVolume.getString("volumeName");
			bookVolume.bookId = bookId;
			JSONArray oArrayChapterList = itemVolume.getJSONArray("chapterList");
			List<BookChapter> volumeChapterList = new ArrayList<BookChapter>();
			for (int j = 0; j < oArrayChapterList.length(); j++) {
				JSONObject oChapter = oArrayChapterList.getJSONObject(j);
				BookChapter chapter = BookChapter.parse(oChapter);
				
				chapter.position = position;
				chapter.bookId = bookId;
				chapter.volumeId = bookVolume.id;
				
				volumeChapterList.add(chapter);
				chapterList.add(chapter);//merge
				position ++;
			}
			bookVolume.chapterList = volumeChapterList;	//one-to-many
			volumeList.add(bookVolume);
		}
		return new BookCatalog(bookId,volumeList,chapterList);
	}
	/*
	 * Get Book Catalog JsonArray format(both with BookVolume and BookChapter list)
	 */
	public String toJsonArray() throws JSONException {
		JSONArray jArray = new JSONArray();
		for(BookVolume volume : volumeList){
			jArray.put(volume.toJsonObject());
		}
		
		return jArray.toString();
	}
	
	public void save2LocalFile() {
		BookCatalogDao.save2LocalFile(this);
    }

}
