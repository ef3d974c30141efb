/*
 * Holds app-wide numeric settings: final codes for image-load and list-view types, plus mutable
 * static cache durations and limits that other code can reassign at runtime.
 */
package com.zalratec.tiexuereader.config;

public class Configs {
	
	/**
	 * Image-load codes run 1–7 and list-view codes run 1–9, so the two groups reuse the same
	 * numbers; a code is meaningful only within its own group.
	 */
	public final static int IMAGE_LOAD_BIG = 1;
	public final static int IMAGE_LOAD_MIDDLE = 2;
	public final static int IMAGE_LOAD_SAMLL = 3;
	
	public final static int IMAGE_LOAD_BIGLIST=4;
	public final static int IMAGE_LOAD_GIF=5;
	public final static int IMAGE_LOAD_USER=6;
	public final static int IMAGE_LOAD_USERSmall=7;

	
	public final static int LISTVIEW_Humor_All = 1;
	public final static int LISTVIEW_Humor_Word=2;
	public final static int LISTVIEW_Humor_Image=3;
	
	public final static int LISTVIEW_Activity = 4;
	public final static int LISTVIEW_Reply = 5;
	public final static int LISTVIEW_User_Collect = 6;
	public final static int LISTVIEW_Setting = 7;
	
	public final static int LISTVIEW_Other_Recommend = 8;
	public final static int LISTVIEW_Humor_Post = 9;
	
	
	/**
	 * These fields are not final, so they can be changed at runtime; the products evaluate to 360,
	 * 21600, 4320 and 60.
	 */
	public static int Content_ListCacheTime = 5;
	public static int Content_ContentCacheTime = 6*60;
	public static int ImageCacheTime = 6*60*60;
	public static int Content_DefaultCacheTime = 72*60;
	public static int DiscussCacheTime = 1*60;
	
	/**
	 * Evaluates to 300000.
	 */
	public static int Shelf_Sync_Duration_Limit = 5*60*1000;
	public static int Auto_Download_Chapter_Content = 10;
	
	public static final int LOCAL_MAX_ITEMCOUNT = 100;
	
}
