/*
 * Tip panel that shows a message, an image and an optional action button from a shared layout. The
 * view registers itself as the button's click listener and passes each click on to the
 * OnSoleClickListener given through setButtonVisibility. If no listener is set, the click does
 * nothing.
 */
package com.zalratec.tiexuereader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

public class ResultExhibitionView extends LinearLayout implements
		View.OnClickListener {
	private TextView tipTextView;
	private ImageView tipImageView;
	private Button tipActionButton;
	private OnSoleClickListener mClickListener;

	public ResultExhibitionView(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_tip, this);
		initView();
	}

	public ResultExhibitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_tip, this);
		initView();
	}

	private void initView() {
		tipTextView = (TextView) findViewById(R.id.tip_msg_textview);
		tipImageView = (ImageView) findViewById(R.id.tip_img_imageview);
		tipActionButton = (Button) findViewById(R.id.tip_btn_button);
		tipActionButton.setOnClickListener(this);
	}

	public void setTip(String tipString) {
		tipTextView.setText(tipString);
	}

	public void setImg(int resId) {
		tipImageView.setImageResource(resId);
	}

	/**
	 * The listener is stored only when the button is made visible; hiding the button keeps
	 * whatever listener was set before.
	 */
	public void setButtonVisibility(int visibility, OnSoleClickListener listener) {
		if (visibility == View.VISIBLE) {
			setCallBack(listener);
		}
		tipActionButton.setVisibility(visibility);
	}

	private void setCallBack(OnSoleClickListener listener) {
		this.mClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Handles a button shown with no listener, for example after setButtonVisibility(VISIBLE,
		// null) or when the layout shows it by default.
		if (mClickListener != null) {
			mClickListener.onClick();
		}
	}

	public interface OnSoleClickListener {
		public void onClick();
	}

}
