/*
 * Lets the user choose chapters of one book and download them in bulk, paying first when the
 * selection has a price. GetInitChapterTask loads the catalog into the adapter's groupItems. The
 * adapter's notifyDataSetChanged override then rebuilds selectedItems and switches the bottom bar
 * between three states: a prompt to select, free download, and pay. A tap on that bar runs
 * startDownload, which either downloads directly with DownloadTask or first runs SubscribeTask for
 * the purchase. The switch button hands the current selection to the app-wide DownloadManager and
 * closes the screen. onDestroy cancels whichever of the three tasks is still running.
 */
package com.zalratec.tiexuereader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.DownloadManager;
import com.zalratec.tiexuereader.business.GetAndPayChapterManager;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.dialog.CommonProgressDialog;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.ChapterGroup;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Covers the deprecated setBackgroundDrawable, getDrawable and getColor calls used when the bottom
 * bar is restyled.
 */
@SuppressWarnings("deprecation")
public class DownloadBookActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read from the "bookId" intent extra, with 0 when it is absent; used for the catalog load,
	 * the batch subscription and the background download task.
	 */
	int bookId;
	String bookName;

	ImageView profile_header_back;
	Button profile_header_right;
	TextView profile_header_title;

	ExpandableListView chapter_choose_list;

	LinearLayout chapter_pay_loading;

	Button chapter_pay_choose_bottom_download_switchbg;

	RelativeLayout chapter_pay_choose_bottom_price_info;
	ImageView chapter_pay_choose_bottom_price_info_line;
	TextView chapter_pay_choose_bottom_price_info_discount;
	TextView chapter_pay_choose_bottom_price_info_text;
	TextView chapter_pay_choose_bottom_price_info_original;

	RelativeLayout chapter_pay_choose_bottom;
	TextView chapter_pay_choose_bottom_text;

	RelativeLayout chapter_pay_choose_bottom_download;
	LinearLayout chapter_pay_choose_bottom_download_progress_view;

	RelativeLayout chapter_pay_empyt_layout;

	/**
	 * Task references are kept so the switch button and onDestroy can cancel a task that is still
	 * running.
	 */
	DownloadTask downloadTask;
	SubscribeTask subscribeTask;
	GetInitChapterTask initTask;

	/**
	 * Holds both the grouped catalog (groupItems) and the flat list of checked chapters
	 * (selectedItems) that every click handler and task reads.
	 */
	DownloadChapterAdapter mAdapter;

	private Button retryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chapter_pay_choose);
		initView();
		initData();
	}

	// ==============InitData，InitView
	private void initData() {
		// Each call, including the one from the retry button, builds a fresh adapter, so earlier
		// groups and selections are dropped before the catalog is loaded again.
		mAdapter = new DownloadChapterAdapter(this);
		chapter_choose_list.setAdapter(mAdapter);

		Intent intent = getIntent();
		bookId = intent.getIntExtra("bookId", 0);
		bookName = intent.getStringExtra("bookName");

		profile_header_back.setOnClickListener(this);
		chapter_pay_choose_bottom_download_switchbg.setOnClickListener(this);
		chapter_pay_choose_bottom_price_info.setOnClickListener(this);

		profile_header_title.setText("批量下载");
		profile_header_right.setOnClickListener(this);

		// Cancels a catalog load still in progress before a new one is created, so two loads never
		// fill the same adapter.
		if (initTask != null) {
			if (initTask.getStatus() == Status.RUNNING) {
				initTask.cancel(true);
				initTask = null;
			}
		}
		initTask = new GetInitChapterTask(bookId);

		// The argument is ignored; doInBackground only uses the bookId given to the constructor.
		initTask.execute(1);
	}

	private void initView() {
		profile_header_back = (ImageView) this
				.findViewById(R.id.profile_header_back);
		profile_header_right = (Button) this
				.findViewById(R.id.profile_header_right);
		profile_header_title = (TextView) this
				.findViewById(R.id.profile_header_title);

		chapter_pay_choose_bottom = (RelativeLayout) this
				.findViewById(R.id.chapter_pay_choose_bottom);
		chapter_pay_choose_bottom_text = (TextView) this
				.findViewById(R.id.chapter_pay_choose_bottom_text);
		chapter_choose_list = (ExpandableListView) this
				.findViewById(R.id.chapter_choose_list);

		chapter_pay_loading = (LinearLayout) this
				.findViewById(R.id.chapter_pay_loading);
		chapter_pay_empyt_layout = (RelativeLayout) this
				.findViewById(R.id.chapter_pay_empyt_layout);

		// chapter_pay_choose_bottom_price
		chapter_pay_choose_bottom_download = (RelativeLayout) this
				.findViewById(R.id.chapter_pay_choose_bottom_download);
		chapter_pay_choose_bottom_download_progress_view = (LinearLayout) this
				.findViewById(R.id.chapter_pay_choose_bottom_download_progress_view);
		chapter_pay_choose_bottom_download_switchbg = (Button) this
				.findViewById(R.id.chapter_pay_choose_bottom_download_switchbg);

		chapter_pay_choose_bottom_price_info = (RelativeLayout) this
				.findViewById(R.id.chapter_pay_choose_bottom_price_info);
		chapter_pay_choose_bottom_price_info_line = (ImageView) this
				.findViewById(R.id.chapter_pay_choose_bottom_price_info_line);
		chapter_pay_choose_bottom_price_info_discount = (TextView) this
				.findViewById(R.id.chapter_pay_choose_bottom_price_info_discount);
		chapter_pay_choose_bottom_price_info_original = (TextView) this
				.findViewById(R.id.chapter_pay_choose_bottom_price_info_original);
		chapter_pay_choose_bottom_price_info_text = (TextView) this
				.findViewById(R.id.chapter_pay_choose_bottom_price_info_text);
		// Retry reruns the whole of initData: new adapter, listeners and catalog load.
		retryButton = (Button) this.findViewById(R.id.error_retry_btn);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
	}

	// ==============点击事件等
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// This case is reached only while the adapter has attached the listener, which happens
		// when the selection is free. The price-info bar's listener is attached once in initData.
		case R.id.chapter_pay_choose_bottom:
			startDownload();
			break;
		case R.id.chapter_pay_choose_bottom_price_info:
			startDownload();
			break;
		// A running foreground download is cancelled, and the current selection is passed to
		// DownloadManager to continue after this screen closes. If getNewDownloadTask returns
		// null, nothing is queued, but the screen still closes.
		case R.id.chapter_pay_choose_bottom_download_switchbg:// 点击之后转到后台下载
			if (downloadTask != null) {
				if (downloadTask.getStatus() == Status.RUNNING) {// 正在下载
					downloadTask.cancel(true);
				}
			}
			DownloadManager.DownloadTask task = DownloadManager.DownloadTask
					.getNewDownloadTask(bookId, mAdapter.selectedItems);
			if (task != null) {
				AppContext.getInstance().downloadManager
						.addDownloadTask(task);
			}
			finish();
			break;
		case R.id.profile_header_back:
			finish();
			break;
		// The header label is set by notifyDataSetChanged: it reads "全选" unless every chapter is
		// checked. A tap therefore checks everything from that state and unchecks everything
		// otherwise, and the refresh then flips the label.
		case R.id.profile_header_right:
			// 全选
			if (profile_header_right.getText().toString().equalsIgnoreCase("全选")) {
				GetAndPayChapterManager.setChecked(mAdapter.groupItems, true);
			} else {
				GetAndPayChapterManager.setChecked(mAdapter.groupItems, false);
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Sums the price of the current selection. A selection totalling 0 or less downloads at once
	 * with no login check. A paid selection needs a logged-in user: without one, this screen sends
	 * the user to login and closes. With one, the subscription runs first and starts the download
	 * when it succeeds.
	 */
	private void startDownload() {
		int price = GetAndPayChapterManager
				.gatherCheckedPrice(mAdapter.selectedItems);
		// 开始下载
		if (price > 0) {
			if (AppContext.user == null) {
				ActivityJumpControl.getInstance(this).gotoLogin();
				finish();
			} else {// 支付之后去下载
				subscribeTask = new SubscribeTask();
				subscribeTask.execute(1);
			}
		} else {
			downloadTask = new DownloadTask();
			downloadTask.execute(1);
		}
	}

	// ==============下载，支付：DownloadTask，SubscribeTask
	private class DownloadTask extends AsyncTask<Integer, Integer, SimpleResult> {
		// The selection as it stood at the start, so a tap on a row or the closing screen does not
		// touch the list the background thread works through.
		List<BookChapter> chapters;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chapters = new ArrayList<BookChapter>(mAdapter.selectedItems);
			// While the download runs, only the progress view is visible in the bottom area; the
			// price and action bars are hidden so they cannot be tapped again.
			chapter_pay_choose_bottom_price_info.setVisibility(View.GONE);
			chapter_pay_choose_bottom_download.setVisibility(View.VISIBLE);

			chapter_pay_choose_bottom.setVisibility(View.GONE);
		}

		@Override
		protected SimpleResult doInBackground(Integer... params) {
			try {
				// Chapters are fetched one at a time. Cancellation is checked before each chapter,
				// so a cancel issued during a download takes effect when the next chapter is about
				// to start. Any exception stops the loop and reports failure.
				for (BookChapter bookChapter : chapters) {// 顺序下载
					if (isCancelled()) {
						return new SimpleResult(SimpleResult.OP_CANCELED);
					}

					ChapterContentDao.downloadAndSaveChapterContent(
							bookChapter.bookId, bookChapter.chapterId);
				}
			} catch (Exception e) {
				return new SimpleResult(SimpleResult.OP_FAILED);
			}
			// Runs only when every chapter in the list has been fetched without an exception.
			GetAndPayChapterManager.refreshChapter(chapters);
			return new SimpleResult(SimpleResult.OP_SUCCESS);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			// The progress view is hidden whatever the outcome.
			chapter_pay_choose_bottom_download.setVisibility(View.GONE);

			if (result.isSuc()) {// 已经下载完成
				chapter_pay_choose_bottom_price_info.setVisibility(View.GONE);
				chapter_pay_choose_bottom.setVisibility(View.GONE);

				mAdapter.notifyDataSetChanged();

				CommonUtil.notify(DownloadBookActivity.this, "下载完成");
			} else {
				mAdapter.notifyDataSetChanged();// 恢复底部栏，以便重试
				if (!isCancelled()) {// 下载失败
					CommonUtil.notify(DownloadBookActivity.this, "下载失败");
				}
			}

		}

	}

	/**
	 * Shows a blocking progress dialog, buys the chapters in the selection that still need buying,
	 * and starts DownloadTask when the purchase result is accepted.
	 */
	private class SubscribeTask extends
			AsyncTask<Integer, Integer, SimpleResult> {
		CommonProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CommonProgressDialog(DownloadBookActivity.this);
			dialog.show();
		}

		@Override
		protected SimpleResult doInBackground(Integer... params) {

			// Reads mAdapter.selectedItems from the background thread, while the dialog covers the
			// screen.
			List<BookChapter> chapterListNeedBuy = GetAndPayChapterManager
					.gatherNeedSubscribeChapters(mAdapter.selectedItems);
			// The value returned when subscribeBatch throws. The exception is only printed, so its
			// code decides the outcome in onPostExecute.
			SimpleResult sr = new SimpleResult(2);
			try {
				sr = AppContext.getApiClient().subscribeBatch(bookId,
						chapterListNeedBuy);
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sr;
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed before either branch, so it never stays up after the result
			// arrives.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}

			// Besides a successful result, result codes 21, 22 and 24 also go on to the download.
			// Any other code shows the insufficient-balance message.
			if ((result.isSuc() || result.getResultCode() == 21
					|| result.getResultCode() == 22 || result.getResultCode() == 24)) {// 支付成功
				downloadTask = new DownloadTask();
				downloadTask.execute(1);
			} else {
				CommonUtil.notify(DownloadBookActivity.this, "订阅失败,请确保余额足够");
			}
		}

	}

	// /=============Adapter，ViewHolder
	public class DownloadChapterAdapter extends BaseExpandableListAdapter {

		LayoutInflater mInflater;
		DownloadBookActivity myActivity;
		List<ChapterGroup> groupItems;
		List<BookChapter> selectedItems;

		public DownloadChapterAdapter(DownloadBookActivity activity) {
			myActivity = activity;
			mInflater = LayoutInflater.from(activity);
			groupItems = new ArrayList<ChapterGroup>();
			selectedItems = new ArrayList<BookChapter>();

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupItems.get(groupPosition).chapterList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, and hasStableIds returns true; this holds only while the catalog
			// order does not change under the list.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolderItem holder = null;
			if (convertView == null) {
				holder = new ViewHolderItem();
				convertView = mInflater.inflate(R.layout.chapter_pay_choose_child, null);

				holder.chapter_pay_child_fileExist = (TextView) convertView
						.findViewById(R.id.chapter_pay_child_fileExist);

				holder.chbChild = (CheckBox) convertView
						.findViewById(R.id.chbChild);
				holder.tvChild_chaptername = (TextView) convertView
						.findViewById(R.id.tvChild_chaptername);
				holder.tvChild_price = (TextView) convertView
						.findViewById(R.id.tvChild_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderItem) convertView.getTag();
			}
			final ChapterGroup group = (ChapterGroup) getGroup(groupPosition);
			final BookChapter chapter = group.chapterList.get(childPosition);

			holder.tvChild_chaptername.setText(chapter.chapterName);
			// Label example: a chapter with isVip 1, price 20 and isBuy 1 shows "20铁血币(已订阅)". Any
			// non-VIP chapter, or one priced 0 or less, shows "免费".
			String priceString = "免费";
			if (chapter.isVip == 1 && chapter.price > 0) {
				priceString = chapter.price + "铁血币";
				if (chapter.isBuy == 1) {
					priceString += "(已订阅)";
				}
			}
			holder.tvChild_price.setText(priceString);
			// Downloaded chapters hide the checkbox and drop the click listener a reused row may
			// carry, so they cannot be selected again. Only undownloaded rows get a click
			// listener and a checked state.
			if (chapter.downloadStatus == 1) {// 存在
				holder.chbChild.setVisibility(View.GONE);
				holder.chapter_pay_child_fileExist.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(null);
			} else {
				holder.chbChild.setVisibility(View.VISIBLE);
				holder.chapter_pay_child_fileExist.setVisibility(View.GONE);

				convertView.setOnClickListener(new OnChildClick(group, chapter));
				holder.chbChild.setChecked(chapter.checked);
			}
			return convertView;
		}

		/**
		 * Captures the target state when the row is bound. Every refresh rebinds the row with a
		 * new listener, so the captured value always matches the chapter's current checked flag.
		 */
		private class OnChildClick implements View.OnClickListener {
			ChapterGroup chapterGroup;
			BookChapter bookChapter;
			boolean checked;

			public OnChildClick(ChapterGroup chapterGroup, BookChapter bookChapter) {
				this.chapterGroup = chapterGroup;
				this.bookChapter = bookChapter;
				// Example: for a chapter bound while unchecked, checked is true, so the next tap
				// asks the manager to check it.
				this.checked = !bookChapter.checked;
			}

			@Override
			public void onClick(View v) {
				// The manager updates the chapter and its group. The refresh then recomputes the
				// selection and the bottom bar.
				GetAndPayChapterManager.CheckAndResetDataForChild(chapterGroup,
						bookChapter, checked);
				notifyDataSetChanged();
			}

		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return groupItems.get(groupPosition).chapterList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final ChapterGroup group = (ChapterGroup) getGroup(groupPosition);
			ViewHolderGroup holder = null;
			if (convertView == null) {
				holder = new ViewHolderGroup();
				convertView = mInflater
						.inflate(R.layout.chapter_pay_choose_group, null);
				holder.chapter_pay_group_exist = (TextView) convertView
						.findViewById(R.id.chapter_pay_group_exist);
				holder.chbGroup = (CheckBox) convertView
						.findViewById(R.id.chbGroup);
				holder.tvGroup = (TextView) convertView
						.findViewById(R.id.tvGroup);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGroup) convertView.getTag();
			}
			holder.tvGroup.setText(group.getDesc());

			// A fully downloaded group hides its checkbox with INVISIBLE, which keeps its space,
			// whereas a downloaded child uses GONE.
			if (GetAndPayChapterManager.isAllDownload(group)) {// 某组全都存在了
				holder.chbGroup.setVisibility(View.INVISIBLE);
				holder.chapter_pay_group_exist.setVisibility(View.VISIBLE);
			} else {
				holder.chbGroup.setVisibility(View.VISIBLE);
				holder.chapter_pay_group_exist.setVisibility(View.INVISIBLE);

				holder.chbGroup.setChecked(group.checked);
				// The listener sits on the checkbox itself, not on the row. As with children, a
				// new listener is attached on each bind, carrying the inverse of the group's state
				// at that moment.
				holder.chbGroup.setOnClickListener(new OnGroupClick(group));
			}

			return convertView;
		}

		private class OnGroupClick implements View.OnClickListener {
			ChapterGroup group;
			boolean checked;

			public OnGroupClick(ChapterGroup group) {
				this.group = group;
				this.checked = !group.checked;
			}

			@Override
			public void onClick(View v) {
				// Delegates the group's new state to the manager, which also resets its chapters.
				// The refresh below then redraws every row.
				GetAndPayChapterManager.CheckAndResetDataForGroup(group,
						checked);
				// 重置其他的
				notifyDataSetChanged();
			}
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolderGroup {
			public TextView chapter_pay_group_exist;
			public CheckBox chbGroup;
			public TextView tvGroup;
		}

		class ViewHolderItem {

			public CheckBox chbChild;
			public TextView chapter_pay_child_fileExist;
			public TextView tvChild_chaptername;
			public TextView tvChild_price;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Every change to the checked flags comes through here. It sets the header label, refills
		 * selectedItems from groupItems, and chooses one of three bottom-bar states from the
		 * selection's total price.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			if (myActivity instanceof DownloadBookActivity) {
				// 若全选：控制整个listView,大标题和小标题
				if (GetAndPayChapterManager.isAllChecked(groupItems)) {
					myActivity.profile_header_right.setText("取消");
				} else {
					myActivity.profile_header_right.setText("全选");
				}

				// selectedItems is refilled before the price is summed, so startDownload and both
				// tasks always see the selection as last drawn.
				GetAndPayChapterManager.gatherChecked(groupItems, selectedItems);
				if (selectedItems != null && selectedItems.size() != 0) {// 有选中的

					int price = GetAndPayChapterManager
							.gatherCheckedPrice(selectedItems);
					myActivity.chapter_pay_choose_bottom_download
							.setVisibility(View.GONE);

					// A positive total shows the pay bar with the amount, for example "只需支付30铁血币"
					// for 30. A total of 0 or less shows the green free-download bar and attaches
					// this activity as its click handler.
					if (price > 0) {
						myActivity.chapter_pay_choose_bottom_price_info
								.setVisibility(View.VISIBLE);
						myActivity.chapter_pay_choose_bottom_price_info_line
								.setVisibility(View.VISIBLE);
						myActivity.chapter_pay_choose_bottom
								.setVisibility(View.GONE);

						myActivity.chapter_pay_choose_bottom_price_info_discount
								.setText("只需支付" + price + "铁血币");

					} else {
						myActivity.chapter_pay_choose_bottom_price_info
								.setVisibility(View.GONE);
						myActivity.chapter_pay_choose_bottom
								.setVisibility(View.VISIBLE);
						myActivity.chapter_pay_choose_bottom
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.new_button));
						myActivity.chapter_pay_choose_bottom_text
								.setText("免费下载");
						myActivity.chapter_pay_choose_bottom
								.setOnClickListener(DownloadBookActivity.this);
					}
				} else {// 若没有选择任何章节:隐藏价格信息和下载完毕，显示请先选择章节
					myActivity.chapter_pay_choose_bottom_price_info
							.setVisibility(View.GONE);
					myActivity.chapter_pay_choose_bottom_download
							.setVisibility(View.GONE);

					myActivity.chapter_pay_choose_bottom
							.setVisibility(View.VISIBLE);
					myActivity.chapter_pay_choose_bottom_text
							.setText("请选择下载章节");
					myActivity.chapter_pay_choose_bottom
							.setBackgroundDrawable(null);
					myActivity.chapter_pay_choose_bottom
							.setBackgroundColor(getResources().getColor(
									R.color.gray));
					// Removing the listener makes the greyed prompt bar inert until something is
					// selected.
					myActivity.chapter_pay_choose_bottom.setOnClickListener(null);
				}
			}
		}
	}

	// ===========GetInitChapterTask
	public class GetInitChapterTask extends
			AsyncTask<Integer, Integer, BookCatalog> {
		/**
		 * Captured at construction, so the load uses the book id the activity had when the task
		 * was created.
		 */
		int bookId;

		public GetInitChapterTask(int bookId) {
			this.bookId = bookId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the loading view stays visible while the catalog is fetched; the list, the
			// empty layout and every bottom bar are hidden.
			chapter_pay_choose_bottom.setVisibility(View.GONE);
			chapter_choose_list.setVisibility(View.GONE);
			chapter_pay_loading.setVisibility(View.VISIBLE);
			chapter_pay_empyt_layout.setVisibility(View.GONE);

			chapter_pay_choose_bottom_download.setVisibility(View.GONE);
			chapter_pay_choose_bottom_price_info.setVisibility(View.GONE);
		}

		@Override
		protected BookCatalog doInBackground(Integer... params) {
			return GetAndPayChapterManager
					.getCatalog(bookId);
		}

		@Override
		protected void onPostExecute(BookCatalog result) {
			super.onPostExecute(result);
			// A null catalog switches to the empty layout and leaves the list hidden.
			if (result == null) {
				chapter_pay_loading.setVisibility(View.GONE);
				chapter_pay_empyt_layout.setVisibility(View.VISIBLE);
			} else {
				chapter_pay_loading.setVisibility(View.GONE);
				chapter_choose_list.setVisibility(View.VISIBLE);
				// Fills groupItems from the catalog. The refresh that follows sets up the header
				// and the bottom bar for the initial selection.
				GetAndPayChapterManager.dealBookCatalogForDownload(result,
						mAdapter.groupItems);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is dropped before running tasks are cancelled. Each task reference is also
		// cleared, whether or not it was running.
		mAdapter = null;

		if (downloadTask != null) {
			if (downloadTask.getStatus() == Status.RUNNING) {
				downloadTask.cancel(true);
			}
			downloadTask = null;
		}
		if (subscribeTask != null) {
			if (subscribeTask.getStatus() == Status.RUNNING) {
				subscribeTask.cancel(true);
			}
			subscribeTask = null;
		}
		if (initTask != null) {
			if (initTask.getStatus() == Status.RUNNING) {
				initTask.cancel(true);
			}
			initTask = null;
		}
	}

}
