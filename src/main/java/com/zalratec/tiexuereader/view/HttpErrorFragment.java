/*
 * Placeholder page built in code as one centered TextView that holds the connection-error text.
 */
package com.zalratec.tiexuereader.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.ui.base.BaseFragment;

/**
 * 网络错误时占位的碎片，只显示一行提示
 */
public class HttpErrorFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity() is the host Activity while the view is being created.
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(R.string.msg_connection_error);
		return view;
	}

	/**
	 * Nothing to load, so show() does nothing.
	 */
	@Override
	public void show() {
	}

	@Override
	public String getFragmentTag() {
		// Fixed tag string, the same for every instance.
		return "HttpErrorFragment";
	}
}
