/*
 * Shows a "recommended apps" screen with a back button and two tappable rows. Each row turns a
 * fixed download address into an ACTION_VIEW intent, so whichever installed app handles that link
 * does the actual download. onCreate inflates the layout before initView runs, because every
 * findViewById lookup depends on those views existing.
 */
package com.zalratec.tiexuereader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.ui.base.BaseActivity;

public class SettingRecommendActivity  extends BaseActivity{

	ImageView backImageView;
	TextView titleTextView;
	
	LinearLayout tiexue_forumeLayout;
	LinearLayout pengfu_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_recommend_app);
		
		// Must stay after setContentView; before it, findViewById returns null and the listener
		// setup below would fail.
		initView();
	}
	
	private void initView(){
		backImageView = (ImageView)findViewById(R.id.backbutton);
		titleTextView = (TextView)findViewById(R.id.title);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingRecommendActivity.this.finish();
			}
		});
		
		titleTextView.setText("推荐app");
		
		tiexue_forumeLayout = (LinearLayout)findViewById(R.id.setting_recommend_app_tiexue_forum);
		tiexue_forumeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a Uri is built here; nothing is fetched by this activity, the link is
				// handed to the system.
				Uri uri = Uri.parse("http://m.forum-app.example/download/forum.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				SettingRecommendActivity.this.startActivity(intent);
			}
		});
		
		pengfu_layout = (LinearLayout)findViewById(R.id.setting_recommend_app_pengfu);
		// Same pattern as the row above, differing only in the address handed to ACTION_VIEW.
		pengfu_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://download.apps.example/apkfiles/jokes/jokesweb.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				SettingRecommendActivity.this.startActivity(intent);
			}
		});
	}

}
