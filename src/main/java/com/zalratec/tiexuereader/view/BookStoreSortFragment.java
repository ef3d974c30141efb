/*
 * Shows a grid of book-category labels and opens the matching store book list when one is tapped.
 * Views are found and click listeners are attached only on the first call to show, using the
 * already-inflated root from getView, so show must come after onCreateView. Each label's view ID
 * is mapped in onClick to one StoreBookListType, which is passed to the activity jump helper.
 */
package com.zalratec.tiexuereader.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum.StoreBookListType;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;

public class BookStoreSortFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Category labels; each gets this fragment as its click listener in initView.
	 */
	TextView militaryTextView;
	TextView fantasyTextView;
	TextView cityTextView;
	TextView inferenceTextView;
	TextView shortTextView;
	TextView historyTextView;
	TextView immortalTextView;
	TextView emotionTextView;
	TextView suspenseTextView;
	TextView publishTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.ui_bookstore_sort, container, false);
		// mActivity is stored here because onClick passes it to the jump helper.
		mActivity=getActivity();
		CommonUtil.logD("BookStoreSortFragment onCreateView");
        return myView;
	}
	
	@Override
    public void onStart() {
    	super.onStart();
    	CommonUtil.logD("BookStoreSortFragment onStart");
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
	 * Expects the root inflated from ui_bookstore_sort; each label is looked up by ID there.
	 */
	private void initView(View view)
	{
		militaryTextView = (TextView)view.findViewById(R.id.bookstore_sort_military_textview);
		fantasyTextView = (TextView)view.findViewById(R.id.bookstore_sort_fantasy_textview);
		cityTextView = (TextView)view.findViewById(R.id.bookstore_sort_city_textview);
		inferenceTextView = (TextView)view.findViewById(R.id.bookstore_sort_inference_textview);
		shortTextView = (TextView)view.findViewById(R.id.bookstore_sort_short_textview);
		historyTextView = (TextView)view.findViewById(R.id.bookstore_sort_history_textview);
		immortalTextView = (TextView)view.findViewById(R.id.bookstore_sort_immortal_textview);
		emotionTextView = (TextView)view.findViewById(R.id.bookstore_sort_emotion_textview);
		suspenseTextView = (TextView)view.findViewById(R.id.bookstore_sort_suspense_textview);
		publishTextView = (TextView)view.findViewById(R.id.bookstore_sort_publish_textview);
		
		militaryTextView.setOnClickListener(this);
		fantasyTextView.setOnClickListener(this);
		cityTextView.setOnClickListener(this);
		inferenceTextView.setOnClickListener(this);
		shortTextView.setOnClickListener(this);
		immortalTextView.setOnClickListener(this);
		emotionTextView.setOnClickListener(this);
		suspenseTextView.setOnClickListener(this);
		publishTextView.setOnClickListener(this);
		historyTextView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each case maps one label ID to one StoreBookListType; an ID with no case does nothing.
		ActivityJumpControl c = ActivityJumpControl.getInstance(mActivity);
		switch(v.getId())
		{
		case R.id.bookstore_sort_military_textview:
			c.gotoBookList(StoreBookListType.Sort_Military);
			break;
		case R.id.bookstore_sort_fantasy_textview:
			c.gotoBookList(StoreBookListType.Sort_Xuanhuan);
			break;
		case R.id.bookstore_sort_city_textview:
			c.gotoBookList(StoreBookListType.Sort_City);
			break;
		case R.id.bookstore_sort_inference_textview:
			c.gotoBookList(StoreBookListType.Sort_Inference);
			break;
		case R.id.bookstore_sort_short_textview:
			c.gotoBookList(StoreBookListType.Sort_Short);
			break;
		case R.id.bookstore_sort_history_textview:
			c.gotoBookList(StoreBookListType.Sort_History);
			break;
		case R.id.bookstore_sort_immortal_textview:
			c.gotoBookList(StoreBookListType.Sort_Xianxia);
			break;
		case R.id.bookstore_sort_emotion_textview:
			c.gotoBookList(StoreBookListType.Sort_Emotion);
			break;
		case R.id.bookstore_sort_suspense_textview:
			c.gotoBookList(StoreBookListType.Sort_Suspense);
			break;
		case R.id.bookstore_sort_publish_textview:
			c.gotoBookList(StoreBookListType.Sort_Publish);
			break;
		default:
				break;
		}
	}
	@Override
	public void show()
	{
		// isShown limits wiring to the first show, so listeners are attached once.
		if(! isShown) {
			initView(getView());
			isShown = true;
		}
	}
	
	@Override
	public String getFragmentTag() {
		return "BookStoreSortFragment";
	}

}
