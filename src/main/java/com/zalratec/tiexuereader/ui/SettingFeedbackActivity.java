/*
 * Lets the user send feedback text with optional contact details. The submit click checks the text
 * length, then a background task either sends it through the API client or keeps it in preferences
 * for a later try. Text that could not be sent earlier goes along with the next submission and is
 * cleared only after a send succeeds. The screen closes once the task reports back, whatever the
 * outcome.
 */
package com.zalratec.tiexuereader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dialog.CommonProgressDialog;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.StringUtil;

import java.io.IOException;

import org.json.JSONException;

//意见反馈
public class SettingFeedbackActivity extends BaseActivity{
	
	ImageView backImageView;
	EditText contentText;
	EditText connetText;
	Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedback);
		initView();
	}
	
	private void initView() {
		backImageView = (ImageView) findViewById(R.id.backbutton);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentText = (EditText) findViewById(R.id.feedback_content);
		connetText = (EditText) findViewById(R.id.feedback_connect_edittext);
		submitButton = (Button) findViewById(R.id.feedback_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String contentStr = contentText.getText().toString();
				final String connStr = connetText.getText().toString();
				// The check counts raw characters, so three spaces pass. The contact field may be
				// empty.
				if( (!StringUtil.isEmpty(contentStr)) && (contentStr.length()>=3) ){
					// The string passed to execute is ignored; the task uses the values given to
					// its constructor.
					new FeedbackTask(contentStr,connStr).execute("");
				}else{
					CommonUtil.notify(SettingFeedbackActivity.this, "您输入的意见太短,麻烦您多些点,谢谢!");
				}
			}
		});
	}
	
	/**
	 * Submits feedback off the UI thread. Result 1 means the text was stored for later because the
	 * device is offline or the send failed, and 2 means it was sent.
	 */
	private class FeedbackTask extends AsyncTask<String, Integer, Integer>{
		String contentStr;
		String connStr;
		CommonProgressDialog dialog;
		
		public FeedbackTask(String contentStr,String connStr){
			this.contentStr = contentStr;
			this.connStr = connStr;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so onPostExecute can dismiss it after the background work returns.
			dialog = new CommonProgressDialog(SettingFeedbackActivity.this);
			dialog.setTitle("反馈提交中...");
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// When offline, the text is only kept in preferences under "feed_back_key" as "content
			// : contact", ahead of any text stored before, and nothing is sent.
			if(AppContext.getNetworkState() == ReaderEnum.NetState.Disconected){
				// 已保存的意见接在后面，不会被覆盖
				AppContext.preferencesHelper.putStringValue("feed_back_key", contentStr+" : "+connStr+AppContext.preferencesHelper.getString("feed_back_key", ""));
				return 1;
			}
			String realContent = "";
			try {
				// Example: content "good app" and contact "qq", with "old : x" already stored,
				// give "good app : qqold : x". No separator is placed between entries.
				realContent = realContent + (contentStr+" : "+connStr);
				if(AppContext.preferencesHelper.contains("feed_back_key")){
					realContent = realContent + AppContext.preferencesHelper.getStringValue("feed_back_key");
				}
				
				// 发送成功后不再带上保存的意见
				if(AppContext.getApiClient().feedbackRequest(realContent).isSuc()){
					AppContext.preferencesHelper.remove("feed_back_key");
					return 2;
				}
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 发送失败时意见连同已保存的一起留到下次提交
			AppContext.preferencesHelper.putStringValue("feed_back_key", realContent);
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			dialog = null;
			// Only 1 or 2 can arrive here, so the switch needs no default branch.
			switch (result) {
			case 1:
				CommonUtil.notify(SettingFeedbackActivity.this, "您的意见将会在您网络可用后提交,感谢您的反馈!");
				break;
			case 2:
				CommonUtil.notify(SettingFeedbackActivity.this, "您的反馈已提交,感谢您的反馈!");
				break;
			}
			// Closes the screen whether the text was sent or only stored.
			finish();
			super.onPostExecute(result);
		}
		
	}
}
