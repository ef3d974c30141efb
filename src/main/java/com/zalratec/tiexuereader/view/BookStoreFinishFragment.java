/*
 * Shows the store's book lists for three categories in a paging list view, with a loading view and
 * a failure view that retries when tapped. Each category's list is cached in listData under its
 * PAGE_FINISH_* code. The first show() loads the current category through BookStoreFinishTask, and
 * choosing a category either redraws its cached list or starts the same page-1 task. Load-more
 * fetches the next page on a plain thread and hands it to mLoadMoreHandler to append. Each
 * successful result is tagged with the category it belongs to, so the views change only while that
 * category is still selected.
 */
package com.zalratec.tiexuereader.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zalratec.tiexuereader.AppConfig;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreFinishBookListAdapter;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.widget.XListView;

import java.util.Hashtable;

public class BookStoreFinishFragment extends BaseFragment implements
		XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * These codes are also the keys of listData, so each category keeps its own list and page
	 * counter.
	 */
	private static final int PAGE_FINISH_PREFERENCE = 20;
	private static final int PAGE_FINISH_FREE = 21;
	private static final int PAGE_FINISH_ALL = 22;

	private XListView mListView;
	private RadioGroup mBookStoreFinish_Group = null;
	LinearLayout listLoading;
	LinearLayout loadFaillayout;

	BookStoreFinishBookListAdapter mAdapter;
	/**
	 * The selected category, starting as the layout's checked button (全部). It holds one of the
	 * PAGE_FINISH_* codes, which are also passed straight to StoreBookListType.valueOf when
	 * requesting a list.
	 */
	private int currentType = PAGE_FINISH_ALL;
	/**
	 * Holds the last loaded list per category code, and mLoadMoreHandler appends pages to it in
	 * place. A key appears only after a successful page-1 load from the task or onRefresh, and
	 * updateData tests for that key to choose between redrawing and fetching.
	 */
	private Hashtable<Integer, StoreCommonBookList> listData = new Hashtable<Integer, StoreCommonBookList>();

	public BookStoreFinishFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.ui_bookstore_finish, container,
				false);
		initView(view);
		CommonUtil.logD("BookStoreFinishFragment onCreateView");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonUtil.logD("BookStoreFinishFragment onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.logD("BookShelfFragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView(View view) {
		listLoading = (LinearLayout) view.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
		// 分类标题
		mBookStoreFinish_Group = (RadioGroup) view
				.findViewById(R.id.bookstore_finish_title_radiogroup);
		mListView = (XListView) view.findViewById(R.id.xlistview_bookstore_finish);

		// Only the load-more footer is enabled here; pull-to-refresh is switched off.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

		mBookStoreFinish_Group.setOnCheckedChangeListener(this);

		mAdapter = new BookStoreFinishBookListAdapter(mActivity, mListView);
		mListView.setAdapter(mAdapter);
		// Tapping the failure view retries page 1 of whatever category is current. This is also
		// the only way here to reload a category whose cached list came back empty.
		loadFaillayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载失败
				initData();
			}
		});
		applyScrollListener();
	}

	/**
	 * PauseOnScrollListener pauses imageLoader while the list scrolls (pauseOnScroll) or flings
	 * (pauseOnFling); the loader and both flags come from BaseFragment.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	private void initData() {
		// 初始化列表数据
		new BookStoreFinishTask(currentType).execute(1);
	}

	/**
	 * This handler is built with the no-argument constructor, so messages run on the Looper of the
	 * thread that created the fragment rather than on the worker thread in onRefresh.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// stopRefresh and onLoad run for success and failure alike, so the list's spinners
			// close either way.
			mListView.stopRefresh();
			switch (msg.what) {
			case 0:
				// arg1 is currentType as it was read when the request finished. It is compared
				// again because the user may switch categories before the message is handled.
				int cType = msg.arg1;
				// 刷新数据
				if (cType == currentType)
					mAdapter.setList(listData.get(currentType));
				break;

			default:
				break;
			}
			onLoad();
		}

	};

	@Override
	public void onRefresh() {
		new Thread() {
			@Override
			public void run() {
				mListView.setPullLoadEnable(false);
				SimpleResult result = AppContext.getInstance().bookStoreManager
						.getStoreCommonBookList(
								ReaderEnum.StoreBookListType.valueOf(currentType), 1, AppConfig.LIST_PAGE_SIZE);
				// On success the cached list is replaced whole rather than appended, so later
				// load-more continues from the counter of the freshly fetched first page.
				if (result.isSuc()) {
					listData.put(currentType, (StoreCommonBookList) result
							.getObjectContent());
					Message msg = new Message();
					msg.arg1 = currentType;// 用作标识
					msg.what = 0;// msg.what:0表示加载成功---1表示加载失败
					mRefreshHandler.sendMessage(msg);
				} else {
					mRefreshHandler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();

	}

	/**
	 * Appends a fetched page to the cached list of the category in arg1 and advances that list's
	 * page counter by one. The page number inside the response is not read.
	 */
	private Handler mLoadMoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int cType = msg.arg1;
				StoreCommonBookList appendList = (StoreCommonBookList) msg.obj;
				listData.get(cType).getBookItems()
						.addAll(appendList.getBookItems());
				// Example: with currentPage 2 of pageCount 5, onLoadMore asked for page 3, and
				// after the append the counter becomes 3. Once it reaches 5, onLoadMore stops
				// fetching.
				listData.get(cType)
						.setCurrPage(listData.get(cType).getCurrentPage() + 1);
				if (cType == currentType)
					mAdapter.setList(listData.get(cType));
				break;

			default:
				break;
			}
			// onLoad runs for every message, including the empty failure and no-more-data
			// messages, so the footer is always closed and re-enabled.
			onLoad();
		};
	};

	@Override
	public void onLoadMore() {
		// 加载下一页
		// The category is taken now, so a switch while the page loads still files it under the
		// list it continues.
		final int cType = currentType;
		final StoreCommonBookList scbl = listData.get(cType);
		// A fetch happens only when the category has a cached list and pages remain. A category
		// that was never loaded, or is on its last page, takes the else branch.
		if (scbl != null && scbl.getCurrentPage() < scbl.getPageCount()) {
			new Thread() {
				@Override
				public void run() {
					int nextPage = scbl.getCurrentPage() + 1;
					SimpleResult result = AppContext.getInstance().bookStoreManager
							.getStoreCommonBookList(
									ReaderEnum.StoreBookListType.valueOf(cType),
									nextPage, AppConfig.LIST_PAGE_SIZE);
					if (result.isSuc()) {
						Message msg = new Message();
						msg.obj = result.getObjectContent();
						msg.arg1 = cType;// 用作标识
						msg.what = 0;// 0:表示加载成功---1表示加载失败
						mLoadMoreHandler.sendMessage(msg);
					} else {
						CommonUtil.notify(mActivity, result.getMsg());
						mLoadMoreHandler.sendEmptyMessage(1);
					}
					super.run();
				}
			}.start();
		} else {
			// 没有更多数据
			Message msg = new Message();
			msg.arg1 = currentType;// 用作标识
			msg.what = 1;// 0:表示加载成功---1表示加载失败
			// An empty message 1 falls to the handler's default branch, which only calls onLoad to
			// close the footer.
			mLoadMoreHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * Turning pull-to-load back on undoes the setPullLoadEnable(false) done in onRefresh.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
		mListView.setPullLoadEnable(true);
	}

	/**
	 * Loads one page of the category fixed at construction; execute takes the page number, and
	 * both callers here pass 1.
	 */
	public class BookStoreFinishTask extends
			AsyncTask<Integer, String, SimpleResult> {
		private int bookListType;

		public BookStoreFinishTask(int bookListType) {
			this.bookListType = bookListType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner replaces the list before the request, whichever view was showing.
			mListView.setVisibility(View.GONE);
			listLoading.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
		}

		@Override
		protected SimpleResult doInBackground(Integer... params) {
			int cIndex = params[0];
			return AppContext
					.getInstance()
					.bookStoreManager
					.getStoreCommonBookList(
							ReaderEnum.StoreBookListType.valueOf(bookListType), cIndex, AppConfig.LIST_PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);

			if (result.isSuc()) {
				StoreCommonBookList scbl = (StoreCommonBookList) result
						.getObjectContent();
				// Stored under the type captured when the task was created, not currentType, so a
				// category switch during loading still files the result under the key that was
				// requested. It is shown only while that category is still selected.
				listData.put(bookListType, scbl);
				if (bookListType == currentType) {
					mAdapter.setList(scbl);
					mListView.setAdapter(mAdapter);
					mListView.setVisibility(View.VISIBLE);
					listLoading.setVisibility(View.GONE);
				}
			} else if (bookListType == currentType) {
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
				CommonUtil.notify(mActivity, result.getMsg());
			}

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 根据选取的分类切换
		switch (checkedId) {
		case R.id.bookstore_finish_all_button:
			currentType = PAGE_FINISH_ALL;
			break;
		case R.id.bookstore_finish_preferential_button:
			currentType = PAGE_FINISH_PREFERENCE;
			break;
		case R.id.bookstore_finish_free_button:
			currentType = PAGE_FINISH_FREE;
			break;
		// Any id other than the three buttons falls back to the preference category.
		default:
			currentType = PAGE_FINISH_PREFERENCE;
			break;
		}
		updateData();
	}

	/**
	 * A cached list with items is redrawn at once. A cached but empty list shows the failure view,
	 * whose click refetches. An uncached category starts the page-1 task.
	 */
	private void updateData() {
		if (listData.containsKey(currentType)) {
			StoreCommonBookList scbl = listData.get(currentType);
			if (scbl != null && scbl.getCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.GONE);
				mAdapter.setList(scbl);
				mListView.setAdapter(mAdapter);
			} else {
				mListView.setVisibility(View.GONE);
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
			}
		} else {
			new BookStoreFinishTask(currentType).execute(1);
		}
	}

	@Override
	public void show() {
		// isShown from BaseFragment makes only the first call load data; later calls change
		// nothing.
		if (!isShown) {
			initData();
			isShown = true;
		}
	}

	@Override
	public String getFragmentTag() {
		return "BookStoreFinishFragment";
	}
}
