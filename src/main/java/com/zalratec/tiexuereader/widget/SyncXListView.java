/*
 * onTouchEvent turns vertical finger travel into the height of the outer header view through
 * updateHeaderHeight, which also switches between normal and ready around the content's fixed
 * height. A release in ready moves to refreshing. That state ignores the threshold and keeps the
 * header open until stopRefresh. The hint text and progress bar change only through setState.
 */
package com.zalratec.tiexuereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

/**
 * 书架用的下拉同步列表：列表头（xlistview_header_sync）下拉时显示最后同步时间，
 * 拉过头部高度松手即开始同步（回调 onRefresh），stopRefresh 收起头部。
 * 头部是列表的 header，所以数据行的 position 从 1 开始。
 */
public class SyncXListView extends ListView {

	/** 下拉刷新和上拉加载的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 头部开始露出时回调，调用者借此设置最后同步时间 */
	public interface SetLastRefreshListener {
		public void onRefreshLastTime();
	}

	/**
	 * Public field that callers assign directly; it may stay null.
	 */
	public SetLastRefreshListener mRefreshListener;

	private IXListViewListener mListViewListener;

	private final static float OFFSET_RADIO = 1.8f; // 手指移动距离与头部露出高度之比

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private ProgressBar mProgressBar;
	/**
	 * Read from the layout's fixed height in pixels; a match_parent or wrap_content height here
	 * would make the threshold negative.
	 */
	private int mHeaderViewHeight;
	private int mState = STATE_NORMAL;

	private boolean mEnablePullRefresh = true;

	private float mLastY = -1;

	public SyncXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header_sync, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// 头部内容的高度在布局里写定；外层高度从 0 开始，随手指变化。
		// 列表按内容量度高度为 0 的列表项，所以头部放在一个容器里，由容器按给定高度量度，静止时收起
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		LinearLayout headerHolder = new LinearLayout(context);
		headerHolder.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// 头部不可选，点它不会当成第 0 行
		addHeaderView(headerHolder, null, false);
		setState(STATE_NORMAL);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; onTouchEvent checks mEnablePullRefresh itself before it
		// grows the header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 书架不上拉加载 */
	public void setPullLoadEnable(boolean enable) {
	}

	public void setRefreshTime(String time) {
		mTimeTextView.setText(getContext().getString(R.string.s_xlistview_header_last_time) + time);
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		setState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(R.string.s_xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.s_xlistview_header_hint_loading);
			break;
		default:
			mHintTextView.setText(R.string.s_xlistview_header_hint_normal);
			break;
		}
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights clamp to 0: a header at 10 px moved by -30 ends at 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		int oldHeight = getVisibleHeight();
		// Fires on the first downward step from a closed header, so the time text can be set
		// before any of it shows.
		if (oldHeight == 0 && delta > 0 && mRefreshListener != null) {
			mRefreshListener.onRefreshLastTime();
		}
		setVisibleHeight((int) (oldHeight + delta));
		if (mEnablePullRefresh && mState != STATE_REFRESHING) {
			// With a 120 px content height, 130 gives ready and 110 gives normal; while
			// refreshing, the state is left alone.
			setState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Holds the list at its top so the growing header stays in view.
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position when a gesture's first event was not a down.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only when the header row is first visible and the header is open or the finger
			// moves down; moving up shrinks an open header first.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Finger travel is divided by 1.8: a 90 px drag opens 50 px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
				if (mEnablePullRefresh && mState == STATE_READY) {
					setState(STATE_REFRESHING);
					setVisibleHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					// A refresh in progress keeps the header fully open; otherwise it closes.
					setVisibleHeight(mState == STATE_REFRESHING ? mHeaderViewHeight : 0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
