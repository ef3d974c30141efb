/*
 * Groups store-home books under a section type read from JSON. parse(JSONArray) walks the array
 * and passes each object to parse(JSONObject). That method maps the integer "type" to the enum and
 * builds each entry of "book_infos" with StoreBookItemInfo.parse. A missing key or wrongly typed
 * value raises JSONException, which aborts the whole list.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.config.ReaderEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreColligateBook {
	private ReaderEnum.StoreHomeColligateType colligateType;
	/**
	 * Starts as an empty list, so a bare instance's getBookList does not return null; setBookList
	 * can still replace it with any list, null included.
	 */
	private List<StoreBookItemInfo> mBookItemList = new ArrayList<StoreBookItemInfo>();

	
	public ReaderEnum.StoreHomeColligateType getColligateType() {
		return colligateType;
	}

	public void setColligateType(ReaderEnum.StoreHomeColligateType colligateType) {
		this.colligateType = colligateType;
	}

	public List<StoreBookItemInfo> getBookList() {
		// Returns the live list, so changes made by the caller show up in this object.
		return mBookItemList;
	}
	
	public void setBookList(List<StoreBookItemInfo> bookList) {
		mBookItemList = bookList;
	}
	
	public static List<StoreColligateBook> parse(JSONArray oArray) throws ApiException, JSONException {
		List<StoreColligateBook> storeColligateBooks = new ArrayList<>();

		for(int i = 0; i < oArray.length(); i ++){
			JSONObject oItem = oArray.getJSONObject(i);
			// Never passed null here, because getJSONObject throws for a non-object entry; the
			// result holds one non-null element per array entry.
			StoreColligateBook storeColligateBook = parse(oItem);
			storeColligateBooks.add(storeColligateBook);
		}
		return storeColligateBooks;
	}
	public static StoreColligateBook parse(JSONObject o) throws ApiException, JSONException {
		// A null object yields null rather than an exception.
		if (o != null){
			StoreColligateBook s = new StoreColligateBook();
			s.colligateType = ReaderEnum.StoreHomeColligateType.valueOf(o.getInt("type"));
			List<StoreBookItemInfo> storeBookItemDetailList = new ArrayList<StoreBookItemInfo>();
			JSONArray oArray = o.getJSONArray("book_infos");
			for(int i = 0; i < oArray.length(); i ++){
				JSONObject oBookItem = oArray.getJSONObject(i);				
				StoreBookItemInfo sBookItem = StoreBookItemInfo.parse(oBookItem);
				storeBookItemDetailList.add(sBookItem);
			}
			s.mBookItemList = storeBookItemDetailList;
			return s;
		}else{
			return null;
		}
	}
}
