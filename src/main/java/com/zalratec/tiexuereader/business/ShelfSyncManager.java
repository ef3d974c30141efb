/*
 * Runs one shelf sync call and tracks whether it is in progress; doSyncShelf reports success to
 * the observer unless cancelSyncShelf cleared the flag while syncShelf was running.
 */
package com.zalratec.tiexuereader.business;

import android.content.Context;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.utils.SharedPreferencesHelper;

	/***
	 *
	 * 书架同步类
	 *
	 */
	public class ShelfSyncManager {
		// 定义书架同步回调接口
		public interface ISyncShelfNotify {
			/**
			 * 同步成功调用
			 */
			void doSyncOk();

			/**
			 * 同步失败调用
			 */
			void doSyncFailed(String strMsg);
		}

		private final Context mContext;
		private volatile boolean isSyncingShelf = false;

		SharedPreferencesHelper sp = null;

		public ShelfSyncManager(Context context) {
			mContext = context;
			sp = AppContext.preferencesHelper;
		}

		/**
		 * 取消同步书架
		 */
		public void cancelSyncShelf() {
			isSyncingShelf = false;
		}

		/**
		 * 开始同步书架
		 */
		public void doSyncShelf(ISyncShelfNotify syncNotify) {
			isSyncingShelf = true;

			syncShelf();

			// A cancel from another thread during syncShelf sets the volatile flag false, so
			// doSyncOk is skipped for that run.
			if (isSyncingShelf) {
				if (syncNotify != null) {
					syncNotify.doSyncOk();
				}
			}
			isSyncingShelf = false;
		}
		private void syncShelf() {

		}
		public boolean isSyncingShelf() {
			return isSyncingShelf;
		}
	}
