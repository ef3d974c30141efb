/*
 * Hosts the bookstore's five sections as pages of a StoreViewPager and keeps them in step with
 * five radio-button tabs. mOldSelect records the selected tab as 1 to 5, one more than its page
 * index. Checking a button moves the pager, and swiping checks the matching button through
 * onPageSelected. The child fragments are created only on the first show(); before that,
 * onCreateView has set up just the adapter and the listeners.
 */
package com.zalratec.tiexuereader.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreFragmentPagerAdapter;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.widget.StoreViewPager;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends BaseFragment {

	private StoreViewPager mViewPager;
	public RadioButton mBookStoreHomeButton = null;
	public RadioButton mBookStoreFinishButton = null;

	public RadioButton mBookStoreRankButton = null;

	public RadioButton mBookStoreSortButton = null;

	public RadioButton mBookStoreSearchButton = null;

	/**
	 * Holds the 1-based tab index, from home 1 to search 5. Each button listener compares against
	 * it to tell a new selection from a repeat, and to notice when its own button is being
	 * unchecked.
	 */
	public int mOldSelect;
	/**
	 * Only initData touches these two layouts, and it hides both.
	 */
	LinearLayout listLoading;
	LinearLayout loadFaillayout;

	private BookStoreFragmentPagerAdapter mPageAdapter;

	public BookStoreFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_bookstore, container, false);
		mActivity = getActivity();
		initView(view);
		initViewPager();
		CommonUtil.logD("BookStoreFragment onCreateView");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonUtil.logD("BookStoreFragment onStart");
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
		// 三个状态：加载中layout，加载失败layout，内容layout
		listLoading = (LinearLayout) view.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
		mViewPager = (StoreViewPager) view.findViewById(R.id.store_pager);
		mBookStoreHomeButton = (RadioButton) view
				.findViewById(R.id.bookstore_home_button);
		mBookStoreFinishButton = (RadioButton) view
				.findViewById(R.id.bookstore_finish_button);
		mBookStoreRankButton = (RadioButton) view
				.findViewById(R.id.bookstore_rank_button);
		mBookStoreSortButton = (RadioButton) view
				.findViewById(R.id.bookstore_sort_button);
		mBookStoreSearchButton = (RadioButton) view
				.findViewById(R.id.bookstore_search_togglebutton);

	}

	private void initViewPager() {
		mPageAdapter = new BookStoreFragmentPagerAdapter(
				getChildFragmentManager());
		// A limit of 4 on each side covers all five pages, so none is torn down when the user
		// moves between tabs.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// All five listeners follow one pattern. When a button is checked and its tab is not
		// already recorded, the listener records that tab number and moves to the page one below
		// it. When the button is unchecked while its tab is still the recorded one, the listener
		// checks it again, so the current tab stays checked.
		mBookStoreHomeButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked && mOldSelect != 1) {
							mOldSelect = 1;
							mViewPager.setCurrentItem(0);
						} else if (mOldSelect == 1)
							mBookStoreHomeButton.setChecked(true);
					}
				});
		mBookStoreFinishButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked && mOldSelect != 2) {
							mOldSelect = 2;
							mViewPager.setCurrentItem(1);
						} else if (mOldSelect == 2)
							mBookStoreFinishButton.setChecked(true);
					}
				});

		mBookStoreRankButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked && mOldSelect != 3) {
							mOldSelect = 3;
							mViewPager.setCurrentItem(2);
						} else if (mOldSelect == 3)
							mBookStoreRankButton.setChecked(true);
					}
				});

		mBookStoreSortButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked && mOldSelect != 4) {
							mOldSelect = 4;
							mViewPager.setCurrentItem(3);
						} else if (mOldSelect == 4)
							mBookStoreSortButton.setChecked(true);
					}
				});

		mBookStoreSearchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked && mOldSelect != 5) {
							mOldSelect = 5;
							mViewPager.setCurrentItem(4);
						} else if (mOldSelect == 5)
							mBookStoreSearchButton.setChecked(true);
					}
				});
		// Checking home fires its listener while mOldSelect is still 0. The listener sets
		// mOldSelect to 1 and requests page 0 before any fragment is added, and the next line sets
		// the same value again.
		mBookStoreHomeButton.setChecked(true);
		mOldSelect = 1;
	}

	/**
	 * Clears the adapter and the pager's views, then adds the five fragments in tab order. This
	 * order must match the mapping from buttons to pages (home 0 through search 4) used by the
	 * listeners and by onPageSelected.
	 */
	private void initData() {
		mPageAdapter.Clear();
		mViewPager.removeAllViews();

		List<BaseFragment> list = new ArrayList<BaseFragment>();
		list.add(new BookStoreHomeFragment());
		list.add(new BookStoreFinishFragment());
		list.add(new BookStoreRankFragment());
		list.add(new BookStoreSortFragment());
		list.add(new BookStoreSearchFragment());

		mPageAdapter.addFragment(list);
		mViewPager.setFragmentList(list);
		listLoading.setVisibility(View.GONE);
		loadFaillayout.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setCurrentItem(0);
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Checking the button fires its listener with the old mOldSelect, which records the new
		 * tab and calls setCurrentItem for the page already selected. Example: a swipe from page 0
		 * to page 2 checks rank, the listener sets mOldSelect to 3 and asks for page 2, and the
		 * assignment here repeats 3. Positions above 4 change nothing.
		 */
		public void onPageSelected(int position) {
			if (position == 0) {
				mBookStoreHomeButton.setChecked(true);
				mOldSelect = 1;
			} else if (position == 1) {
				mBookStoreFinishButton.setChecked(true);
				mOldSelect = 2;
			} else if (position == 2) {
				mBookStoreRankButton.setChecked(true);
				mOldSelect = 3;
			} else if (position == 3) {
				mBookStoreSortButton.setChecked(true);
				mOldSelect = 4;
			} else if (position == 4) {
				mBookStoreSearchButton.setChecked(true);
				mOldSelect = 5;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void show() {
		// Builds the pages only on the first call, guarded by BaseFragment's isShown.
		if (!isShown) {
			initData();
			isShown = true;
		}
	}

	@Override
	public String getFragmentTag() {
		return "BookStoreFragment";
	}
}
