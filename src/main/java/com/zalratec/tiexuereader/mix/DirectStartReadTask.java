/*
 * Shows an optional progress dialog while a background step runs, then opens the reading screen
 * for the book id given to the constructor. The background step always returns a success result,
 * so in practice onPostExecute always takes the navigation branch. A failed result would only show
 * its message.
 */
package com.zalratec.tiexuereader.mix;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.dialog.CommonProgressDialog;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.utils.CommonUtil;

public class DirectStartReadTask extends
		AsyncTask<Integer, Integer, SimpleResult> {
	DirectStartCallBack callBack = null;

	private Activity context;
	private ShelfBookColligate book;
	private int bookId;
	private String errMsg;
	private CommonProgressDialog pd;

	private boolean isShowProgressDialog = true;

	/**
	 * This bookId decides which book is opened; the execute() argument is read only inside
	 * doInBackground.
	 */
	public DirectStartReadTask(Activity context, int bookId) {
		this.context = context;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowProgressDialog) {
			this.pd = new CommonProgressDialog(context,R.style.ProgressDialog);
			pd.setMessage("正在获取数据...");
		}
	}

	@Override
	protected SimpleResult doInBackground(Integer... params) {
		int bookId = params[0];
		// A success result is returned whatever the id is.
		return new SimpleResult(SimpleResult.OP_SUCCESS);
	}

	@Override
	protected void onPostExecute(SimpleResult result) {
		super.onPostExecute(result);
		// Checks for null so the dialog is dismissed only if onPreExecute created it.
		if(pd!=null){
			pd.dismiss();
			pd=null;
		}
		if (result.isSuc()) {//成功的操作
			ActivityJumpControl.getInstance(context).gotoReadActivity(bookId);
		} else {
			CommonUtil.notify(context, result.getMsg());
		}

	}

	public interface DirectStartCallBack {

		/**
		 * 
		 * @param isSuccess
		 *            是否成功
		 * @param errMsg
		 *            错误信息
		 */
		public void doActionAfterStartRead(boolean isSuccess, String errMsg);

	}

}
