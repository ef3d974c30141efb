/*
 * Fetches a book's catalog and prepares it for a chapter download and purchase screen. Chapters
 * are split into groups of 20, each chapter is marked as downloaded or not from local storage, and
 * group and chapter check marks are kept in step. The checked chapters that are not yet downloaded
 * can then be gathered, together with the price of the VIP chapters among them that have not been
 * bought. All methods are static and work on lists the caller owns.
 */
package com.zalratec.tiexuereader.business;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.ChapterGroup;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetAndPayChapterManager {

	private static int groupSize = 20;
	
	/**
	 * Returns the catalog from the API client, or null when the result is not a success or any of
	 * the three exceptions is thrown.
	 */
	public static BookCatalog getCatalog(int bookId){
		SimpleResult sr;
		try {
			sr = AppContext.getApiClient().getBookCatalogDataByBookId(bookId);
			if(sr.isSuc())
				return (BookCatalog) sr.getObjectContent();
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Appends groups to groupItems without clearing it first. Example: 45 chapters give groups of
	 * 20, 20 and 5, and each last group's endChapter is its final chapter.
	 */
	public static void dealBookCatalogForDownload(BookCatalog bookCatalog, List<ChapterGroup> groupItems){
		if(bookCatalog == null || groupItems == null || bookCatalog.chapterList.size()== 0)
			return;

		// Replaced at i == 0, since each index divisible by groupSize opens a new group.
		ChapterGroup groupModel = new ChapterGroup();

		BookChapter chapter;
		int listLen = bookCatalog.chapterList.size();
		for(int i=0;i<listLen;i++){
			chapter = bookCatalog.chapterList.get(i);
			
			chapter.downloadStatus = (byte) (chapter.hasDownLoad() ? 1 : 0);

			if((i % groupSize) == 0){
				groupModel = new ChapterGroup();
				groupModel.chapterList.add(chapter);
				groupModel.startChapter = chapter;
			}else if((i % groupSize) == (groupSize-1)){
				groupModel.chapterList.add(chapter);
				groupModel.endChapter = chapter;
				groupItems.add(groupModel);
			}else{ 
				groupModel.chapterList.add(chapter);
			}
			// A list whose length is a multiple of 20 has already added its last group in the
			// branch above, so this skips it to avoid adding it twice.
			if(i == (listLen-1) && (i % groupSize) != (groupSize-1)){
				groupModel.endChapter = chapter;
				groupItems.add(groupModel);
			}
			
			// Links each chapter back to its group so that refreshChapter can clear the group's
			// check mark.
			chapter.chapterGroup = groupModel;
		}
		
	}
	
	public static void CheckAndResetDataForGroup(ChapterGroup group, boolean checked){
		group.checked = checked;
		for(BookChapter chapter : group.chapterList){
			chapter.checked = checked;
		}
	}
	
	/**
	 * The group is marked checked only when every chapter in it is checked, including chapters
	 * already downloaded.
	 */
	public static void CheckAndResetDataForChild(ChapterGroup group, BookChapter chapter, boolean checked){
		chapter.checked = checked;
		for(BookChapter bookChapter : group.chapterList){
			if(!bookChapter.checked){
				group.checked = false;
				return;
			}
		}
		
		group.checked = true;
	}
	
	public static boolean isAllDownload(ChapterGroup group){
		for(BookChapter chapter : group.chapterList){
			if(chapter.downloadStatus == 0)
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clears checkedList first, then adds the checked chapters whose downloadStatus is 0, so
	 * downloaded chapters are never gathered.
	 */
	public static void gatherChecked(List<ChapterGroup> groupList, List<BookChapter> checkedList){
		if(groupList == null || checkedList == null)
			return;
		
		checkedList.clear();
		for(ChapterGroup group : groupList){
			for(BookChapter chapter : group.chapterList)
				if(chapter.checked && chapter.downloadStatus == 0)
					checkedList.add(chapter);
		}
	}
	
	/**
	 * Only chapters with isVip == 1 and isBuy == 0 add their price. Free or bought chapters add
	 * nothing.
	 */
	public static int gatherCheckedPrice(List<BookChapter> checkedList){
		if(checkedList == null)
			return 0;
		
		int prices = 0;
		for(BookChapter chapter : checkedList){
			if(chapter.isVip == 1 && chapter.isBuy == 0)
				prices += chapter.price;
		}
		
		return prices;
	}
	
	public static void setChecked(List<ChapterGroup> groupList, boolean checked){
		for(ChapterGroup group : groupList){
			group.checked = checked;
			for(BookChapter chapter : group.chapterList)
				chapter.checked = checked;
		}
	}
	
	/**
	 * Chapters that are already downloaded are ignored, so a list where every undownloaded chapter
	 * is checked counts as all checked.
	 */
	public static boolean isAllChecked(List<ChapterGroup> groupList){
		for(ChapterGroup group : groupList){
			for(BookChapter chapter : group.chapterList){
				if(!chapter.checked && chapter.downloadStatus == 0)
					return false;
			}
		}
		return true;
	}
	
	public static List<BookChapter> gatherNeedSubscribeChapters(List<BookChapter> list){
		List<BookChapter> subscribelist = new ArrayList<BookChapter>();
		for(BookChapter chapter : list){
			// Unlike gatherCheckedPrice, this accepts any isVip above 0 and also leaves out
			// chapters already downloaded.
			if((chapter.isVip > 0) && (chapter.isBuy == 0) && (chapter.downloadStatus == 0)){
				subscribelist.add(chapter);
			}
		}
		
		return subscribelist;
	}
	
	/**
	 * Clears all check marks and rechecks local storage only for chapters marked 0, so a chapter
	 * marked 1 keeps that status.
	 */
	public static void refreshChapter(List<BookChapter> list){
		for(BookChapter chapter : list){
			chapter.checked = false;
			
			if(chapter.downloadStatus == 0)
				chapter.downloadStatus = (byte) (chapter.hasDownLoad() ? 1 : 0);
			
			if(chapter.chapterGroup != null){
				chapter.chapterGroup.checked = false;
			}
		}
	}
	
}
