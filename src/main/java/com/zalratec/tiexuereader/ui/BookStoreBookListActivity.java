/*
 * Shows a paged list of bookstore books for a list type read from the intent's "listType" extra,
 * which defaults to 1. BookStoreListTask loads the first page. The XListView's pull-to-refresh and
 * load-more gestures call onRefresh and onLoadMore, which fetch on plain threads and pass results
 * back to the UI thread through mRefreshHandler and mLoadMoreHandler. mDataList holds the pages
 * loaded so far and its current page, and it is what the adapter is given. While a refresh or a
 * page load is running the other gesture is disabled, and onLoad turns both back on.
 */
package com.zalratec.tiexuereader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreBookListAdapter;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookStoreBookListActivity extends BaseActivity implements XListView.IXListViewListener {
	XListView mListView;
	StoreCommonBookList mDataList;
	BookStoreBookListAdapter mAdapter;
	ReaderEnum.StoreBookListType bookListType;
	/**
	 * The number of items asked for per page. Pages are numbered from 1.
	 */
	static final int PAGE_SIZE = 10;

	LinearLayout listLoading, loadFaillayout;
	
	ImageView imageViewBack;//返回按钮
	TextView textViewTitle;//标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookListType = ReaderEnum.StoreBookListType.valueOf(getIntent().getIntExtra("listType", 1));
		setContentView(R.layout.ui_bookstore_book_list);

		initView();
		initData();
	}
	
	private void initView(){
	
		listLoading = (LinearLayout) findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
		
		mListView = (XListView) findViewById(R.id.xlistview_booklist);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new BookStoreBookListAdapter(this, mListView);
		mListView.setAdapter(mAdapter);
		
		imageViewBack = (ImageView) findViewById(R.id.backbutton);
		textViewTitle = (TextView) findViewById(R.id.title);
		
		//对返回按钮事件进行处理
		imageViewBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		//对ListView进行监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// A tap opens the detail page of the tapped item, using its book id and name.
				StoreBookItemInfo bookItemInfo = ((StoreBookItemInfo) parent.getAdapter().getItem(position));
				ActivityJumpControl.getInstance(BookStoreBookListActivity.this).gotoBookInfoDetail(bookItemInfo.getBookID(), bookItemInfo.getBookName());
			}			
		});
		
		loadFaillayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Retry runs a new task instance, since an AsyncTask can execute only once.
				new BookStoreListTask().execute(bookListType);
			}
		});
	}
	
	private void initData(){
		//填写标题文本
		textViewTitle.setText(bookListType.getName());
		//调用异步任务，加载listView内容
		new BookStoreListTask().execute(bookListType);
	}
	
	public class BookStoreListTask extends AsyncTask<ReaderEnum.StoreBookListType, String, SimpleResult>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListView.setVisibility(View.GONE);
			listLoading.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
		}
		
		@Override
		protected SimpleResult doInBackground(ReaderEnum.StoreBookListType... params) {
			ReaderEnum.StoreBookListType type = params[0];
			// Always fetches page 1.
			return AppContext.getInstance().bookStoreManager.getStoreCommonBookList(type, 1, PAGE_SIZE);
		}
		
		protected void onPostExecute(final SimpleResult result) {
			super.onPostExecute(result);
			if(result.isSuc()){
				StoreCommonBookList scbl = ((StoreCommonBookList)result.getObjectContent());
				// Keeps the first page so that onLoadMore can work out the next page number from
				// its current page.
				mDataList = scbl;
				mAdapter.setList(scbl);
				mListView.setAdapter(mAdapter);
				mListView.setVisibility(View.VISIBLE);
				listLoading.setVisibility(View.GONE);
			}else{
				// On failure the list stays hidden and the tappable retry layout is shown.
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
				CommonUtil.notify(BookStoreBookListActivity.this, result.getMsg());
			}
		}
	}	
	
	@Override
	public void onRefresh() {
		mListView.setPullLoadEnable(false);
		// Fetches page 1 again on a worker thread after a 5-second sleep. mDataList is replaced
		// here and then read on the UI thread when message 0 arrives. Message 1 leaves the old
		// list in place.
		new Thread(){
			public void run(){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SimpleResult result = AppContext.getInstance().bookStoreManager.getStoreCommonBookList(bookListType, 1, PAGE_SIZE);
				if (result.isSuc()) {
					mDataList = (StoreCommonBookList)result.getObjectContent();
					Message msg = new Message();
					msg.what = 0;
					mRefreshHandler.sendMessage(msg);
				} else {
					mRefreshHandler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		StoreCommonBookList scbl = mDataList;
		// Stops when nothing has loaded yet or the last page is already shown. For example, page 3
		// of 3 sends message 1, while page 2 of 5 fetches page 3.
		if (scbl == null || scbl.getCurrentPage() >= scbl.getPageCount()) {
			mLoadMoreHandler.sendEmptyMessage(1);
		}else{
			mListView.setPullRefreshEnable(false);
			final int nextPageIndex = scbl.getCurrentPage() + 1;
			new Thread(){
				public void run(){
					SimpleResult result = AppContext.getInstance().bookStoreManager.getStoreCommonBookList(bookListType, nextPageIndex, PAGE_SIZE);
					if (result.isSuc()) {
						StoreCommonBookList scblAppend = (StoreCommonBookList)result.getObjectContent();
						Message msg = new Message();
						msg.obj = scblAppend;
						msg.what = 0;
						mLoadMoreHandler.sendMessage(msg);
					} else {
						mLoadMoreHandler.sendEmptyMessage(1);
					}
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Stops both progress indicators and stamps the refresh time as "yyyy-MM-dd HH:mm". If
	 * formatting throws, it uses "刚刚" instead. It then turns both gestures back on.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            mListView.setRefreshTime(df.format(date));
        }catch (Exception e) {
            mListView.setRefreshTime("刚刚");
        }
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there. Both message types end in onLoad.
	 */
	private Handler mRefreshHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mListView.stopRefresh();
			switch (msg.what) {
			case 0:
				mAdapter.setList(mDataList);
				break;
			case 1:
				break;
			}
			onLoad();
		};
	};
	
	/**
	 * Message 0 appends the new page's items to mDataList, advances its current page and refreshes
	 * the adapter, and it removes the footer once the last page has arrived. Message 1, sent when
	 * there are no more pages or the fetch failed, also removes the footer.
	 */
	private Handler mLoadMoreHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				StoreCommonBookList scblAppend = (StoreCommonBookList) msg.obj;
				mDataList.getBookItems().addAll(scblAppend.getBookItems());
				mDataList.setCurrPage(scblAppend.getCurrentPage());
				mAdapter.setList(mDataList);
				if (scblAppend.getCurrentPage() >= scblAppend.getPageCount())
					mListView.removeFooter(true);
				break;
			case 1:
				mListView.removeFooter(true);
				break;
			}
			onLoad();
		};
	};
}
