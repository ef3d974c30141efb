/*
 * Fragment that shows one paged book list, the type built from code 1, in an XListView with
 * pull-to-refresh and pull-to-load-more. An AsyncTask loads page one while a loading view is
 * shown, swapping to the list or a failure view. Refresh and load-more each run on a plain thread
 * and hand results to their own main-thread Handler, which updates mDataList and the adapter.
 * mDataList is the shared state: item clicks index into it and load-more appends to it. While one
 * pull action runs the other is disabled, and onLoad re-enables both.
 */
package com.zalratec.tiexuereader.test;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreBookListAdapter;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum.StoreBookListType;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TestFragment extends BaseFragment implements XListView.IXListViewListener{

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set before initView and initData because initData reads it for the title and the first
		// request.
		bookListType = StoreBookListType.valueOf(1);
		View v = inflater.inflate(R.layout.ui_bookstore_book_list, null);
		// Assigned before initView, since the adapter and the item click handler use it.
		mActivity = getActivity();
		initView(v);
		initData();
		return v;
	}

	@Override
	public void show() {
		
	}
	static final int PAGE_SIZE = 10;
	/** 榜单类型 */
	StoreBookListType bookListType;
	/** 榜单数据 */
	StoreCommonBookList mDataList;
	LinearLayout listLoading, loadFaillayout;
	private void initView(View v) {
		listLoading = (LinearLayout) v.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) v.findViewById(R.id.view_load_fail);
		mAdapter = new BookStoreBookListAdapter(mActivity, mListView);
		mListView = (XListView) v.findViewById(R.id.xlistview_booklist);
		// Both pull directions start enabled; this fragment receives their callbacks through the
		// listener set below.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		imageViewBack = (ImageView) v.findViewById(R.id.backbutton);
		textViewTitle = (TextView) v.findViewById(R.id.title);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is used directly as an index into mDataList's items to pick
				// the book to open.
				StoreBookItemInfo bookItemInfo = mDataList.getBookItems().get(position);
				ActivityJumpControl.getInstance(mActivity).gotoBookInfoDetail(bookItemInfo.getBookID(), bookItemInfo.getBookName());
			}
		});
	}
	
	
	XListView mListView;
	ImageView imageViewBack;
	TextView textViewTitle;
	BookStoreBookListAdapter mAdapter;
	/**
	 * Must run after initView, because it writes to textViewTitle and the task toggles the views
	 * found there.
	 */
	private void initData() {
		textViewTitle.setText(bookListType.getName());
		new BookStoreListTask().execute(bookListType);
	}

	//-------------------------------------监听---------------------------------
	// 刷新数据
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Refresh is stopped for every message; only what 0 replaces the list, any other value
			// leaves the old list on screen.
			super.handleMessage(msg);
			mListView.stopRefresh();
			switch (msg.what) {
			case 0:	
				mDataList = (StoreCommonBookList) msg.obj;
				mAdapter.setList(mDataList);
				break;
			default:
				break;
			}
			
			onLoad();
		}
	};

	@Override
	public void onRefresh() {
		// Load-more is turned off while a refresh runs so the two cannot overlap; onLoad turns it
		// back on.
		mListView.setPullLoadEnable(false);
		new Thread(){
			@Override
			public void run() {
				try {
					// The refresh thread waits 5000 ms before requesting page 1.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SimpleResult result = AppContext.getInstance().bookStoreManager
						.getStoreCommonBookList(bookListType, 1, PAGE_SIZE);
				if (result.isSuc()) {
					// mDataList and the adapter both take the new list on the main thread.
					Message msg = new Message();
					msg.obj = result.getObjectContent();
					msg.what = 0;
					mRefreshHandler.sendMessage(msg);
				}else {
					// A failed request posts what 1, which only resets the list state through
					// onLoad.
					mRefreshHandler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();
	}
	
	// 加载更多
	private Handler mLoadMoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The new page's items are appended to mDataList, and its page number is taken
				// over, so the next load-more asks for the page after it.
				StoreCommonBookList scblAppend = (StoreCommonBookList) msg.obj;
				mDataList.getBookItems().addAll(scblAppend.getBookItems());
				mDataList.setCurrPage(scblAppend.getCurrentPage());
				mAdapter.setList(mDataList);
				// Example: a response with current page 3 of 3 removes the footer, so no further
				// load-more is offered.
				if (scblAppend.getCurrentPage() >= scblAppend.getPageCount()) {
					mListView.removeFooter(true);
				}
				break;
			case 1:
				// what 1 covers both no further pages and a failed request; in both cases the
				// footer is removed.
				mListView.removeFooter(true);
				break;
			default:
				break;
			}
			
			onLoad();
		}
	};

	@Override
	public void onLoadMore() {
		final StoreCommonBookList scbl = mDataList;
		// Nothing loaded yet or the last page already shown: no request is made and the footer is
		// removed through the handler.
		if (scbl == null || scbl.getCurrentPage() >= scbl.getPageCount()) {
			mLoadMoreHandler.sendEmptyMessage(1);
		}else {
			mListView.setPullRefreshEnable(false);
			// Worked out on the main thread before the thread starts, e.g. current page 2 of 5
			// requests page 3.
			final int nextPageIndex = scbl.getCurrentPage() + 1;
			new Thread(){
				@Override
				public void run() {
					SimpleResult result = AppContext.getInstance().bookStoreManager.getStoreCommonBookList(bookListType, nextPageIndex, PAGE_SIZE);
					if (result.isSuc()) {
						StoreCommonBookList scblAppend = (StoreCommonBookList)result.getObjectContent();
						Message msg = new Message();
						msg.obj = scblAppend;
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
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Date date = new Date();
		// Formats the current time as year-month-day hour:minute; if formatting throws, a fixed
		// text is shown instead.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		try {
			mListView.setRefreshTime(df.format(date));
		} catch (Exception e) {
			mListView.setRefreshTime("刚刚");
		}
		// Re-enables both pull actions, undoing the disabling done when a refresh or load-more
		// started.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	
	@Override
	public String getFragmentTag() {
		// Returns null; no tag is supplied for this fragment.
		return null;
	}

	/** 读榜单数据 */
	public class BookStoreListTask extends
			AsyncTask<StoreBookListType, String, SimpleResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list and the failure view and shows the loading view until onPostExecute
			// decides which to reveal.
			mListView.setVisibility(View.GONE);
			listLoading.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
		}

		@Override
		protected SimpleResult doInBackground(StoreBookListType... params) {
			// Only the first parameter is used; the request is always for page 1.
			StoreBookListType type = params[0];
			return AppContext.getInstance().bookStoreManager
						.getStoreCommonBookList(type, 1, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			if (result.isSuc()) {
				StoreCommonBookList scbl = (StoreCommonBookList) result
						.getObjectContent();
				// Stored as mDataList so that item clicks and load-more work on the list now on
				// screen.
				mDataList = scbl;
				mAdapter.setList(scbl);
				mListView.setAdapter(mAdapter);
				mListView.setVisibility(View.VISIBLE);
				listLoading.setVisibility(View.GONE);
			} else {
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
				// On failure the loading view is replaced by the failure view and the result's
				// message is shown.
				CommonUtil.notify(mActivity, result.getMsg());
			}
		}
	}
}
