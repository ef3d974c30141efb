/*
 * Reads the price and word-count details needed to buy one chapter or the whole book from a JSON
 * object with lowercase keys.
 */
package com.zalratec.tiexuereader.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable{
	private static final long serialVersionUID = -3905942616725196120L;
	public int bookId = 1;
	public String bookName;
	public int chapterId;
	public String chapterName;
	public int chapterWords; //章节字数,单位字
	public int chapterPrice; //章节价格
	public int bookPrice; //整本全部购买价格
	public int bookVipChapterNum; //整本书VIP章节数量
	public int bookWords; // 整本书籍字数，单位字
	public int bookVipWords; //VIP章节字数
	
	public static OrderInfo parse(JSONObject o) throws JSONException{
		OrderInfo info = new OrderInfo();
		
		info.bookId = o.getInt("bookid");
		info.bookName = o.getString("bookname");
		info.chapterId = o.getInt("chapterid");
		info.chapterName = o.getString("chaptername");
		info.chapterWords = o.getInt("chapterwords");
		info.chapterPrice = o.getInt("chapterprice");
		info.bookPrice = o.getInt("bookprice");
		info.bookVipChapterNum = o.getInt("bookvipchapternum");
		info.bookWords = o.getInt("bookwords");
		// bookvipwords is the only optional key and becomes 0 when absent. Any other missing key
		// throws JSONException.
		info.bookVipWords = o.optInt("bookvipwords",0);
		
		return info;
	}
}
