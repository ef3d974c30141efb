/*
 * Saves and checks downloaded chapter text, one file per chapter under the book's chapters folder.
 * downloadAndSaveChapterContent joins chapter ids into one request to the API client and writes
 * every chapter in the returned map to the path getContentPath builds. isContentFileExits checks
 * those same paths, so both depend on getContentPath.
 */
package com.zalratec.tiexuereader.dao;

import android.text.TextUtils;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChapterContentDao {

	public static String getContentPath(int bookId, int chapterId) {
		// chapterContentFolderName starts with a slash, so no separator is added after bookId:
		// bookId 7 and chapterId 3 give root + 7/chapters/chapter_3.txt.
		return DaoConfig.localBookRootPath_All + bookId
				+ DaoConfig.chapterContentFolderName + File.separator
				+ DaoConfig.chapterContentPrefix + chapterId
				+ DaoConfig.chapterContentSuffix;
	}

	/**
	 * 到服务端下载好章节内容并保存在本地
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return 返回内容数据
	 */
	public static SimpleResult downloadAndSaveChapterContent(int bookId,
			int chapterId) {
		ArrayList<Integer> idlist = new ArrayList<Integer>();
		idlist.add(chapterId);
		return downloadAndSaveChapterContent(bookId, idlist);
	}

	/**
	 * 下载并保存多个章节的内容数据
	 * 
	 * @param bookId
	 * @param chapterIdList
	 * @return
	 */
	public static SimpleResult downloadAndSaveChapterContent(int bookId,
			ArrayList<Integer> chapterIdList) {
		SimpleResult result = null;
		if (chapterIdList == null || chapterIdList.size() == 0) {
			result = new SimpleResult(SimpleResult.OP_ERROR, "参数错误");
		} else {
			String idStrings = "";
			for (int chapterId : chapterIdList) {
				// For ids [3, 5, 8] the loop builds 3|5|8| and the trailing bar is cut below to
				// give 3|5|8.
				idStrings += chapterId + "|";
			}
			if (!TextUtils.isEmpty(idStrings)) {
				// 去掉最后一个'|'
				idStrings = idStrings.substring(0, idStrings.length() - 1);
			}
			try {
				result = AppContext.getApiClient().getChapterContentData(
						bookId, idStrings);
				// An unsuccessful result is returned as it came, with nothing written; the map
				// keys are the chapter ids used in the file names.
				if (result.isSuc()) {
					HashMap<Integer, String> mapChapters = (HashMap<Integer, String>) result
							.getObjectContent();
					for (Map.Entry<Integer, String> entry : mapChapters.entrySet()) {
						IOHelper.saveFileForLocal(
								getContentPath(bookId, entry.getKey()),
								entry.getValue());
					}
				}
			} catch (Exception e) {
				CommonUtil.printTrace(e);
				// A null result or a failed write lands here as OP_ERROR, while earlier chapters
				// from the map may already be on disk.
				result = new SimpleResult(SimpleResult.OP_ERROR, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 检测本地存储中某章节文件是否存在
	 * 
	 * @param bookId
	 * @param chapterIdList
	 * @return
	 */
	public static HashMap<Integer, Boolean> isContentFileExits(int bookId,
			ArrayList<Integer> chapterIdList) {
		HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
		if (chapterIdList == null || chapterIdList.size() <= 0) {
			return checkMap;
		}
		for (int chapterId : chapterIdList) {
			String chapterContentPath = getContentPath(bookId, chapterId);
			File contenFile = new File(chapterContentPath);
			if (contenFile.exists()) {
				// Only existing chapters get an entry; missing ones are absent rather than false,
				// so callers must test with containsKey or a null check.
				checkMap.put(chapterId, true);
			}
		}
		return checkMap;
	}

}
