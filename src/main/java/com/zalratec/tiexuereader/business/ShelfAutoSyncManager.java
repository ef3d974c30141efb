/*
 * Runs shelf syncing on a background thread that owns its own Looper. startWork starts the thread
 * running mSyncShelfRunnable, which publishes mLooper and mHandler. When the auto flag is set, a
 * second thread waits for that handler and posts the first refresh message. Each refresh calls
 * ShelfSyncManager.doSyncShelf with the stored observer if the saved time check passes, then
 * re-posts itself every five minutes while isAutoSyncShelf stays true. stopWork quits the looper
 * and drops the handler, which ends the loop.
 */
package com.zalratec.tiexuereader.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.utils.SharedPreferencesHelper;

/***
 *
 * 书架定时轮询类
 *
 */
public class ShelfAutoSyncManager {

	private final int MSG_AUTO_REFRESH = 4097;

	/**
	 * 标识是否开启了自动更新
	 */
	volatile boolean isAutoSyncShelf = false;

	private Handler mHandler = null;
	private Looper mLooper = null;
	private ShelfSyncManager.ISyncShelfNotify observer = null;
	SharedPreferencesHelper sp = null;
	ShelfSyncManager syncManager = null;
	final Context mContext;

	public ShelfAutoSyncManager(Context context) {
		mContext = context;
		sp = AppContext.preferencesHelper;
		isAutoSyncShelf = false;
		syncManager = new ShelfSyncManager(mContext);
	}

	/**
	 * 启动自动同步书架，在某些数据变化时需要修改自动同步标志
	 */
	public void autoSyncShelfOnChanged() {
		isAutoSyncShelf = true;
		// Before startWork has built the handler, mHandler is null and nothing is posted; the flag
		// alone makes a later startWork post the first refresh.
		if (isAutoSyncShelf && mHandler != null)
			mHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
	}

	public void cancelSyncShelf() {
		syncManager.cancelSyncShelf();
	}

	/**
	 * 获取同步书架状态
	 */
	public boolean isSyncingShelf() {
		return syncManager.isSyncingShelf();
	}

	/**
	 * 设置同步书架回调接口
	 */
	public void setSyncShelfObserver(ShelfSyncManager.ISyncShelfNotify syncNotify) {
		observer = syncNotify;
	}


	/**
	 * 启动自动轮询更新服务
	 **/
	public void startWork() {
		// Quitting the earlier looper ends the earlier polling thread, so a restart leaves only
		// one timer chain running.
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		}
		mHandler = null;
		Thread thread = new Thread(mSyncShelfRunnable);
		thread.start();
		if (isAutoSyncShelf) {

			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 0;

					// 等待轮询线程的Looper和Handler就绪，最多等待约1.4秒
					while (true) {
						if (mHandler!=null&&mLooper!=null)
							break;

						i++;
						if (i >= 15)
							break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (mHandler != null)
						mHandler.sendEmptyMessage(MSG_AUTO_REFRESH);
				}
			});
			thread.start();
		}
	}


	/**
	 * 停止自实时更新任务
	 */
	public void stopWork() {
		if (mLooper != null)
			mLooper.quit();
		mLooper = null;
		mHandler = null;
	}

	/**
	 * 异步同步书架子线程
	 */
	final Runnable mSyncShelfRunnable = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();// prepare looper necessarily
			mLooper = Looper.myLooper();
			mHandler = new Handler(mLooper) { // handle to continue running
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_AUTO_REFRESH:
							long startTime = sp.getLongValue("lastUpdateShelfDateKey", 0L);
							// The sync runs only when the saved time is under an hour before now;
							// with the default 0 the sum is 3600000, far below the current millis,
							// so the sync is skipped.
							if (3600000L + startTime > System.currentTimeMillis()) {
									syncManager.doSyncShelf(observer);
							}


							if (isAutoSyncShelf) {
								// Re-arming here is what keeps polling alive; once the flag is
								// false the chain stops after this message.
								Message msgTimer = mHandler.obtainMessage(MSG_AUTO_REFRESH, observer);
								mHandler.sendMessageDelayed(msgTimer, 300000L); // 5分钟定时刷新
							}
							break;
						default:
							break;
					}
				}
			};
			Looper.loop();// loop...
		}
	};
}
