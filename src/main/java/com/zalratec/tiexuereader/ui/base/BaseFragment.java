/*
 * Abstract base for support-library fragments. It holds image-loading state for subclasses: the
 * ImageLoader singleton, display options, and pause-on-scroll flags. It also keeps display-state
 * flags for subclasses. It reports each change of the user-visible hint to analytics as a page
 * start or end, keyed by the subclass's getFragmentTag.
 */
package com.zalratec.tiexuereader.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * 当前界面的活动界面
	 */
	protected Activity mActivity;
	/**
	 * 图片下载器
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 显示图片属性的缓存
	 */
	protected DisplayImageOptions options;
	/**
	 * listView，或者gridView 滑动时停止载入图片
	 */
	protected boolean pauseOnScroll = true;
	/**
	 * listView，或者gridView 滚动时停止载入图片
	 */
	protected boolean pauseOnFling = true;
	/**
	 * 该Fragment 的界面是否正在显示
	 */
	protected boolean isShown = false;
	/**
	 * 该Fragment的 界面 是否显示成功，分为两类，一种是使用真实数据显示的界面，一种是没有使用真实数据显示
	 */
	protected boolean isShownSuc = false;
	
	
	
	/**
	 * Initialised to 0 and never written in this class; subclasses are left to maintain it.
	 */
	protected long lastShownTime = 0;
	
	/**
	 * 显示界面所用东西
	 */
	public abstract void show();
	
	/**
	 * Used as the analytics page name, so it should return the same value on every call for start
	 * and end events to pair up.
	 */
	public abstract String getFragmentTag();
	
	/**
	 * The superclass call runs first, and then true maps to onPageStart and false to onPageEnd.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			MobclickAgent.onPageStart(getFragmentTag());
		}else{
			MobclickAgent.onPageEnd(getFragmentTag());
		}
	}
	
	

}
