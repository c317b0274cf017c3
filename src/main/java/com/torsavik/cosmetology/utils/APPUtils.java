/*
 * Static helpers that report device use to a remote service and read app and locale details.
 * addData and addMembrane each reduce a device id to its MAC part, build a form map and return a
 * POST request whose listeners only log failures. addData also adds stored location fields and
 * fires an upload event. The other methods read the package label, the version name and the
 * configured language code.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torsavik.cosmetology.TestTz;
import com.torsavik.cosmetology.bean.AuthorPostRequest;
import com.torsavik.cosmetology.bean.JSONMessage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class APPUtils {
    public static String TAG = "APPUtils";
    public static String devUrlStr = "https://beauty-service.example:8080/SmartBeauty/login/insert_device";
    public static String membraneUrlStr = "https://beauty-service.example:8080/SmartBeauty/login/insert_membrane";

    /**
     * 上传数据
     */
    public static Request<JSONMessage> addData(final Context context, String devId, int num) {
        // Keeps the part before the first "@": "AA:BB@ble" gives "AA:BB", and an id without "@" is
        // used whole.
        String mac = devId.split("@")[0];
        Map<String, String> map = new HashMap();
        map.put("mac", mac);
        // num is sent as decimal text, e.g. 3 becomes "3".
        map.put("type", num + "");
        // Location comes from stored preferences; a missing text field is sent as "" and a missing
        // coordinate as "0".
        map.put("province", SharedPreferencesUtil.getData("province", "").toString());
        map.put("city", SharedPreferencesUtil.getData("city", "").toString());
        map.put("address", SharedPreferencesUtil.getData("address", "").toString());
        map.put("longitude", SharedPreferencesUtil.getData("longitude", "0").toString());
        map.put("latitude", SharedPreferencesUtil.getData("latitude", "0").toString());
        map.put("data_sources", 1 + "");
        Log.e("数据:" + JSON.toJSONString(map));
        TestTz.fireUploadEvent(context, mac);
        // The caller receives the request; the listeners below run when it completes.
        return new AuthorPostRequest(context, devUrlStr, new Response.Listener<JSONMessage>() {
            @Override
            public void onResponse(JSONMessage jsonMessage) {
                // The result code is read only so that a failure such as a null response raises an
                // exception, which is logged rather than thrown.
                try {
                    jsonMessage.getResultCode();
                } catch (Exception e) {
                    Log.e(TAG, "上传失败=" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged at debug level; nothing is retried.
                Log.d(TAG, "提交异常" + error.getMessage());
            }
        }, map, "1");
    }

    /**
     * 上传数据
     */
    public static Request<JSONMessage> addMembrane(final Context context, String devId, int num) {
        // Same MAC extraction as addData.
        String mac = devId.split("@")[0];
        Map<String, String> map = new HashMap();
        map.put("mac", mac);
        // Unlike addData, only mac and type are sent, and to the membrane endpoint.
        map.put("type", num + "");

        Log.e("数据1:" + JSON.toJSONString(map));

        return new AuthorPostRequest(context, membraneUrlStr, new Response.Listener<JSONMessage>() {
            @Override
            public void onResponse(JSONMessage jsonMessage) {
                try {
                    jsonMessage.getResultCode();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "上传失败=" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.d(TAG, "提交异常" + error.getMessage());
            }
        }, map, "1");
    }

    /**
     * Throws even when reached by reflection, so the class stays static-only.
     */
    private APPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * get app name
     *
     * @param context
     * @return app name
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is the resource id of the app label, resolved against the current
            // resources.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails.
        return null;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null on lookup failure, unlike MyFragment.getVersion, which falls back to "1.1".
        return null;
    }

    /**
     * getLanguage 获取当前语言
     *
     * @param context
     * @return 当前语言代码
     */
    public static String getLanguage(Context context) {
        // Takes the configuration locale, so the result is a language code such as "zh" or "en",
        // which MyFragment compares with "zh".
        Locale l = context.getResources().getConfiguration().locale;
        return l.getLanguage();
    }
}
