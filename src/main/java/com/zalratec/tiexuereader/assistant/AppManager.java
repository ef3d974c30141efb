/*
 * Eagerly built singleton with a private constructor; it holds no state.
 */
package com.zalratec.tiexuereader.assistant;

/**
 * 应用管理，单例
 */
public class AppManager {

	private static final AppManager sInstance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return sInstance;
	}
}
