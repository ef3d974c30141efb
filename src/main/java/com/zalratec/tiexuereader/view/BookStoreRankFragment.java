/*
 * Shows the book store ranking entries: six layouts, each opening a book list of one
 * StoreBookListType through ActivityJumpControl. The views are looked up and listeners attached on
 * the first show(), which reads them from getView(), not in onCreateView. show() must therefore
 * run after onCreateView has returned a view. The fragment itself is the single click listener for
 * all six layouts and tells them apart by view id.
 */
package com.zalratec.tiexuereader.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;

/**
 * 书城排行榜
 * 
 */
public class BookStoreRankFragment extends BaseFragment implements
		OnClickListener {
	LinearLayout clickLayout;
	LinearLayout $24hourLayout;
	LinearLayout updateLayout;
	LinearLayout militaryLayout;
	LinearLayout historyLayout;
	LinearLayout collectLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_bookstore_rank, container,
				false);
		// mActivity is set here because onClick needs it to get an ActivityJumpControl.
		mActivity = getActivity();
		CommonUtil.logD("BookStoreRankFragment onCreateView");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonUtil.logD("BookStoreRankFragment onStart");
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
	 * Looks up the six entry layouts and registers this fragment as the click handler for each of
	 * them.
	 */
	private void initView(View view) {
		clickLayout = (LinearLayout) view
				.findViewById(R.id.bookstore_rank_click_layout);
		$24hourLayout = (LinearLayout) view
				.findViewById(R.id.bookstore_rank_24hour_layout);
		updateLayout = (LinearLayout) view
				.findViewById(R.id.bookstore_rank_update_layout);
		militaryLayout = (LinearLayout) view
				.findViewById(R.id.bookstore_rank_military_layout);
		historyLayout = (LinearLayout) view
				.findViewById(R.id.bookstore_rank_history_layout);
		collectLayout = (LinearLayout) view
				.findViewById(R.id.bookstore_rank_collect_layout);

		clickLayout.setOnClickListener(this);
		$24hourLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		militaryLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
	}

	/**
	 * Each entry's id maps to exactly one ranked list type. Any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		ActivityJumpControl c = ActivityJumpControl.getInstance(mActivity);
		switch (v.getId()) {
		case R.id.bookstore_rank_click_layout:
			c.gotoBookList(ReaderEnum.StoreBookListType.Rank_ViewCount);
			break;

		case R.id.bookstore_rank_24hour_layout:
			c.gotoBookList(ReaderEnum.StoreBookListType.Rank_24HSale);
			break;

		case R.id.bookstore_rank_update_layout:
			c.gotoBookList(ReaderEnum.StoreBookListType.Rank_Update);
			break;

		case R.id.bookstore_rank_military_layout:
			c.gotoBookList(ReaderEnum.StoreBookListType.Rank_Military_ViewCount);
			break;

		case R.id.bookstore_rank_history_layout:
			c.gotoBookList(ReaderEnum.StoreBookListType.Rank_History_ViewCount);
			break;

		case R.id.bookstore_rank_collect_layout:
			c.gotoBookList(ReaderEnum.StoreBookListType.Rank_Collect);
			break;

		default:
			break;
		}
	}

	@Override
	public void show() {
		// The views are set up only once, on the first show(). After that, isShown stays true.
		if (isShown == false) {
			initView(getView());
			this.isShown = !this.isShown;
		}
	}

	@Override
	public String getFragmentTag() {
		return "BookStoreRankFragment";
	}

}
