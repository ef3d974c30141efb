/*
 * Activity listing finished books for one of three list type codes, with a Hashtable cache that
 * keeps one loaded list per type. Changing the radio selection switches currentType and either
 * shows the cached list or starts an AsyncTask for page 1. Refresh and load-more fetch on plain
 * threads, update the cache there, then post what 0 with the type in arg1. The handlers redraw
 * only when that type is still current, so a late answer for another type only fills its cache.
 * onLoad resets the list controls and re-enables both pull actions.
 */
package com.zalratec.tiexuereader.test;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.zalratec.tiexuereader.AppConfig;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreFinishBookListAdapter;
import com.zalratec.tiexuereader.config.ReaderEnum.StoreBookListType;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.widget.XListView;

import java.util.Hashtable;

public class TestRefresh extends BaseActivity implements XListView.IXListViewListener, OnCheckedChangeListener{

	LinearLayout listLoading, loadFaillayout;
	BookStoreFinishBookListAdapter mAdapter;
	private XListView mListView;
	/**
	 * These codes are the keys of listData and are passed to StoreBookListType.valueOf for each
	 * request.
	 */
	private static final int PAGE_FINISH_PREFERENCE = 20,
			PAGE_FINISH_FREE = 21,
			PAGE_FINISH_ALL = 22;
	/**
	 * Static, so the chosen type is kept across instances of this activity in the same process.
	 */
	private static int currentType = PAGE_FINISH_PREFERENCE;
	/**
	 * Written from worker threads and the main thread; Hashtable methods are synchronized.
	 */
	private Hashtable<Integer, StoreCommonBookList> listData = new Hashtable<Integer, StoreCommonBookList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bookstore_finish_test_reduce);
		initView();
		CommonUtil.logD("BookStoreFinishFragment onCreateView");
		initData();
	}
	
	private void initView(){
		listLoading = (LinearLayout) findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout)findViewById(R.id.view_load_fail);
		mListView = (XListView) findViewById(R.id.xlistview_bookstore_finish);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
	}
	
	private void initData(){
		mAdapter = new BookStoreFinishBookListAdapter(this, mListView);
		mListView.setAdapter(mAdapter);
		// Loads page 1 of whatever type is current, which after a restart may be the type chosen
		// earlier.
		new BookStoreFinishTask(currentType).execute(1);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.stopRefresh();
			switch (msg.what) {
			case 0:
				int cType = msg.arg1;
				// arg1 holds the type the data was fetched for; if the selection changed
				// meanwhile, only the cache keeps the new data.
				if (cType == currentType) {
					mAdapter.setList(listData.get(cType));
				}
				break;

			default:
				break;
			}
			
			onLoad();
		}
	};
	@Override
	public void onRefresh() {
		// Load-more is disabled during a refresh and turned back on by onLoad.
		mListView.setPullLoadEnable(false);
		new Thread(){
			@Override
			public void run() {
				SimpleResult result = AppContext.getInstance().bookStoreManager
						.getStoreCommonBookList(StoreBookListType.valueOf(currentType), 1, AppConfig.LIST_PAGE_SIZE);
				if (result.isSuc()) {
					// The cached list for the type is replaced on the worker thread before the
					// handler is told.
					listData.put(currentType, (StoreCommonBookList)result.getObjectContent());
					Message msg = new Message();
					msg.arg1 = currentType;
					msg.what = 0;
					mRefreshHandler.sendMessage(msg);
				}else {
					mRefreshHandler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mLoadMoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				int cType = msg.arg1;
				if (cType == currentType) {
					mAdapter.setList(listData.get(cType));
				}
				break;
			case 1:
				break;
			default:
				break;
			}
			
			// Runs for every message, including what 1, so the load-more indicator always stops.
			onLoad();
			
		}
	};

	@Override
	public void onLoadMore() {
		final StoreCommonBookList scbl = listData.get(currentType);
		// No cached list or last page reached: no request is made and only onLoad runs.
		if (scbl == null || scbl.getCurrentPage() >= scbl.getPageCount()) {
			Message msg = new Message();
			msg.arg1 = currentType;
			msg.what = 1;
			mLoadMoreHandler.sendEmptyMessage(1);
		}else {
			mListView.setPullRefreshEnable(false);
			new Thread(){
				@Override
				public void run() {
					// Example: cached page 2 requests page 3; the new items are appended to the
					// cached list in place and its page number is set to 3.
					int nextPage = scbl.getCurrentPage() + 1;
					SimpleResult result = AppContext.getInstance().bookStoreManager
							.getStoreCommonBookList(StoreBookListType.valueOf(currentType), scbl.getCurrentPage() + 1, AppConfig.LIST_PAGE_SIZE);
					if (result.isSuc()) {
						StoreCommonBookList scblAppend = (StoreCommonBookList)result
								.getObjectContent();
						scbl.getBookItems().addAll(scblAppend.getBookItems());
						scbl.setCurrPage(nextPage);
						Message msg = new Message();
						msg.arg1 = currentType;
						msg.what = 0;
						mLoadMoreHandler.sendMessage(msg);
					}else {
						mLoadMoreHandler.sendEmptyMessage(1);
					}
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Stops both indicators, sets the refresh time text, and re-enables both pull actions.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		try {
			mListView.setRefreshTime("");
		} catch (Exception e) {
			mListView.setRefreshTime("");
		} 
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}
	
	/** 读榜单数据 */
	public class BookStoreFinishTask extends
			AsyncTask<Integer, String, SimpleResult> {

		/**
		 * Fixed when the task is built, so its result is cached under the type it was started for
		 * even if the selection changes.
		 */
		private int bookListType;
		public BookStoreFinishTask(int bookListType) {
			this.bookListType = bookListType;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListView.setVisibility(View.GONE);
			listLoading.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
		}

		@Override
		protected SimpleResult doInBackground(Integer... params) {
			// params[0] is the page to fetch; this activity always passes 1.
			int cIndex = params[0];
			return AppContext.getInstance().bookStoreManager
						.getStoreCommonBookList(StoreBookListType.valueOf(bookListType), cIndex, AppConfig.LIST_PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			if (result.isSuc()) {
				StoreCommonBookList scbl = (StoreCommonBookList) result
						.getObjectContent();
				// The loaded list is cached under the task's type and set on the adapter.
				listData.put(bookListType, scbl);
				mAdapter.setList(scbl);
				mListView.setAdapter(mAdapter);
				mListView.setVisibility(View.VISIBLE);
				listLoading.setVisibility(View.GONE);
			} else {
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
				CommonUtil.notify(TestRefresh.this, result.getMsg());
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.bookstore_finish_preferential_button:
			currentType = PAGE_FINISH_PREFERENCE;
			break;
		case R.id.bookstore_finish_free_button:
			currentType = PAGE_FINISH_FREE;
			break;
		case R.id.bookstore_finish_all_button:
			currentType = PAGE_FINISH_ALL;
			break;
		default:
			// Any unknown id falls back to the preference list code.
			currentType = PAGE_FINISH_PREFERENCE;
			break;
		}
		updateData();
	}
	
	/**
	 * A cached type is shown at once with no request; otherwise page 1 is loaded, showing the
	 * loading view meanwhile.
	 */
	private void updateData() {
		if (listData.containsKey(currentType)) {
			StoreCommonBookList scbl = listData.get(currentType);
			mAdapter.setList(scbl);
			mListView.setAdapter(mAdapter);
		}else {
			new BookStoreFinishTask(currentType).execute(1);
		}
	}

}
