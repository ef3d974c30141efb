/*
 * Base for the app's IntentServices: onHandleIntent runs on the service's worker thread and here
 * only logs the subclass name and intent when AppContext.DEBUG is set.
 */
package com.zalratec.tiexuereader.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalratec.tiexuereader.utils.CommonUtil;

/**
 * 应用后台服务的基类
 */
public abstract class BaseIntentService extends IntentService {

	public BaseIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		CommonUtil.logD(getClass().getSimpleName() + " onHandleIntent " + intent);
	}
}
