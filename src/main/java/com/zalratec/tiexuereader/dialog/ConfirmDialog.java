/*
 * Two-button confirmation dialog: the constructor stores the title and message, onCreate inflates
 * dialog_confirm and fills them in, and one onClick serves both buttons. Set an
 * AbstractClickHandler before OK is pressed; without one, OK only closes the dialog, the same as
 * Cancel.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

/**
 * 确认对话框：标题、提示信息、确定和取消按钮。确定先关闭对话框，再回调 onOkClick；取消只关闭。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	/**
	 * 确定按钮的回调
	 */
	public static abstract class AbstractClickHandler {
		public abstract void onOkClick();
	}

	private String mTitle;

	private String mMessage;

	private AbstractClickHandler mClickHandler;

	public ConfirmDialog(Context context, String title, String message) {
		super(context, R.style.Dialog);
		// Title and message are read only in onCreate and have no setters, so they are fixed once
		// the dialog is constructed.
		mTitle = title;
		mMessage = message;
	}

	public void setClickListener(AbstractClickHandler clickHandler) {
		mClickHandler = clickHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.dialog_title)).setText(mTitle);
		((TextView) findViewById(R.id.dialog_message)).setText(mMessage);
		findViewById(R.id.confirm_ok).setOnClickListener(this);
		findViewById(R.id.confirm_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.confirm_ok && mClickHandler != null) {
			mClickHandler.onOkClick();
		}
	}
}
