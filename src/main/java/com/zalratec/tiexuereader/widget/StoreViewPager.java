/*
 * ViewPager that switches pages through either setCurrentItem overload and then calls show() on
 * the fragment at that index in the list given to setFragmentList.
 */
package com.zalratec.tiexuereader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zalratec.tiexuereader.ui.base.BaseFragment;

import java.util.List;

public class StoreViewPager extends ViewPager{
	
	public List<BaseFragment> mFragments;

	public StoreViewPager(Context context) {
		super(context);
	}
	
	public StoreViewPager(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	public void setFragmentList(List<BaseFragment> mFragments) {
		this.mFragments = mFragments;
	}
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		// If no list is set, or the entry at this index is null, the page changes without calling
		// show().
		if(mFragments!=null&&mFragments.get(item)!=null){
			mFragments.get(item).show();
		}
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		if(mFragments!=null&&mFragments.get(item)!=null){
			mFragments.get(item).show();
		}
	}
}
