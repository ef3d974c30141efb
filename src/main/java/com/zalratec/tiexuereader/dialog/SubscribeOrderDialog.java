/*
 * Shows a confirmation dialog with a book name, a chapter name and a price passed to the
 * constructor as strings. onCreate dims the window, and then init inflates the layout and copies
 * those strings into their views. A tap on either button passes that button's id to the listener,
 * if one is set, and then cancels the dialog, so the caller tells cancel from sure by the id.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

public class SubscribeOrderDialog extends Dialog implements View.OnClickListener {
	private final  Context mContext;
	private CharSequence mBookNameStr;
	private CharSequence mChapterNameStr;
	private CharSequence mPriceStr;

	private TextView    mBookNameTextView;
	private TextView    mChapterNameTextView;
	private TextView    mPriceTextView;

	private Button      mCancelButton;
	private Button      mOkButton;

	private OnCustomClickListener mClickListener;

	public    interface OnCustomClickListener{
		public  void onClick(int viewId);
	}
	/**
	 * Only stores the strings; they reach the views when onCreate runs on the first show.
	 */
	public SubscribeOrderDialog(Context context, String bookName,String chapterName,String price) {
		super(context, R.style.Dialog);
		this.mContext = context;
		this.mBookNameStr=bookName;
		this.mChapterNameStr =chapterName;
		this.mPriceStr = price;
	}
	private void init() {
		
		setContentView(R.layout.reading_need_buy_order);
		mBookNameTextView = (TextView)findViewById(R.id.reading_subscribe_bookname);
		mBookNameTextView.setText(mBookNameStr);
		mChapterNameTextView = (TextView)findViewById(R.id.reading_subscribe_chaptername);
		mChapterNameTextView.setText(mChapterNameStr);
		mPriceTextView = (TextView)findViewById(R.id.reading_subscribe_price);
		mPriceTextView.setText(mPriceStr);
		mCancelButton = (Button)findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(this);
		mOkButton = (Button)findViewById(R.id.sure);
		mOkButton.setOnClickListener(this);
	}
	
	/**
	 * Both buttons share this path; the listener must be set before the tap, and it runs before
	 * cancel().
	 */
	@Override
	public void onClick(View v) {
	      int id = v.getId();
	      if (mClickListener != null){
	          mClickListener.onClick(id);
	      }
	      cancel();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();
		init();
	}
	
	protected  void setBlurEffect(){
		// 设置windows属性
		Window window = getWindow(); // 得到窗口

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount=0.6f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * Unlike SubscribeCommonDialog's setter, this returns nothing, so it cannot be chained.
	 */
	public void setOnClickListener(OnCustomClickListener listener){
	      mClickListener = listener;
	}
}
