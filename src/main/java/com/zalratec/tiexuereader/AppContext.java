/*
 * Android application class that, on creation, publishes itself as a static singleton and builds
 * the shared API client, business managers, download manager and image loader. It then records the
 * package version and the distribution channel. Screens reach these services through the static
 * getters and instance fields. Several public static fields act as mutable state shared between
 * screens, such as currentReadingBookInfo, shelfBookList, user and the refresh flags. getInstance,
 * getApiClient and getAppManager return null until onCreate has run.
 */
package com.zalratec.tiexuereader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalratec.tiexuereader.api.ApiClient;
import com.zalratec.tiexuereader.assistant.AppManager;
import com.zalratec.tiexuereader.business.BookShelfBusiness;
import com.zalratec.tiexuereader.business.BookStoreBusiness;
import com.zalratec.tiexuereader.business.DownloadManager;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.myhttp.NetworkHelper;
import com.zalratec.tiexuereader.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class AppContext extends ZLAndroidApplication {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    public static ShelfBookColligate currentReadingBookInfo;
    public static Activity readActivity;

    public static boolean active = true;//Activity当前是否可见

    public static boolean shelfWantsRefresh = false;

    public static boolean settingWantsRefresh = false;

    public static boolean settingUserInfoWantsRefresh = true;

    public static String sMarketName = "";

    public static List<ShelfBookColligate> shelfBookList = new ArrayList<ShelfBookColligate>();
    public static SharedPreferencesHelper preferencesHelper;
    public static UserInfo user;
    public DeviceInfo deviceInfo;
    public AppException appException;
    private static AppContext sInstance;
    private static ApiClient sApiClient;

    public int appVersionCode;
    public String appVersionName;

    public ImageLoader imageLoader;
    private static AppManager appManager;

    public BookShelfBusiness bookShelfManager;
    public BookStoreBusiness bookStoreManager;
    public DownloadManager downloadManager;

    public static ApiClient getApiClient() {
        return sApiClient;
    }

    public static AppManager getAppManager() {
        return appManager;
    }

    /**
     * Uses the singleton as the Context, so it needs onCreate to have run first.
     */
    public static ReaderEnum.NetState getNetworkState() {
        return NetworkHelper.getNetState(getInstance());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        initAppInfo();
        this.getMarketName();

    }

    private void init() {
        // Assigned first so that getInstance returns this application to anything built during the
        // rest of startup, including AppConfig.getCacheRootPath.
        sInstance = this;
        PreferenceManager.getDefaultSharedPreferences(this);
        preferencesHelper = SharedPreferencesHelper.getInstance(this);
        sApiClient = new ApiClient(this);
        appManager = AppManager.getAppManager();
        appException = new AppException();
        bookShelfManager = BookShelfBusiness.getInstance(this);
        bookStoreManager = BookStoreBusiness.getInstance(this);
        downloadManager = new DownloadManager(this);
        UserBusiness.initUser();
        // Configures the image loader before getInstance is used below; the library will not
        // display images until init has been given a configuration.
        initImageLoader(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
    }

    private void initAppInfo() {
        Log.d("App", "initAppInfo");
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version falls back to name 1.0 and code 1, so both
            // fields are always set.
            pi = new PackageInfo();
            pi.versionName = "1.0";
            pi.versionCode = 1;
        }

        appVersionCode = pi.versionCode;
        appVersionName = pi.versionName;
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // Unlike initAppInfo, a failed lookup here yields an empty PackageInfo with default fields
        // rather than fixed values, so callers never receive null.
        if (pi == null) {
            pi = new PackageInfo();
        }
        return pi;
    }

    public String getMarketName() {
        try {
            // Reads the channel entry from the manifest's application meta-data and caches it in
            // the static sMarketName. If the package is not found, the name is reset to empty.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            sMarketName = info.metaData.get("UMENG_CHANNEL").toString();
        } catch (PackageManager.NameNotFoundException e) {
            sMarketName = "";
            e.printStackTrace();
        }
        return sMarketName;
    }

    private void initImageLoader(Context context) {
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below UI work. LIFO order
        // means the most recently requested images, usually the rows now on screen, load first.
        // Disk cache file names are MD5 hashes of the URI, and only one size per image is kept in
        // memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

}
