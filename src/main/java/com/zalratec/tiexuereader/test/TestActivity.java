/*
 * Activity whose button fetches a test response through the API client on a background thread and
 * shows it in a text view. Pressing the button first shows a notice and a waiting text, then a new
 * thread makes the call and posts a Message to the main-thread handler, which is the only code
 * that touches the view afterwards. The message is sent whether or not the call succeeded; on
 * failure it carries no bundle data.
 */
package com.zalratec.tiexuereader.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.myhttp.SimpleResponse;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;

public class TestActivity extends BaseActivity{

	Button button;
	TextView textView;
	
	/**
	 * Runs on the main thread, so it may touch textView; only what 0 updates the view, showing the
	 * response's string form and its content on separate lines.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String contentString = bundle.getString("content");
				String bodyStr = bundle.getString("body");
				textView.setText(contentString+"\r\n<br/>"+bodyStr);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test);
		
		button = (Button)findViewById(R.id.button_test);
		textView = (TextView) findViewById(R.id.test_textview);
		
		// Each click starts a new thread, so repeated clicks can run several calls at once, each
		// ending in its own setText.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.notify(TestActivity.this, "开始执行");
				textView.setText("等待内容中...");
				new Thread(){
					public void run() {
						super.run();
						// Created before the try so that a message is posted even when the call
						// throws; what stays at its default of 0 in that case.
						Message msg = new Message();
						try {
							final SimpleResponse response = AppContext.getApiClient().pengfuTest();
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("content", response.toString());
							bundle.putString("body", response.getContent());
							msg.setData(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						handler.sendMessage(msg);
					}
				}.start();
				
			}
		});
	}
	
	
}
