/*
 * Lazily created singleton that exposes a fixed set of final string fields, named for bookstore
 * pages, book detail, shelf, volumes, chapter content, login and subscription results, read
 * through getInstance.
 */
package com.zalratec.tiexuereader.test;

public class TestContent {

	private static TestContent instance ;

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static TestContent getInstance(){
		if (instance == null) {
			instance = new TestContent();
		}
		return instance;
	}
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private TestContent(){
	}
	
	//获取书城首页
	@SuppressWarnings("unused")
	public final String bookStoreHomeData =  "";

	@SuppressWarnings("unused")
	public final String bookStoreBookListData_Page1 =  "";
	@SuppressWarnings("unused")
	public final String bookStoreBookListData_Page2 =  "";
	@SuppressWarnings("unused")
	public final String bookStoreBookListData_Page3 =  "";
	
	@SuppressWarnings("unused")
	public final String bookStoreBookDetailData = "";
	
	@SuppressWarnings("unused")
	public final String bookShelfBookInfoString="";

	@SuppressWarnings("unused")
	public final String bookVolumesInfoString="";
	
	@SuppressWarnings("unused")
	public final String bookChapterContentString="";
	
	@SuppressWarnings("unused")
	public final String login_result = "";

	@SuppressWarnings("unused")
	public final String subscribe_result = "";
	
	@SuppressWarnings("unused")
	public final String getSubscribeStatusResult = "";
	
}
