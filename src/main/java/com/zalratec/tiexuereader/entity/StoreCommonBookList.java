/*
 * Holds one page of store book results and exposes them through IListableObject for paged lists.
 * parse reads the paging fields with BasePageDetail.parse on the same JSON object, then builds
 * each entry of "bookinfos" with StoreBookItemInfo.parse. getCount reports the items held here,
 * while getTotalCount reports the item count carried in the page info.
 */
package com.zalratec.tiexuereader.entity;

import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.entity.baseEntity.BasePageDetail;
import com.zalratec.tiexuereader.entity.baseEntity.IListableObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommonBookList implements IListableObject {

	public StoreCommonBookList() {
		mBookItems = new ArrayList<StoreBookItemInfo>();
	}

	/**
	 * 书籍列表
	 */
	private List<StoreBookItemInfo> mBookItems = new ArrayList<StoreBookItemInfo>();

	private BasePageDetail mPageInfo = new BasePageDetail();

	
	public void clear() {
		mBookItems.clear();
		// The page info is replaced rather than reset in place, so a reference obtained earlier
		// from getPageInfo keeps its old values.
		mPageInfo = new BasePageDetail();
	}

	/**
	 * 获取书籍列表
	 * 
	 * @return mBookItems 书籍列表
	 */
	public List<StoreBookItemInfo> getBookItems() {
		return mBookItems;
	}

	/**
	 * 获取pageInfoDetail
	 * 
	 * @return mPageInfo pageInfoDetail
	 */
	public BasePageDetail getPageInfo() {
		return mPageInfo;
	}

	@Override
	public Object getObject(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1.
		return mBookItems.get(index);
	}

	@Override
	public int getCount() {
		return mBookItems.size();
	}

	public int getTotalCount() {
		return mPageInfo.getItemsCount();
	}

	@Override
	public int getCurrentPage() {
		return mPageInfo.getPageIndex();
	}

	@Override
	public int getPageCount() {
		return mPageInfo.getPageCount();
	}

	@Override
	public void setCurrPage(int value) {
		// Only the page index changes; the held items stay until clear or a new parse.
		mPageInfo.setPageIndex(value);
	}

	@Override
	public IListableObject getNewObject() {
		// Returns an empty instance of the same type, so generic list code can create a fresh
		// container without knowing the concrete class.
		return new StoreCommonBookList();
	}

	public static StoreCommonBookList parse(JSONObject o) throws ApiException,
			JSONException {
		StoreCommonBookList s = new StoreCommonBookList();
		// Paging fields are read from the top-level object itself, not from a nested one.
		BasePageDetail pageInfo = BasePageDetail.parse(o);
		s.mPageInfo = pageInfo;
		List<StoreBookItemInfo> storeBookItemDetailList = new ArrayList<StoreBookItemInfo>();
		JSONArray oArray = o.getJSONArray("bookinfos");
		for (int i = 0, length = oArray.length(); i < length; i++) {
			JSONObject oBookItem = oArray.getJSONObject(i);
			StoreBookItemInfo sBookItem = StoreBookItemInfo.parse(oBookItem);
			storeBookItemDetailList.add(sBookItem);
		}
		s.mBookItems = storeBookItemDetailList;

		return s;
	}
}
