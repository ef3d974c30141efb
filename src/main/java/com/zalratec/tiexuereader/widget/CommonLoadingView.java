/*
 * Loading view that inflates a shared layout into itself and can replace that layout's title text
 * with a message given at construction. Each constructor stores the context, and the message if
 * given, before calling initView, which inflates the layout, finds the title view and applies the
 * message.
 */
package com.zalratec.tiexuereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

public class CommonLoadingView extends LinearLayout{
	private Context mContext;
	private String msg = ""; 
	
	private TextView mTitleName;
	
	public CommonLoadingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public CommonLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CommonLoadingView(Context context, String msg) {
		super(context);
		mContext = context;
		this.msg = msg;
		initView();
	}
	
	private void initValue(){
		if(mTitleName != null){
			// A null or empty message leaves the layout's own title text, which is what the first
			// two constructors get from the default empty msg.
			if(msg != null && !"".equals(msg)){
				mTitleName.setText(msg);
			}
		}
	}
	
	private void initView(){
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.common_loading, this, true);
		mTitleName = (TextView) findViewById(R.id.txtTitleName);
		
		initValue();
	}
	
	public TextView getmTitleName() {
		return mTitleName;
	}
}
