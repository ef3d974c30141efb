/*
 * Maps the active network reported by ConnectivityManager onto the app's three network states.
 */
package com.zalratec.tiexuereader.myhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalratec.tiexuereader.config.ReaderEnum;

public final class NetworkHelper {

	/**
	 * @return 当前网络状态：断开、Wifi或移动网络
	 */
	public static ReaderEnum.NetState getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network, or a network that is present but not connected all
		// count as disconnected.
		if (info == null || !info.isConnected()) {
			return ReaderEnum.NetState.Disconected;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ReaderEnum.NetState.Wifi;
		}
		// Every connected type other than Wi-Fi, Ethernet included, is reported as Mobile.
		return ReaderEnum.NetState.Mobile;
	}

	private NetworkHelper() {
	}
}
