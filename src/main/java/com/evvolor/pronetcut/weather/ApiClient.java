/*
 * Posts request maps to a web service and builds the common device fields sent with them. doPost
 * turns the map into JSON with changeToJsonString, signs it by hashing the JSON plus a fixed
 * suffix, sends both as a form body and parses the reply as a JSON object. getBaseParam gathers
 * package, version, OS, locale, time zone and device id values through the other static helpers.
 */
package com.evvolor.pronetcut.weather;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.evvolor.pronetcut.utils.DateUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    private static String boundaryPrefix = "--";
    private static String lineBreak = "\r\n";
    private static String appKey = "Examplevendorboundary";
    private static String multipartContentType = "multipart/form-data";
    private static String charset = "UTF-8";

    public static JSONObject doPost(String uri, Map params) throws IOException, JSONException {
        String jsonParams = changeToJsonString(params);
        // v is computed from the exact JSON text sent as data, so both fields must come from the
        // same jsonParams string.
        StringBuffer verSb = new StringBuffer(jsonParams).append("_SIGNATURE_SALT_PLACEHOLDER");
        String version = DateUtils.MD5Encode(verSb.toString());
        URL url = new URL(uri);
        HttpURLConnection httpConnection = null;

        httpConnection = (HttpURLConnection) url.openConnection();

        httpConnection.setDoOutput(true);
        httpConnection.setDoInput(true);
        httpConnection.setRequestMethod("POST");
        httpConnection.setUseCaches(false);
        // Reads wait up to 10 seconds and connecting up to 5 seconds. Timeouts and other IO
        // failures are thrown to the caller.
        httpConnection.setReadTimeout(10000);
        httpConnection.setConnectTimeout(5000);
        httpConnection.setInstanceFollowRedirects(true);

        httpConnection.connect();
        DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());

        StringBuffer paramStringBuffer = new StringBuffer("");

        // writeBytes keeps only the low byte of each char, so the JSON is URL-encoded first to
        // turn any non-ASCII text into ASCII escapes.
        paramStringBuffer.append("data=").append(URLEncoder.encode(jsonParams, "utf-8"));
        paramStringBuffer.append("&v=").append(version.toLowerCase());
        dos.writeBytes(paramStringBuffer.toString());

        dos.flush();
        dos.close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "utf-8"));
        StringBuffer response = new StringBuffer("");
        String oneLine;
        // Lines are joined without their line breaks. A body that is not a JSON object makes the
        // constructor throw JSONException.
        while ((oneLine = reader.readLine()) != null) {
            response.append(oneLine);
        }

        reader.close();

        httpConnection.disconnect();
        return new JSONObject(response.toString());
    }


    /**
     * Copies each entry into a JSONObject and returns its text. A key that is not a String ends
     * the loop with a printed exception, but the entries copied before it are still returned. A
     * null value leaves its key out, and a null map gives an empty object.
     */
    public static String changeToJsonString(Map map) {
        JSONObject obj = new JSONObject();
        try {
            for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();
                Object value = map.get(key);
                obj.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();

    }


    public static Map getBaseParam(Context context) {
        Map map = new HashMap();
        map.put("ch", "googleplay");
        map.put("pkg_name", context.getPackageName());
        map.put("ver", getApkVersion(context));
        map.put("os_ver", getAndroidOsVersion());
        map.put("api_level", Build.VERSION.SDK_INT);
        map.put("android_id", getAndroidID(context));
        map.put("aid", getAndroidID(context));
        map.put("language", context.getResources().getConfiguration().locale.toString());
        map.put("timezone", TimeZone.getDefault().getID());
        map.put("sub_ch", "");

        // Both conditions test constant strings, so from is always set to googleplay and referrer
        // is never added.
        if (!TextUtils.isEmpty("googleplay") || !TextUtils.isEmpty("")) {
            map.put("from", "googleplay");
        }
        if (!"".equals("")) {
            map.put("referrer", "");
        }
        return map;
    }

    public static int getApkVersion(Context context) {
        // Integer.MAX_VALUE is returned when the package lookup fails.
        int version = Integer.MAX_VALUE;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAndroidOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes an empty string, so the map never holds null for it.
        if (androidId == null)
            androidId = "";
        return androidId;
    }
}
