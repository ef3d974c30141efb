/*
 * Thin wrapper over the app's default SharedPreferences in which each write is a separate commit;
 * getLongValue and getStringValue are shorthands for the plain getters.
 */
package com.zalratec.tiexuereader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写
 */
public class SharedPreferencesHelper {

	private final SharedPreferences mPreferences;

	private SharedPreferencesHelper(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Builds a new wrapper on every call; it uses the application context, so no Activity is held.
	 */
	public static SharedPreferencesHelper getInstance(Context context) {
		return new SharedPreferencesHelper(context);
	}

	public int getInt(String key, int defValue) {
		// A key stored under a different type makes these getters throw ClassCastException.
		return mPreferences.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public long getLongValue(String key, long defValue) {
		return getLong(key, defValue);
	}

	public String getStringValue(String key) {
		return getString(key, null);
	}

	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	public void putIntValue(String key, int value) {
		// commit writes on the calling thread before returning, and its success flag is dropped.
		mPreferences.edit().putInt(key, value).commit();
	}

	public void putStringValue(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void putLongValue(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		mPreferences.edit().remove(key).commit();
	}
}
