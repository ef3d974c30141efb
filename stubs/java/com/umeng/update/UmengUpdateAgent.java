/*
 * Stand-in for the Umeng update SDK (an outside update service that can't be had here).
 * update() asks the store server (system property "api.base", default as api/ApiConfig) for the
 * latest version with GET app/Version.aspx, answered as {"ret":0,"versioncode":N,"versionname":"..."},
 * compares it with the app's versionCode and reports on the main thread, as the SDK does, after the
 * request: 0 a newer version, 1 none, 2 only-wifi set and not on wifi, 3 server not reached.
 * showUpdateDialog only shows the new version; nothing is downloaded.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static boolean sUpdateOnlyWifi = true;
    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(final Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (sUpdateOnlyWifi && !onWifi(context)) {
            report(mainHandler, context, 2, null);
            return;
        }
        new Thread("UmengUpdateAgent") {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    JSONObject o = new JSONObject(get(System.getProperty("api.base",
                            "http://androidapi.novelstore.example/") + "app/Version.aspx"));
                    if (o.getInt("ret") != 0) {
                        throw new Exception("ret=" + o.getInt("ret"));
                    }
                    response = new UpdateResponse(o.getInt("versioncode"), o.getString("versionname"));
                    int current = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    status = response.versionCode > current ? 0 : 1;
                } catch (Exception e) {
                    Log.d(TAG, "update check failed: " + e);
                    status = 3;
                }
                report(mainHandler, context, status, response);
            }
        }.start();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本: " + response.version)
                .setPositiveButton("确定", null)
                .show();
    }

    private static void report(Handler mainHandler, final Context context, final int status,
            final UpdateResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "update status " + status);
                if (status == 0 && sUpdateAutoPopup) {
                    showUpdateDialog(context, response);
                }
                if (sListener != null) {
                    sListener.onUpdateReturned(status, response);
                }
            }
        });
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
