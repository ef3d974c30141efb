/*
 * Shows the About screen: a fixed title, the app version name taken from AppContext, and a back
 * image that closes the activity.
 */
package com.zalratec.tiexuereader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.ui.base.BaseActivity;

/**
 * 应用信息类
 */
public class SettingAboutActivity extends BaseActivity {
	ImageView backImageView;
	TextView titleTextView;
	TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about);
		initView();
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.backbutton);
		titleTextView = (TextView) findViewById(R.id.title);
		versionTextView = (TextView) findViewById(R.id.version_view);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText("关于");
		// The version name is shown after the "版本:" prefix, for example "版本:" followed by
		// appVersionName.
		versionTextView.setText("版本:" + AppContext.getInstance().appVersionName);
	}
}
