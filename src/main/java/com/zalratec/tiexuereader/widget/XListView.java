/*
 * Grows the header content while the finger pulls down at the top, and starts a refresh on release
 * past 60 dp. A footer added by addFooter starts a load when tapped or when scrolling stops at the
 * bottom. mPullRefreshing and mPullLoading block repeat callbacks until the caller ends them. The
 * list is its own scroll listener and forwards every event to the one set through
 * setOnScrollListener.
 */
package com.zalratec.tiexuereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

/**
 * ListView with a pull-down refresh header (xlistview_header) and a "load more" footer
 * (xlistview_footer). The header is a list header, so rows are looked up through getAdapter().
 * The footer is on the list only between addFooter() and removeFooter(); tapping it, or
 * scrolling to the bottom, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉超过头部高度后松开即刷新；手指移动距离按此比例换算为头部高度 */
	private static final float PULL_RATIO = 1.8f;

	/**
	 * May be null; refresh and load still update the views without it.
	 */
	private IXListViewListener mListViewListener;
	/** 外部设置的滚动监听（如图片加载的 PauseOnScrollListener） */
	private OnScrollListener mScrollListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeTextView;
	private ProgressBar mHeaderProgressBar;
	private int mHeaderViewHeight;
	/**
	 * Mirrors the content's layout height, so touch handling never reads layout params.
	 */
	private int mHeaderVisibleHeight = 0;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh; while it is set, moves and
	 * releases leave the header alone.
	 */
	private boolean mPullRefreshing = false;
	private float mLastY = -1;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintTextView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	/**
	 * Whether mFooterView is in the list right now; footer views are added and removed only
	 * through this flag, so the footer is never added twice.
	 */
	private boolean mFooterAdded = false;
	/** 底部显示“已全部加载”，不再加载更多 */
	private boolean mFooterFinished = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// super is called because the override below only stores the external listener; this list
		// must remain the real scroll listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：可见高度随下拉变化
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderContent = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderHintTextView = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeTextView = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeaderView, null, false);

		// 底部：由 addFooter 加入列表
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintTextView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 开启或关闭下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs, the header stays open until stopRefresh closes it.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	/** 开启或关闭加载更多；不会把已移除的底部加回列表 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Visibility updates at once; with loading disabled and nothing loading, the footer
		// content is gone.
		updateFooter();
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** 停止加载更多，恢复底部 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeTextView.setText(time);
	}

	/** 把“加载更多”底部加入列表（已在列表中则只恢复其状态） */
	public void addFooter() {
		if (!mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		// Adding again clears the finished mark, so loading can start once more.
		mFooterFinished = false;
		updateFooter();
	}

	/**
	 * 没有更多数据时调用
	 * 
	 * @param remove true 从列表移除底部；false 底部留下，显示“已全部加载”
	 */
	public void removeFooter(boolean remove) {
		// Clears loading in both cases, so no stopLoadMore call is needed afterwards.
		mPullLoading = false;
		if (remove) {
			if (mFooterAdded) {
				removeFooterView(mFooterView);
				mFooterAdded = false;
			}
		} else {
			mFooterFinished = true;
		}
		updateFooter();
	}

	private void updateFooter() {
		// A load already running keeps the footer visible even if loading was disabled meanwhile.
		mFooterContent.setVisibility(mEnablePullLoad || mPullLoading ? View.VISIBLE : View.GONE);
		mFooterProgressBar.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		if (mPullLoading) {
			mFooterHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else if (mFooterFinished) {
			mFooterHintTextView.setText(R.string.xlistview_footer_hint_finish);
		} else {
			mFooterHintTextView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// All four guards must pass: enabled, footer in the list, not finished, not already
		// loading; repeated scroll-idle calls during a load therefore give one onLoadMore.
		if (mEnablePullLoad && mFooterAdded && !mFooterFinished && !mPullLoading) {
			mPullLoading = true;
			updateFooter();
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderVisibleHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = mHeaderVisibleHeight;
		mHeaderContent.setLayoutParams(lp);
		mHeaderProgressBar.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		// Hint priority: loading first, then ready when taller than the threshold, then normal.
		if (mPullRefreshing) {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else if (mHeaderVisibleHeight > mHeaderViewHeight) {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 列表在顶部时下拉，头部随之露出
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// Travel is divided by 1.8 and truncated: a 250 px drag adds 138 px, past a 120 px
				// threshold.
				setHeaderHeight(mHeaderVisibleHeight + (int) (deltaY / PULL_RATIO));
			}
			break;
		default:
			// 松开：拉过头部高度则刷新，否则收起
			mLastY = -1;
			// Releasing during a refresh leaves the header at full height.
			if (!mPullRefreshing) {
				if (mEnablePullRefresh && mHeaderVisibleHeight > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最底部时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() >= getCount() - 1) {
			// getCount includes the header and any footer: with 20 rows plus a footer the last
			// position is 21, and reaching it starts a load.
			startLoadMore();
		}
		if (mScrollListener != null) {
			// The external listener still gets every state change after this list's own check.
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Separate from SyncXListView's interface of the same name; onRefresh follows a release
		 * past the threshold, onLoadMore a footer tap or a stop at the bottom.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
