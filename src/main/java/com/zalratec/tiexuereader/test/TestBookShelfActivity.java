/*
 * Activity that only sets the same test layout as the other test activity and does nothing else.
 */
package com.zalratec.tiexuereader.test;

import android.os.Bundle;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.ui.base.BaseActivity;

public class TestBookShelfActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test);
		
		
	}
}
