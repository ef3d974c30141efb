/*
 * Holds paging figures that parse reads from one JSON object; only the page index can change
 * afterwards.
 */
package com.zalratec.tiexuereader.entity.baseEntity;

import org.json.JSONObject;

/**
 * 列表分页信息：当前页、总页数、总条数
 */
public class BasePageDetail {

	private int pageIndex;
	private int pageCount;
	private int itemsCount;

	public BasePageDetail() {
	}

	public static BasePageDetail parse(JSONObject o) {
		BasePageDetail p = new BasePageDetail();
		// optInt gives 0 for a missing or non-numeric key, so {"pageindex":2} alone yields index
		// 2, count 0 and items 0.
		p.pageIndex = o.optInt("pageindex");
		p.pageCount = o.optInt("pagecount");
		p.itemsCount = o.optInt("itemscount");
		return p;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getItemsCount() {
		return itemsCount;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
