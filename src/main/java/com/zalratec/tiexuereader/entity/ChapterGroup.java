/*
 * Groups a run of chapters for display. It tracks the group's first and last chapter, its members,
 * whether it is selected and whether all of it is downloaded, and builds a label from the two end
 * chapter names.
 */
package com.zalratec.tiexuereader.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节分组对象，主要用于前端展示
 */
public class ChapterGroup{
	 public BookChapter startChapter;
	 public BookChapter endChapter;
	 public String name;
	 private StringBuilder sb = new StringBuilder();
	 public List<BookChapter> chapterList = new ArrayList<BookChapter>();
	 public boolean isAllDownload = false;
	 
	 public boolean checked = false; //判断是否选中
	 
	 /**
	  * 获取分组描述
	  * 已有名字时直接返回，否则根据起止章节名生成并保存为名字
	  */
	 public String getDesc(){
		 if(name != null){
			 return name;
		 }else{
		 // Once built, the label is cached in name, so later calls skip this branch. Each name
		 // longer than 7 characters keeps its first 7 plus "...". A 10-character start name and a
		 // 5-character end name give "abcdefg... - vwxyz".
		 sb.delete(0, sb.length());
		 String startNameString = startChapter.chapterName;
		 if(startNameString.length()<=7){
			 sb.append(startNameString);
		 }else{
			 sb.append(startNameString.substring(0, 7)).append("...");
		 }
		 
		 sb.append(" - ");
		 
		 String endNameString = endChapter.chapterName;
		 if(endNameString.length()<=7){
			 sb.append(endNameString);
		 }else{
			 sb.append(endNameString.substring(0, 7)).append("...");
		 }
		 
		 name = sb.toString();
		 return name;
		 }
	 }
}
