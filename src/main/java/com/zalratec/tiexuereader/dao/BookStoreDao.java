/*
 * Passes bookstore requests for the home page, typed lists, keyword search and book details
 * straight to the API client and returns its SimpleResult unchanged.
 */
package com.zalratec.tiexuereader.dao;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;

public class BookStoreDao {

	public static SimpleResult getStoreHomeBookList() {
		// Nothing is caught here, so unchecked exceptions from the client reach the caller instead
		// of becoming a failed result.
		return AppContext.getApiClient().getStoreHomeData();
	}

	/**
	 * 根据请求得到书籍列表
	 * @param type
	 * @param index
	 * @param pageSize
	 * @return
	 */
	public static SimpleResult getStoreCommonBookList(
			ReaderEnum.StoreBookListType type, int index, int pageSize) {
		// type, index and pageSize are forwarded untouched.
		return AppContext.getApiClient()
				.getStoreCommonBookList(type, index, pageSize);
	}

    /**
     * 根据关键字搜索出书籍列表
     * @param key
     * @param index
     * @param pageSize
     * @return
     */
	public static SimpleResult searchBookList(String key, int index,
			int pageSize) {
		return AppContext.getApiClient().searchBookList(key,
				index, pageSize);
	}

    /**
     * 根据书籍Id获得书籍详情
     * @param bookId
     * @return
     */
	public static SimpleResult getBookDetailInfo(int bookId) {
		return AppContext.getApiClient().getBookDetailInfo(
				bookId);
	}
}
