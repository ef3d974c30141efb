/*
 * Shows the book store home page, built once from data loaded in the background. show() starts a
 * BookStoreHomeTask, which fetches a list of StoreColligateBook sections through AppContext's
 * bookStoreManager. On success the list is stored in mDataList and loadBookStoreHome turns it into
 * views. Section 0 becomes a header with up to three covers, and sections 1 to 8 each become a
 * titled block of up to five books. The loading and failure layouts switch around the task, and
 * tapping the failure layout runs the task again. Every book or "more" tap goes through
 * ActivityJumpControl, either to book details or to a book list. initView, called from
 * onCreateView, must finish before any task runs, because the task's callbacks use the layouts it
 * looks up.
 */
package com.zalratec.tiexuereader.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreColligateBook;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.mix.ImageGeneralMix;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;

import java.util.List;

/**
 * 书城首页
 * 
 */
public class BookStoreHomeFragment extends BaseFragment {
	/**
	 * Visible only while a BookStoreHomeTask is running.
	 */
	LinearLayout listLoading;
	/**
	 * Shown after a failed load. It also works as the retry button.
	 */
	LinearLayout loadFaillayout;
	/**
	 * Receives the header, the separators and the section blocks that loadBookStoreHome appends.
	 */
	LinearLayout contentLayout;

	ScrollView mScrollView;
	// 初始化图片加载类
	private ImageLoadingListener animateFirstListener = new ImageGeneralMix.AnimateFirstDisplayListener();
	/**
	 * Sections from the last successful load. Index 0 feeds the header, and indexes 1 to 8 feed
	 * the listed blocks.
	 */
	List<StoreColligateBook> mDataList;
	LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_bookstore_home, container,
				false);
		initView(view);
		CommonUtil.logD("BookStoreHomeFragment onCreateView");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonUtil.logD("BookStoreHomeFragment onStart");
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

	/**
	 * Sets mActivity, the cached layouts, the inflater and the image options. Both the task
	 * callbacks and the book click handlers depend on these.
	 */
	private void initView(View view) {
		mActivity = getActivity();
		listLoading = (LinearLayout) view.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
		contentLayout = (LinearLayout) view
				.findViewById(R.id.store_home_content_layout);
		mScrollView = (ScrollView) view
				.findViewById(R.id.bookstore_home_scrollview);

		// Inflater for the rows built at runtime. It comes from the activity because mActivity was
		// just set.
		mInflater = LayoutInflater.from(mActivity);

		loadFaillayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a fresh task. onPreExecute then hides this layout again and
				// shows the loading view.
				new BookStoreHomeTask().execute();
			}

		});

		// The same default cover is used while loading, for an empty URL and on failure. Covers
		// are cached in memory and on disk. RoundedBitmapDisplayer(0) uses a corner radius of 0,
		// which keeps corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_default_cover)
				.showImageForEmptyUri(R.drawable.book_default_cover)
				.showImageOnFail(R.drawable.book_default_cover)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	/**
	 * Reached only through show(), so the first load happens when the fragment is first shown, not
	 * when it is created.
	 */
	private void initData() {
		new BookStoreHomeTask().execute();
	}

	/**
	 * Builds the store page from mDataList and appends it to contentLayout. It does nothing when
	 * mDataList is null or empty. Each call appends views and does not clear earlier children.
	 */
	private void loadBookStoreHome() {
		if (mDataList == null || mDataList.isEmpty()) {
			return;
		}
		int i;
		// The header is built only when section 0 is non-null. The listed blocks below are built
		// either way.
		if (mDataList.get(0) != null) {
			RelativeLayout viewHeader = (RelativeLayout) mInflater.inflate(
					R.layout.ui_bookstore_home_header, null, false);
			TextView txt_bookname1 = (TextView) viewHeader
					.findViewById(R.id.txt_storeindex_bookname1);
			ImageView img_bookcover1 = (ImageView) viewHeader
					.findViewById(R.id.img_storeindex_bookcover1);

			TextView txt_bookname2 = (TextView) viewHeader
					.findViewById(R.id.txt_storeindex_bookname2);
			ImageView img_bookcover2 = (ImageView) viewHeader
					.findViewById(R.id.img_storeindex_bookcover2);

			TextView txt_bookname3 = (TextView) viewHeader
					.findViewById(R.id.txt_storeindex_bookname3);
			ImageView img_bookcover3 = (ImageView) viewHeader
					.findViewById(R.id.img_storeindex_bookcover3);

			// The header has three fixed slots. For example, a first section with 2 books fills
			// slots 1 and 2, and slot 3 keeps its layout defaults.
			int len = Math.min(3, mDataList.get(0).getBookList().size());

			for (i = 0; i < len; i++) {
				// Declared final so the click listener below can capture it.
				final StoreBookItemInfo item = mDataList
						.get(0).getBookList().get(i);
				TextView txt_bookname_c;
				ImageView img_bookcover_c;
				// The loop index picks the slot. Index 2 falls into the else branch, which the cap
				// of 3 makes the last possible index.
				if (i == 0) {
					txt_bookname_c = txt_bookname1;
					img_bookcover_c = img_bookcover1;
				} else if (i == 1) {
					txt_bookname_c = txt_bookname2;
					img_bookcover_c = img_bookcover2;
				} else {
					txt_bookname_c = txt_bookname3;
					img_bookcover_c = img_bookcover3;
				}
				txt_bookname_c.setText(item.getBookName());
				imageLoader.displayImage(item.getBookCoverUrl(),
						img_bookcover_c, options, animateFirstListener);
				img_bookcover_c.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityJumpControl.getInstance(mActivity)
								.gotoBookInfoDetail(item.getBookID(),
										item.getBookName());
					}
				});

			}
			contentLayout.addView(viewHeader);
		}
		// Caps the blocks at indexes 1 to 8. With 12 sections, indexes 1 to 8 are shown. With 4
		// sections, indexes 1 to 3 are shown.
		final int generalLen = Math.min(9, mDataList.size());
		for (i = 1; i < generalLen; i++) {
			StoreColligateBook colligateBook = mDataList.get(i);
			// Empty sections are skipped completely, so they add neither a block nor a separator.
			if (colligateBook.getBookList().size() <= 0) {
				continue;
			}
			final ReaderEnum.StoreHomeColligateType homeBookListType = colligateBook
					.getColligateType();
			PViewHolder holder = new PViewHolder();
			View convertView = mInflater.inflate(
					R.layout.ui_bookstore_home_colligate_item, null);
			holder.textViewBarTitle = (TextView) convertView
					.findViewById(R.id.bookstore_home_list_bar_title_textview);
			holder.buttonBarMore = (Button) convertView
					.findViewById(R.id.bookstore_home_list_bar_more_button);
			holder.cContentLayout = (LinearLayout) convertView
					.findViewById(R.id.bookstore_home_ccontent_layout);
			holder.buttonBottomMore = (Button) convertView
					.findViewById(R.id.bookstore_home_list_bottom_more_button);
			holder.barMoreLayout = (LinearLayout) convertView
					.findViewById(R.id.bookstore_home_bar_more_layout);

			holder.textViewBarTitle.setText(homeBookListType.getName());
			// The 24-hour section has no "more" entries. The bottom button is removed from the
			// layout (GONE), while the bar's more area is hidden but still takes up its space
			// (INVISIBLE).
			if (homeBookListType == ReaderEnum.StoreHomeColligateType.$24HourRe) {
				holder.buttonBottomMore.setVisibility(View.GONE);
				holder.barMoreLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.buttonBottomMore.setVisibility(View.VISIBLE);
				holder.barMoreLayout.setVisibility(View.VISIBLE);
				// The title that matches this literal already contains the prefix 更多, so only
				// "..." is appended to it. Every other title becomes 更多 + title + "...".
				if (homeBookListType.getName().equalsIgnoreCase("更多爽文")) {
					holder.buttonBottomMore.setText(homeBookListType.getName()
							+ "...");
				} else {
					holder.buttonBottomMore.setText("更多"
							+ homeBookListType.getName() + "...");
				}
				// Both more controls open the same book list, which is chosen by passing the
				// section type's value to StoreBookListType.valueOf at click time.
				holder.barMoreLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityJumpControl.getInstance(mActivity)
								.gotoBookList(
										ReaderEnum.StoreBookListType
												.valueOf(homeBookListType
														.getValue()));
					}
				});
				holder.buttonBottomMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityJumpControl.getInstance(mActivity)
								.gotoBookList(
										ReaderEnum.StoreBookListType
												.valueOf(homeBookListType
														.getValue()));
					}
				});
			}
			final int xLen = colligateBook.getBookList().size();
			// Shows at most five books per section: one large item and up to four text rows. For
			// example, a section of 7 books shows items 0 to 4.
			final int xLen_f = Math.min(5, xLen);
			for (int j = 0; j < xLen_f; j++) {
				// Only the first book gets the large layout with cover, author and kind. All later
				// books use the text-only row.
				if (j == 0) {
					// 第一项大布局
					CViewHolder cholder = new CViewHolder();
					final StoreBookItemInfo item = colligateBook
							.getBookList().get(j);
					View cConvertView = mInflater.inflate(
							R.layout.bookstore_home_list_book_item, null);
					cholder.img_bookcover = (ImageView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_bookcover_imageview);
					cholder.txt_bookname = (TextView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_bookname_textview);
					cholder.txt_author = (TextView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_author_textview);
					cholder.txt_bookstate = (TextView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_state_textview);
					cholder.txt_bookkind = (TextView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_kind_textview);
					cholder.txt_bookviewcount = (TextView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_viewcount_textview);
					cholder.txt_booksummary = (TextView) cConvertView
							.findViewById(R.id.bookstore_home_book_item_summary_textview);

					imageLoader.displayImage(item.getBookCoverUrl(),
							cholder.img_bookcover, options,
							animateFirstListener);
					cholder.txt_bookname.setText(item.getBookName());
					cholder.txt_author.setText(item.getAuthorName());
					cholder.txt_bookstate.setText(item.getBookStateName());
					cholder.txt_bookkind.setText(item.getBookKindName());
					// The view count is shown after the 点击: prefix, so a count of 120 reads
					// 点击:120.
					cholder.txt_bookviewcount.setText("点击:"
							+ item.getViewCount());
					cholder.txt_booksummary.setText(item.getBookSummary());

					cConvertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityJumpControl
									.getInstance(mActivity).gotoBookInfoDetail(
											item.getBookID(),
											item.getBookName());
						}
					});

					holder.cContentLayout.addView(cConvertView);
				} else {
					// 剩余项小布局
					CViewHolder_Text cholder_text = new CViewHolder_Text();
					final StoreBookItemInfo item = colligateBook
							.getBookList().get(j);
					View cConvertView_Text = mInflater
							.inflate(
									R.layout.bookstore_home_list_book_item_text,
									null);
					cholder_text.txt_bookname = (TextView) cConvertView_Text
							.findViewById(R.id.bookstore_home_book_item_bookname_textview);
					cholder_text.txt_bookstate = (TextView) cConvertView_Text
							.findViewById(R.id.bookstore_home_book_item_state_textview);
					cholder_text.txt_bookviewcount = (TextView) cConvertView_Text
							.findViewById(R.id.bookstore_home_book_item_viewcount_textview);
					cholder_text.txt_booksummary = (TextView) cConvertView_Text
							.findViewById(R.id.bookstore_home_book_item_summary_textview);

					// The book kind is put into the title line, in the form "[kind] name", instead
					// of in its own view.
					cholder_text.txt_bookname.setText("["
							+ item.getBookKindName() + "] "
							+ item.getBookName());
					cholder_text.txt_bookstate.setText(item.getBookStateName());
					cholder_text.txt_bookviewcount.setText("点击:"
							+ item.getViewCount());
					cholder_text.txt_booksummary.setText(item.getBookSummary());

					cConvertView_Text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityJumpControl
									.getInstance(mActivity).gotoBookInfoDetail(
											item.getBookID(),
											item.getBookName());
						}
					});
					holder.cContentLayout.addView(cConvertView_Text);
				}
			}
			// A separator is added before each block, so every block, including the first one
			// after the header, follows a separator.
			View viewSeparator = mInflater.inflate(R.layout.ui_separator, null);
			contentLayout.addView(viewSeparator);
			contentLayout.addView(convertView);
		}
	}

	/**
	 * Groups the views found for the large first item. A new holder is made per row and is not
	 * reused.
	 */
	class CViewHolder {
		public ImageView img_bookcover;
		public TextView txt_bookname;
		public TextView txt_author;
		public TextView txt_bookstate;
		public TextView txt_bookkind;
		public TextView txt_bookviewcount;
		public TextView txt_booksummary;
	}

	class CViewHolder_Text {
		public TextView txt_bookname;
		public TextView txt_bookstate;
		public TextView txt_bookkind;
		public TextView txt_bookviewcount;
		public TextView txt_booksummary;
	}

	/**
	 * Groups the controls of one section block while loadBookStoreHome fills it in.
	 */
	class PViewHolder {
		public LinearLayout barMoreLayout;
		public Button buttonBarMore;
		public Button buttonBottomMore;
		public LinearLayout cContentLayout;
		public TextView textViewBarTitle;
	}

	@Override
	public void show() {
		// isShown keeps the automatic load to one run per fragment instance. Later loads come only
		// from the retry tap.
		if (!isShown) {
			initData();
			// Flips false to true, since this line runs only when isShown was false.
			this.isShown = !this.isShown;
		}
	}

	@Override
	public String getFragmentTag() {
		return "BookStoreHomeFragment";
	}

	/**
	 * 获取书城主页数据
	 */
	public class BookStoreHomeTask extends
			AsyncTask<Integer, String, SimpleResult> {
		/**
		 * Runs on the UI thread before the background work starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listLoading.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
		}

		@Override
		protected SimpleResult doInBackground(Integer... arg0) {
			// Runs off the UI thread. On success the result's object content is expected to be the
			// section list that onPostExecute casts.
			return AppContext.getInstance().bookStoreManager
					.getBookStoreHomeData();
		}

		@Override
		protected void onPostExecute(SimpleResult sr) {
			super.onPostExecute(sr);
			listLoading.setVisibility(View.GONE);
			// On success the data is stored, the views are built and the failure layout is hidden.
			// Otherwise the retry layout is shown together with the result's message.
			if (sr.isSuc()) {
				mDataList = (List<StoreColligateBook>) sr.getObjectContent();
				loadBookStoreHome();
				loadFaillayout.setVisibility(View.GONE);
			} else {
				loadFaillayout.setVisibility(View.VISIBLE);
				CommonUtil.notify(mActivity, sr.getMsg());
			}
		}
	}

}
