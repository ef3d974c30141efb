/*
 * Book store service: adds a book to the shelf after local checks and hands the home, list, search
 * and detail requests straight to BookStoreDao, returning its SimpleResult unchanged. One instance
 * keeps the context from its first getInstance call and uses it for the notices it shows.
 */
package com.zalratec.tiexuereader.business;

import android.app.Activity;
import android.content.Context;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dao.BookStoreDao;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.mix.AddBookToShelfTask;
import com.zalratec.tiexuereader.utils.CommonUtil;

public class BookStoreBusiness {
	private	static BookStoreBusiness instance = null;
	
	Context mContext;
	
	public static BookStoreBusiness getInstance(Context context){
		if(instance == null){
			instance = new BookStoreBusiness(context);
		}
		return instance;
	}
	
	private BookStoreBusiness(Context context){
		mContext = context;
	}
	
	/**
	 * Cheap checks run first: a book already on the shelf or a disconnected network stops with a
	 * notice. Otherwise AddBookToShelfTask receives the book id and this method returns without
	 * waiting for it.
	 */
	public void addBook2BookShelf(int bookId, Activity currentActivity){
		ShelfBookColligate book = BookShelfBusiness.getShelfBook(bookId, AppContext.shelfBookList);
		
		if(book != null){
			CommonUtil.notify(mContext, "图书已在书架");
			return;
		}
		
		// 做一次网络检测
		ReaderEnum.NetState netState = AppContext.getNetworkState();
		if (netState == ReaderEnum.NetState.Disconected) {
			CommonUtil.notify(mContext, "当前网络不可用,不能添加");
			return;
		}
		
		//异步执行加入书架的动作
		new AddBookToShelfTask(currentActivity,bookId).execute(bookId);
	}
	
	/**
	 * 书城首页每次刷新的动作
	 * @return
	 */
	public SimpleResult getBookStoreHomeData(){
		return BookStoreDao.getStoreHomeBookList();
	}
	/**
	 * 不同类型的推荐，点击更多时候调用的接口方法
	 * @param storeBookListType
	 * @param pageIndex
	 * @param pagesize
	 * @return
	 */
	public SimpleResult getStoreCommonBookList(ReaderEnum.StoreBookListType storeBookListType , int pageIndex , int pagesize){
		return BookStoreDao.getStoreCommonBookList(storeBookListType, pageIndex, pagesize);
	}
	/**
	 * 搜索书籍
	 * @param key
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public SimpleResult searchBookList(String key , int pageindex , int pagesize){
		return BookStoreDao.searchBookList(key, pageindex, pagesize);
	}
	/**
	 * 获取书籍详细信息
	 * @param bookId
	 * @return
	 */
	public SimpleResult getBookDetailInfo(int bookId){
		return BookStoreDao.getBookDetailInfo(bookId);
	}
}
