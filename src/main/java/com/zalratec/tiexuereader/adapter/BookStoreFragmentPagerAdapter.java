/*
 * Pager adapter over a list of BaseFragment pages for the book store. Pages can be added one at a
 * time, or the whole list can be swapped.
 */
package com.zalratec.tiexuereader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.view.HttpErrorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * BookStore展示page碎片
 */

public class BookStoreFragmentPagerAdapter  extends FragmentPagerAdapter {
	private FragmentManager fm;
	private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	
	
	public BookStoreFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public BookStoreFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragmentList = fragments;
		this.fm = fm;
	}
	
	/**添加碎片*/
	public void addFragment(List<BaseFragment> list) {
		// Replaces the list rather than adding to it, and the caller's list becomes the adapter's
		// own. Null is allowed and gives a count of 0.
		this.fragmentList = list;
		notifyDataSetChanged();
	}
	
	public void addFragment(BaseFragment mFragment){
		fragmentList.add(mFragment);
		notifyDataSetChanged();
	}

	
	@Override  
    public int getCount() {  
        // A null list counts as zero pages, so the pager never asks getItem for a position.
        return fragmentList == null ? 0 : fragmentList.size();  
    }  
	
    @Override  
    public Fragment getItem(int position) {  
        return fragmentList.get(position);  
    }

    /** Ids follow the fragment, not its position, so a replaced page is not found under the old one's tag. */
    @Override
    public long getItemId(int position) {
        return fragmentList.get(position).hashCode();
    }
    
    /**如果让notifyDataSetChanged生效,必须要重写父类的getItemPosition方法,表示某个view发生了变化，
     * 而且我们必须要这样写才行,否则notifyDataSetChanged不管用
    */
    @Override
    public int getItemPosition(Object object) {
    	return POSITION_NONE;
    }
    
    public void Clear(){
    	// Empties the list without calling notifyDataSetChanged, so the pager sees the change only
    	// on the next notify.
    	if(fragmentList!=null){
    		fragmentList.clear();
    	}
    }
    
    /**不知道添加什么碎片，集合不能为空让其先加载*/
    public void addNullFragment() {
    	fragmentList.add(new HttpErrorFragment());
    	notifyDataSetChanged();
    }
}
