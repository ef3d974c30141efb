/*
 * Lazily created singleton that decodes battery indicator images from drawable resources and
 * caches one bitmap per level under soft references. getInstance builds it on first use and takes
 * the activity from the ZLibrary instance as the resource context. deleteInstance empties the
 * cache and drops the singleton, so the next getInstance builds a fresh one with the activity
 * current at that time.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalratec.tiexuereader.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class ReadRenderSetting
{
	/**
	 * Keyed by level, which is the battery value divided by 11; soft values let the collector
	 * reclaim bitmaps under memory pressure.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> batteryBitmap;
	
	private static ReadRenderSetting mInstance = null;
	
	private Context mContext;

	private ReadRenderSetting()
	{
		batteryBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
		mContext = ((ZLAndroidLibrary )ZLibrary.Instance()).getActivity();
		mInstance = this;
	}

	/**
	 * Callers must not keep using an instance obtained before this call, because its map is set to
	 * null.
	 */
	public static void deleteInstance() {
		if(mInstance!=null){
			mInstance.batteryBitmap.clear();
			mInstance.batteryBitmap=null;
		}
		mInstance=null;
		
		System.gc();
		System.gc();
	}
	public static ReadRenderSetting getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ReadRenderSetting();
		}
		return mInstance;
	}
	
	public Bitmap getBatteryBitmapByLevel(int mBattery) {
		// Integer division maps 0–10 to level 0, 11–21 to 1, and 99–109 to 9; for example, 57
		// gives 5. Values 110 and above give level 10 or more, and -10 to -1 give 0 because
		// division truncates toward zero.
		int level = mBattery / 11;
		// Only values of -11 or below reach this branch, and they return null without touching the
		// cache.
		if (level < 0) {
			return null;
		}
		
		// Each level is decoded once and then served from the map, and decoded again once the
		// collector has cleared its soft reference.
		if(!batteryBitmap.containsKey(level) || batteryBitmap.get(level)==null || batteryBitmap.get(level).get()==null){
			Bitmap mBitmap = null;
			// Drops an entry whose soft reference was cleared before the fresh one is put.
			batteryBitmap.remove(level);
			switch (level) {
				case 0:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery0);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 1:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery1);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 2:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery2);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 3:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery3);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 4:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery4);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 5:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery5);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 6:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery6);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 7:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery7);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 8:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery8);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				case 9:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery9);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
				// Levels above 9 reuse the battery9 image, but each level keeps its own cache
				// entry and decodes it separately.
				default:
					mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.battery9);
					batteryBitmap.put(level, new SoftReference<Bitmap>(mBitmap));
					break;
			}
			
		}
		
		// Can be null if decodeResource returned null or the reference was cleared after the
		// check.
		return batteryBitmap.get(level).get();
	}
	
	
	
	
}
