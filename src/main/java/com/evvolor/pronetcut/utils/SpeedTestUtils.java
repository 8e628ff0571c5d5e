/*
 * Runs a download speed test, times DNS lookups and fetches speed-test server settings.
 * httpGetSpeedTest starts a download thread. Once the response succeeds, that thread starts a
 * refresh thread that samples the device's received-byte counter about once a second, smooths the
 * reading and drives the listener's animation and speed callbacks. The two threads share static
 * fields, so two tests running at once would overwrite each other's counters. getSwitchFromServer
 * sends the location to a portal and stores the returned server URLs, countries and check domains
 * in the global settings preferences.
 */
package com.evvolor.pronetcut.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.evvolor.pronetcut.ApplicationEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SpeedTestUtils {
    /** Key of the speed-test portal URL in the global settings. */
    public static final String KEY_PORTAL_URL = "speedtest_portal_url";
    /**
     * Weighted sum of the smoothed speeds: each reading is multiplied by the sample count at that
     * moment. It is divided later by the triangular sum of the counts.
     */
    private static long totalBytes = 0L;
    /**
     * Set to 1 once any body chunk has been read. A failed download still gives a result only if
     * data arrived.
     */
    private static int hasData = 0;
    private static long startTime = System.currentTimeMillis();
    /**
     * Copy of the refresh thread's sample count, read by the download thread to build the final
     * divisor.
     */
    private static int sampleCount = 0;

    /**
     * Returns the download thread so the caller can interrupt it. maxConnectTime is in
     * milliseconds and caps the reading time. A value of exactly 3000 marks the result as
     * auto-switch. The listener is called on these worker threads, not on the caller's thread.
     */
    public static Thread httpGetSpeedTest(final String url, final SpeedTestListener httpSpeedTestCallback, final int maxConnectTime, final String country) throws IOException {

        // Shared counters are reset before either thread starts.
        totalBytes = 0L;
        hasData = 0;
        sampleCount = 0;

        LogUtils.d("speedtest", "testurl =" + url);

        final Thread refreshThread = new Thread() {
            @Override
            public final void run() {
                LogUtils.d("speedtest", "refreshArrowThread");
                long maxCurrentSpeed = 0L;
                try {
                    long rxStart = 0L;
                    long rxEnd = 0L;
                    int sampleCount = 1;
                    long targetSpeed = 0L;
                    long currentSpeed = 0L;
                    while (!isInterrupted()) {
                        currentSpeed = targetSpeed;
                        // The reading is the bytes received during the previous one-second window.
                        // It is 0 on the first pass because both counters start at 0.
                        targetSpeed = rxEnd - rxStart;

                        // A new peak is taken as is. A lower, nonzero reading is replaced relative
                        // to the peak. Examples with a peak of 1,000,000: at sample 4 the value
                        // becomes 1,080,000. At sample 3, a reading of 800,000 becomes 940,000,
                        // and a reading of 400,000 (below half the peak) becomes 700,000.
                        if (targetSpeed >= maxCurrentSpeed) {
                            maxCurrentSpeed = targetSpeed;
                        } else if (targetSpeed > 0){
                            if (sampleCount % 2 == 0) {
                                targetSpeed = (long)(maxCurrentSpeed + maxCurrentSpeed * 0.02 * sampleCount);
                            } else {
                                if (targetSpeed < maxCurrentSpeed / 2) {
                                    targetSpeed = (long) (maxCurrentSpeed - maxCurrentSpeed * 0.3);
                                } else {
                                    targetSpeed = (long) (maxCurrentSpeed - maxCurrentSpeed * 0.02 * sampleCount);
                                }
                            }
                        }

                        // Uses the static count from the previous pass. It is 0 on the first pass
                        // and equals k on the k-th pass after that.
                        totalBytes += (targetSpeed * SpeedTestUtils.sampleCount);
                        // The pointer moves from the old value toward the new one in 50 steps of
                        // 20 ms. Integer division truncates the step size, so the last step stops
                        // short of the target.
                        long speedDiff = targetSpeed - currentSpeed;
                        // The window around the animation loop is about one second. TrafficStats
                        // counts all received bytes on the device, not only this download.
                        rxStart = TrafficStats.getTotalRxBytes();
                        for (int i = 0; i < 50; i++) {
                            Thread.sleep(20);
                            httpSpeedTestCallback.pointerAnimation((currentSpeed + speedDiff / 50 * i));
                        }

                        rxEnd = TrafficStats.getTotalRxBytes();
                        httpSpeedTestCallback.currentSpeed(targetSpeed);
                        sampleCount++;
                        SpeedTestUtils.sampleCount = sampleCount;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread speedTestThread = new Thread() {
            @Override
            public final void run() {
                try {
                    final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
                    // Connect timeout is 5 s and read timeout is 6 s. A read timeout ends in the
                    // catch block below.
                    builder.connectTimeout(5, TimeUnit.SECONDS);
                    builder.readTimeout(6000, TimeUnit.MILLISECONDS);
                    final okhttp3.OkHttpClient client = builder.build();

                    okhttp3.Request request = new okhttp3.Request.Builder()
                            .url(url)
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0")
                            .build();

                    LogUtils.d("speedtest", "client.newCall(request).execute();");
                    okhttp3.Response response = client.newCall(request).execute();
                    LogUtils.d("speedtest", "client.newCall(request).execute() finished");
                    // Returns without starting the refresh thread, and no listener callback is
                    // made.
                    if (!response.isSuccessful() || httpSpeedTestCallback == null) {
                        return;
                    }

                    refreshThread.start();

                    InputStream is = response.body().byteStream();

                    // The data is read into a 4 KiB buffer and thrown away. Reading stops at end
                    // of stream, on interrupt, or when maxConnectTime has passed. The time is
                    // checked after each read, so the last read can run past the limit.
                    byte[] buffer = new byte[4 * 1024];
                    long dt = 0;
                    long startTime = System.currentTimeMillis();
                    dt = System.currentTimeMillis() - startTime;
                    while (!isInterrupted() && is.read(buffer) != -1
                            && dt < maxConnectTime) {
                        dt = System.currentTimeMillis() - startTime;
                        hasData = 1;
                    }

                    response.body().close();

                    // Computes 1+2+…+n, the sum of the weights in totalBytes. For example, 3
                    // samples give 6.
                    int sampleCounts = 0;
                    for(int i = 1; i < sampleCount + 1; i++) {
                        sampleCounts = sampleCounts + i;
                    }

                    httpSpeedTestCallback.testResult(sampleCounts, totalBytes, new SpeedTestParams(maxConnectTime, url, country));
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure after data arrived and more than two samples still reports a
                    // partial result. Otherwise the listener gets handleConnectException.
                    if (hasData == 1 && sampleCount > 2) {
                        int sampleCounts = 0;
                        for(int i = 1; i < sampleCount + 1; i++) {
                            sampleCounts = sampleCounts + i;
                        }
                        httpSpeedTestCallback.testResult(sampleCounts, totalBytes, new SpeedTestParams(maxConnectTime, url, country));
                        hasData = 0;
                    } else {
                        httpSpeedTestCallback.handleConnectException(new SpeedTestParams(maxConnectTime, url, country));
                    }
                } finally {
                    LogUtils.e("speedtest", "refreshArrowThread set interrupt");
                    // Runs on every exit path, so the refresh loop never outlives the download.
                    refreshThread.interrupt();
                }
            }
        };
        speedTestThread.start();
        return speedTestThread;
    }

    /**
     * Times only InetAddress.getByName in wall-clock milliseconds and keeps the first address
     * returned. An unresolvable name throws to the caller.
     */
    public static DnsLookupResult dnsLookUp(String domain) throws UnknownHostException {

        Long timeBegin = System.currentTimeMillis();
        InetAddress address = InetAddress.getByName(domain);
        String ipAddress = address.getHostAddress();
        Long timeEnd = System.currentTimeMillis();
        Long timeCost = timeEnd - timeBegin;
        DnsLookupResult result = new DnsLookupResult();
        result.timeCost = timeCost;
        result.domain = domain;
        result.ipAddress = ipAddress;
        return result;
    }

    public static final class DnsLookupResult {
        public long timeCost;
        public String domain;
        public String ipAddress;
    }

    public static final class SpeedTestParams implements Serializable {
        public boolean isAutoSwitch;
        public String testUrl;
        public String country;

        public SpeedTestParams(int maxConnectTime, String testUrl, String country) {
            // Only a maxConnectTime of exactly 3000 counts as auto-switch.
            this.isAutoSwitch = (maxConnectTime == 3000 ? true : false);
            this.testUrl = testUrl;
            this.country = country;
        }

        public SpeedTestParams(boolean isAutoSwitch, String testUrl, String country) {
            this.isAutoSwitch = isAutoSwitch;
            this.testUrl = testUrl;
            this.country = country;
        }
    }

    public interface SpeedTestListener {
        public abstract void currentSpeed(long currentSpeed);
        /**
         * runTIme receives the triangular sum of sample counts, and totalReceiveBytes receives the
         * weighted byte total.
         */
        public abstract void testResult(long runTIme, long totalReceiveBytes, SpeedTestParams params);
        public abstract void handleConnectException(SpeedTestParams params);
        public abstract void pointerAnimation(long XTick);
    }

    /**
     * Returns true once the request has been sent. The reply is handled later in the AQuery
     * callback, so the preferences are not yet updated when this returns. It returns false if the
     * basic parameters can't be added or building the request throws.
     */
    public static boolean getSwitchFromServer(final Context mContext, double curLatitude, double curLongtitude) {
        boolean dataobtained = true;

        Map<String, Object> paramMap = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        com.androidquery.AQuery query = new com.androidquery.AQuery(mContext);

        try {
            json.put("action", "geo_speed_test_address");
            json.put("lng", curLongtitude);
            json.put("lat", curLatitude);

            boolean result = ParamUtils.makeBasicParam4Json(mContext, json);
            if (result) {
                paramMap.put("data", json.toString());
                // "v" is the output of DateUtils.MD5Encode over the JSON text with a fixed suffix
                // appended, sent next to the data.
                paramMap.put("v", DateUtils.MD5Encode(json.toString() + "_YOUR_SIGN_SALT"));
                // The portal URL can be overridden through the KEY_PORTAL_URL preference, with a
                // built-in default.
                String portal = ApplicationEx.getInstance().getGlobalSettingPreference()
                        .getString(KEY_PORTAL_URL, "http://speedtest.acmeapps.example/view/portal/api.php");
                query.ajax(portal, paramMap, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
                    @Override
                    public final void callback(String url, JSONObject object,
                                         com.androidquery.callback.AjaxStatus status) {
                        try {
                            // A status code of 0 means success. Any other reply leaves the stored
                            // settings unchanged.
                            if (object != null && object.getJSONObject("status").getInt("code") == 0) {
                                String speedtesturl = "";
                                String country = "";
                                SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
                                // 获取内容
                                JSONObject data = object.getJSONObject("data");

                                JSONArray array = new JSONArray(data.get("serverList").toString());
                                // The server list sets the comma-joined values. No servers gives
                                // "," for both. One server gives its URL and "country,". Two
                                // servers give "url0,url1" and "c0,c1". With more servers neither
                                // branch matches and both stay empty.
                                if (array.length() == 0) {
                                    speedtesturl = ",";
                                    country = ",";
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    if (i == 0 && array.length() == 1) {
                                        JSONObject speedServer = (JSONObject) array.get(i);
                                        speedtesturl = speedServer.get("server").toString();
                                        country = speedServer.getString("country") + ",";
                                        break;
                                    }
                                    if (i == 1 && array.length() == 2) {
                                        JSONObject speedServer = (JSONObject) array.get(0);
                                        speedtesturl = speedServer.get("server").toString();
                                        country = speedServer.getString("country");

                                        speedServer = (JSONObject) array.get(1);
                                        speedtesturl = speedtesturl + "," + speedServer.get("server").toString();
                                        country = country + "," + speedServer.getString("country");
                                    }
                                }

                                JSONArray domain = data.getJSONArray("domain");
                                Set<String> domainSet = new HashSet<String>();
                                for (int i = 0; i < domain.length(); i ++){
                                    domainSet.add(domain.getString(i));
                                }

                                // The three values are written only after all parsing succeeds. A
                                // parse exception therefore leaves the previous values in place.
                                pref.edit().putString("speedtesturl", speedtesturl).apply();
                                pref.edit().putString("country", country).apply();
                                pref.edit().putStringSet("checkdomainurls", domainSet).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                LogUtils.d("speedtest", "error");
                dataobtained = false;
            }
        } catch (Exception e) {
            dataobtained = false;
        }

        return dataobtained;
    }
}
