package com.zalratec.tiexuereader.ui.base;

import android.support.v4.app.FragmentActivity;

import com.zalratec.tiexuereader.R;

/**
 * Base of the app's screens. onCreate sets no content: each screen sets its own, and may request
 * window features first.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 关闭界面，使用返回动画
	 */
	public void defaultFinish() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
