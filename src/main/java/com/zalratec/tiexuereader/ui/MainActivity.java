/*
 * Main screen: three fragment pages in a ViewPager, kept in step with a RadioGroup of tabs.
 * Checking a tab moves the pager, and a page change checks the matching tab. showCurrentPage calls
 * the current fragment's show() once per selection, as soon as that fragment's view exists.
 */
package com.zalratec.tiexuereader.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreFragmentPagerAdapter;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.view.BookShelfFragment;
import com.zalratec.tiexuereader.view.BookStoreFragment;
import com.zalratec.tiexuereader.view.SettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：书架、书城、设置三个标签页
 */
public class MainActivity extends BaseActivity {

	private ViewPager mViewPager;
	private RadioGroup mTabGroup;
	private final List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	private final int[] mTabIds = { R.id.main_tab_shelf, R.id.main_tab_store, R.id.main_tab_setting };
	/** 已调用show()的页，-1表示当前页还未显示 */
	private int mShownPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main);
		mFragments.add(new BookShelfFragment());
		mFragments.add(new BookStoreFragment());
		mFragments.add(new SettingFragment());

		mViewPager = (ViewPager) findViewById(R.id.my_app_main_viewpager);
		// A limit of two keeps all three pages attached, so switching tabs does not rebuild a
		// page.
		mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
		mViewPager.setAdapter(new BookStoreFragmentPagerAdapter(getSupportFragmentManager(), mFragments) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// Runs after every adapter update, so the first page gets show() once an update
				// finds its view created, without waiting for a swipe.
				showCurrentPage();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabGroup.check(mTabIds[position]);
				// Clearing the mark lets a page shown before get show() again; tapping the store
				// tab ends here with show() on page 1.
				mShownPage = -1;
				showCurrentPage();
			}
		});

		mTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < mTabIds.length; i++) {
					// The current-item check breaks the loop: after a swipe checks the tab, the
					// pager is already on that page and stays put.
					if (mTabIds[i] == checkedId && mViewPager.getCurrentItem() != i) {
						mViewPager.setCurrentItem(i, false);
					}
				}
			}
		});
		mTabGroup.check(R.id.main_tab_shelf);
	}

	/**
	 * 当前页的界面已创建时调用其show()，每次选中只调用一次
	 */
	private void showCurrentPage() {
		int current = mViewPager.getCurrentItem();
		BaseFragment fragment = mFragments.get(current);
		if (mShownPage != current && fragment.getView() != null) {
			mShownPage = current;
			fragment.show();
		}
	}
}
