/*
 * Stand-in for the Umeng update SDK (an outside update service that can't be had here), with just
 * what SettingFragment calls. update() asks the store server (system property "api.base", default
 * as api/ApiConfig) for the latest version with GET app/Version.aspx, answered as
 * {"ret":0,"versioncode":N,"versionname":"..."}, compares it with the app's versionCode and reports
 * to the listener on the main thread after the request, as the SDK does: 0 a newer version, 1 none,
 * 3 server not reached. The wifi and popup settings are taken and not used (the caller turns both
 * off). showUpdateDialog shows the new version in a plain dialog; nothing is downloaded.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(final Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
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
                final int result = status;
                final UpdateResponse answer = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sListener != null) {
                            sListener.onUpdateReturned(result, answer);
                        }
                    }
                });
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

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
