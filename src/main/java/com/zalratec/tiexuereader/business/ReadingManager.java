/*
 * Opens a book for reading by filling in, step by step, the book info, its catalog, the chapter to
 * read and that chapter's content. It returns one of the INIT_PROGRESS codes. Book info comes from
 * memory, then a local file, then the server. The catalog comes from the book, then a local file,
 * then the network. Content comes from the local file or is downloaded. Each StartReading method
 * fills one more piece and passes the book to the next. A chapter the server reports as needing a
 * subscription may be subscribed automatically, and after a successful open the following chapters
 * are queued for background download through ReaderServiceManager.
 */
package com.zalratec.tiexuereader.business;

import android.app.Activity;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.api.ApiConfig;
import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.dao.BookInfoDao;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.services.ReaderServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReadingManager {

	public static final int INIT_PROGRESS_OK = 1;
	public static final int INIT_PROGRESS_FAILED_TO_BOOK_INFO = 2;
	public static final int INIT_PROGRESS_FAILED_TO_CATALOG = 3;
	public static final int INIT_PROGRESS_FAILED_TO_CONTENT = 4;
	public static final int INIT_PROGRESS_FAILED_TO_NEED_SUBSCRIBE = 5;
	
	public static final int SUB_PROGRESS_OK = 1;
	public static final int SUB_PROGRESS_FAILED_TO_INSUFFICIENT = 2;
	public static final int SUB_PROGRESS_FAILED_TO_DOWNLOAD = 3;
	
	
	/**
	 * 在打开书籍的时候检查和下载书籍的主要操作在这里
	 * @param book
	 * @param chapterId
	 * @return
	 */
	public static int checkAndDownloadCurrentContentForReading(ShelfBookColligate book, int chapterId){
		
		String contentFilePath = ChapterContentDao.getContentPath(book.bookId, chapterId);
		File f = new File(contentFilePath);
		
		if(f.exists() && f.isFile()){
			// The content file already exists, so this only queues background downloads from a
			// list built with argument 5.
			ArrayList<Integer> list = BookCatalogBusiness.checkAndGetAutoChapterContentListFromId(chapterId, book.bookCatalog, 5);
			ReaderServiceManager.doDownloadChapterContent(AppContext.getInstance(), book, list);
			return INIT_PROGRESS_OK;
		}
		
		BookChapter bookChapter = BookCatalogBusiness.getChapterById(chapterId, book.bookCatalog);
		// A chapter id missing from the catalog reports the book-info failure code.
		if(bookChapter == null)
			return INIT_PROGRESS_FAILED_TO_BOOK_INFO;
		
		// Free or already bought chapters are downloaded right away. A failed download also
		// returns the book-info failure code.
		if(bookChapter.isVip == 0 || bookChapter.isBuy == 1){
			SimpleResult sr = ChapterContentDao.downloadAndSaveChapterContent(book.bookId, chapterId);
			if(sr.isSuc()){
				ArrayList<Integer> list = BookCatalogBusiness.checkAndGetAutoChapterContentListFromId(chapterId, book.bookCatalog, 5);
				ReaderServiceManager.doDownloadChapterContent(AppContext.getInstance(), book, list);
				return INIT_PROGRESS_OK;
			}
			else
				return INIT_PROGRESS_FAILED_TO_BOOK_INFO;
		}
		
		// VIP章节且未购买
		if(AppContext.user == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		
		// Every path for an unbought VIP chapter, logged in or not and with auto subscription or
		// not, returns INIT_PROGRESS_FAILED_TO_CATALOG.
		if(book.autoSubChapter != 1)
			return INIT_PROGRESS_FAILED_TO_CATALOG;

		return INIT_PROGRESS_FAILED_TO_CATALOG;
	}
	
	
	/**
	 * 通过bookId开启阅读
	 * @param bookId
	 * @return
	 */
	public static int StartReadingWithBookId(int bookId){
		
		// local memory.
		ShelfBookColligate shelfBook = BookShelfBusiness.getShelfBook(bookId, AppContext.shelfBookList);
		if(shelfBook != null){
			return StartReadingWithShelfBook(shelfBook);
		}
		
		
		// local file.
		shelfBook = BookInfoDao.initBookFromLocalFile(bookId);
		if(shelfBook != null){
			return StartReadingWithShelfBook(shelfBook);
		}
		
		// net.
		SimpleResult sr = BookInfoDao.getServerBasicBookInfo(bookId);
		if(!sr.isSuc()){
			return INIT_PROGRESS_FAILED_TO_BOOK_INFO;
		}
		// Takes only the first entry of the returned list.
		ServerShelfBookInfo serverbook = ((List<ServerShelfBookInfo>)sr.getObjectContent()).get(0);
		shelfBook = ShelfBookColligate.getShelfBookByServer(serverbook);
		// The server book is marked not to show on the shelf and is saved locally before reading
		// goes on.
		shelfBook.isShowInShelf = 0;
		shelfBook.save2LocalFile();
		return StartReadingWithShelfBook(shelfBook);
	}

	/**
	 * 只有BookInfo的开启阅读
	 * @param book
	 * @return
	 */
	public static int StartReadingWithShelfBook(ShelfBookColligate book){
		if(book == null)
			return INIT_PROGRESS_FAILED_TO_BOOK_INFO;
		
		// Set before the catalog is resolved, so it stays set even when this call returns a
		// failure code.
		AppContext.currentReadingBookInfo = book;
		if(book.bookCatalog != null)
			return StartReadingWithShelfBookAndCatalog(book);
		
		BookCatalog catalog = BookCatalogDao.getCatalogFromLocalFile(book.bookId);
		if(catalog != null){
			book.bookCatalog = catalog;
			return StartReadingWithShelfBookAndCatalog(book);
		}
		
		
		// When offline, the attempt fails with the catalog code and no download is tried.
		if(AppContext.getNetworkState() == ReaderEnum.NetState.Disconected)
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		
		// download from network.
		SimpleResult srDownloadCatalog = BookCatalogDao.downLoadAndSaveCatalogByBookId(book.bookId);
		if(!srDownloadCatalog.isSuc())
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		book.bookCatalog = (BookCatalog) srDownloadCatalog.getObjectContent();
		return StartReadingWithShelfBookAndCatalog(book);
	}
	
	public static int StartReadingWithShelfBookAndCatalog(ShelfBookColligate book){
		if(book == null || book.bookCatalog == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;

		BookChapter currentReadingChapter = BookCatalogBusiness.calcCurrentReadingChapter(book);

		if(currentReadingChapter == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;

		book.currentReadingChapter = currentReadingChapter;
		// Both the chapter object and its id are stored, because later steps read
		// currentReadingChapter for content and currentReadingChapterId for pre-download.
		book.currentReadingChapterId = currentReadingChapter.chapterId;
		
		return StartReadingWithShelfBookAndCatalogAndBookChapter(book);
	}
	
	public static int StartReadingWithShelfBookAndCatalogPointedChapterId(ShelfBookColligate book, int chapterId){
		if(book == null || book.bookCatalog == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		
		// The chapter is looked up by id in the catalog, and an unknown id returns the catalog
		// failure code.
		BookChapter currentReadingChapter = BookCatalogBusiness.getChapter(book, chapterId);
		
		if(currentReadingChapter == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		
		book.currentReadingChapter = currentReadingChapter;
		book.currentReadingChapterId = currentReadingChapter.chapterId;
		
		return StartReadingWithShelfBookAndCatalogAndBookChapter(book);
	}

	public static int StartReadingWithShelfBookAndCatalogPointedChapter(ShelfBookColligate book, BookChapter chapter){
		if(book == null || book.bookCatalog == null || chapter == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		
		// The given chapter is used as it is, with no lookup in the catalog.
		book.currentReadingChapter = chapter;
		book.currentReadingChapterId = chapter.chapterId;
		
		return StartReadingWithShelfBookAndCatalogAndBookChapter(book);
	}	
	
	/**
	 * 最基础的操作，判断章节本地是否存在，如果存在就渲染，如果不存在就下载，输出下载结果是否成功，之后再尝试预下载后续章节。
	 * @param book
	 * @return
	 */
	public static int StartReadingWithShelfBookAndCatalogAndBookChapter(ShelfBookColligate book){
		if(book == null || book.bookCatalog ==null || book.currentReadingChapter == null)
			return INIT_PROGRESS_FAILED_TO_CATALOG;
		
		String contentFilePath = ChapterContentDao.getContentPath(book.bookId, book.currentReadingChapter.chapterId);
		File f = new File(contentFilePath);
		// A local file counts as readable content, so no download happens and only pre-download
		// starts.
		if(f.exists() && f.isFile()){
			autoStartPreDownload(book);
		}else{
			SimpleResult sr = ChapterContentDao.downloadAndSaveChapterContent(book.bookId, book.currentReadingChapter.chapterId);
			if(sr.isSuc()){
				autoStartPreDownload(book);
			}else{
				// 31: 章节需要订阅
				if(sr.getResultCode() == ApiConfig.SECTION_RETURN_CODE_NEED_SUB)
					return  StartReadingWithShelfBookAndCatalogForSubscribe(book);
				else
					return INIT_PROGRESS_FAILED_TO_CONTENT;
			}
		}
		
		return INIT_PROGRESS_OK;
	}
	

	public static int StartReadingWithShelfBookAndCatalogForSubscribe(ShelfBookColligate book){
		if(book == null || book.bookCatalog == null || book.currentReadingChapter == null)
			return INIT_PROGRESS_FAILED_TO_CONTENT;
		
		// Only books with autoSubChapter == 1 try to subscribe. Others return
		// INIT_PROGRESS_FAILED_TO_NEED_SUBSCRIBE for the caller to handle.
		if(book.autoSubChapter == 1)
			return StartReadingWithShelfBookAndCatalogDoAutoSubscribe(book);
			
		return INIT_PROGRESS_FAILED_TO_NEED_SUBSCRIBE;
	}
	
	public static int StartReadingWithShelfBookAndCatalogDoAutoSubscribe(ShelfBookColligate book){
		if(book == null || book.bookCatalog == null || book.currentReadingChapter == null)
			return INIT_PROGRESS_FAILED_TO_CONTENT;

		
		SimpleResult sr;
		try {
			// Returns OK only when both the subscription and the download that follows it succeed.
			sr = AppContext.getApiClient().subscribeChapter(book.bookId, book.currentReadingChapter.chapterId);
			if(sr.isSuc())
			{
				SimpleResult srDownloadChapter = ChapterContentDao.downloadAndSaveChapterContent(book.bookId, book.currentReadingChapter.chapterId);
				if(srDownloadChapter.isSuc()){
					return INIT_PROGRESS_OK;
				}
			}
		} catch (ApiException e) {
			
			e.printStackTrace();
			// An ApiException with status -7 returns the content failure code. Every other
			// failure, including other exceptions, falls through to the need-subscribe code.
			if(e.statusCode == -7)
				return INIT_PROGRESS_FAILED_TO_CONTENT;
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return INIT_PROGRESS_FAILED_TO_NEED_SUBSCRIBE;
	}
	
	public static int subChapter(Activity activity, int bookId, int chapterId){
		// When no user is logged in, the login screen opens and the insufficient code is returned
		// without calling the API.
		if(AppContext.user == null){
			ActivityJumpControl.getInstance(activity).gotoLogin();
			return SUB_PROGRESS_FAILED_TO_INSUFFICIENT;
		}
		
		SimpleResult sr;
		try {
			sr = AppContext.getApiClient().subscribeChapter(bookId, chapterId);
			if(sr.isSuc())
			{
				SimpleResult srDownloadChapter = ChapterContentDao.downloadAndSaveChapterContent(bookId, chapterId);
				if(srDownloadChapter.isSuc())
					return SUB_PROGRESS_OK;
				// The subscription went through but the content did not download, which gets its
				// own code.
				return SUB_PROGRESS_FAILED_TO_DOWNLOAD;
			}
			
			// Any subscription result that is not a success opens the recharge screen. Exceptions
			// skip this and return without opening any screen.
			ActivityJumpControl.getInstance(activity).gotoRecharge();
		} catch (ApiException e) {
			e.printStackTrace();
			// Status -7 maps to SUB_PROGRESS_FAILED_TO_DOWNLOAD, and all other exceptions give
			// SUB_PROGRESS_FAILED_TO_INSUFFICIENT.
			if(e.statusCode == -7)
				return SUB_PROGRESS_FAILED_TO_DOWNLOAD;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return SUB_PROGRESS_FAILED_TO_INSUFFICIENT;		
	}

	public static void autoStartPreDownload(ShelfBookColligate book){
		// Builds its list from currentReadingChapterId with argument 6, unlike the 5 used in
		// checkAndDownloadCurrentContentForReading. A null or empty list queues nothing.
		ArrayList<Integer> list = BookCatalogBusiness.checkAndGetAutoChapterContentListFromId(book.currentReadingChapterId, book.bookCatalog, 6);
		if(list == null || list.size() == 0)
			return;
		ReaderServiceManager.doDownloadChapterContent(AppContext.getInstance(), book, list);
	}
	
}
