package com.evvolor.pronetcut.weather;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.text.TextUtils;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.utils.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Weather settings and cache, kept in the settings store shared by the app's processes: the
 * temperature unit the user chose, the last located address, and the forecast JSON of the last
 * city fetched. autoRequestWeather refreshes the forecast from the server named by the global
 * setting "weather_server_url"; with no server set it does nothing.
 */
public final class TempPrefs {
    private static final String TAG = "TempPrefs";

    /**
     * Global setting holding the weather endpoint.
     */
    public static final String KEY_SERVER_URL = "weather_server_url";

    private static final String KEY_TEMP_SETTING = "weather_temp_celsius";
    private static final String KEY_LAST_LOCATION = "weather_last_location";
    private static final String KEY_CACHE_CITY = "weather_cache_city";
    private static final String KEY_CACHE_DATA = "weather_cache_data";

    private static TempPrefs instance;

    private final Context context;

    /**
     * Set while a request runs, so alarms that fire meanwhile do not start a second one.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);

    private TempPrefs(Context context) {
        this.context = context;
    }

    public static synchronized TempPrefs initInstance(Context context) {
        if (instance == null) {
            instance = new TempPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored unit: true Celsius, false Fahrenheit, null when the user has not chosen.
     */
    public static Boolean getTempSetting(Context context) {
        String value = new PreferenceStore(context).getString(KEY_TEMP_SETTING, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return Boolean.valueOf(value);
    }

    /**
     * Stores the unit; null clears the choice.
     */
    public static void setTempSetting(Context context, Boolean celsius) {
        new PreferenceStore(context).setString(KEY_TEMP_SETTING, celsius == null ? "" : celsius.toString());
    }

    /**
     * The cached forecast JSON (forecast24Hours and forecast10Days) for city, or null when the
     * cache holds another city or nothing.
     */
    public static String getCacheData(Context context, String city) {
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        PreferenceStore store = new PreferenceStore(context);
        if (!city.equals(store.getString(KEY_CACHE_CITY, null))) {
            return null;
        }
        return store.getString(KEY_CACHE_DATA, null);
    }

    /**
     * The address last located, or null when none was ever found.
     */
    public static Address getLastLocation(Context context) {
        String value = new PreferenceStore(context).getString(KEY_LAST_LOCATION, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            Address address = new Address();
            address.longitude = json.optDouble("longitude");
            address.latitude = json.optDouble("latitude");
            address.country = json.optString("country", null);
            address.province = json.optString("province", null);
            address.city = json.optString("city", null);
            return address;
        } catch (Exception e) {
            return null;
        }
    }

    private static void setLastLocation(Context context, Address address) {
        try {
            JSONObject json = new JSONObject();
            json.put("longitude", address.longitude);
            json.put("latitude", address.latitude);
            json.put("country", address.country);
            json.put("province", address.province);
            json.put("city", address.city);
            new PreferenceStore(context).setString(KEY_LAST_LOCATION, json.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "setLastLocation: " + e.getMessage());
        }
    }

    /**
     * On a worker thread: locates the device (falling back to the last address), posts the
     * address to the weather server with the base params, and caches the reply's data when it
     * holds both forecast arrays. The reply is the ApiResponse envelope, {"code":0,
     * "data":{"forecast24Hours":[...],"forecast10Days":[...]}}.
     */
    public void autoRequestWeather() {
        final String url = getServerUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!requesting.compareAndSet(false, true)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Address address = locate(context);
                    if (address != null) {
                        setLastLocation(context, address);
                    } else {
                        address = getLastLocation(context);
                    }
                    if (address == null || TextUtils.isEmpty(address.city)) {
                        LogUtils.d(TAG, "autoRequestWeather: no location");
                        return;
                    }
                    Map params = ApiClient.getBaseParam(context);
                    params.put("lat", address.latitude);
                    params.put("lng", address.longitude);
                    params.put("country", address.country == null ? "" : address.country);
                    params.put("province", address.province == null ? "" : address.province);
                    params.put("city", address.city);
                    JSONObject reply = ApiClient.doPost(url, params);
                    JSONObject data = reply.optInt("code", -1) == 0 ? reply.optJSONObject("data") : null;
                    if (data == null || data.optJSONArray("forecast24Hours") == null
                            || data.optJSONArray("forecast10Days") == null) {
                        LogUtils.d(TAG, "autoRequestWeather: no forecast in reply");
                        return;
                    }
                    PreferenceStore store = new PreferenceStore(context);
                    store.setString(KEY_CACHE_DATA, data.toString());
                    store.setString(KEY_CACHE_CITY, address.city);
                } catch (Exception e) {
                    LogUtils.e(TAG, "autoRequestWeather: " + e.getMessage());
                } finally {
                    requesting.set(false);
                }
            }
        }.start();
    }

    private String getServerUrl() {
        ApplicationEx app = ApplicationEx.getInstance();
        if (app == null) {
            return null;
        }
        SharedPreferences prefs = app.getGlobalSettingPreference();
        return prefs.getString(KEY_SERVER_URL, null);
    }

    /**
     * The device's last known position from the passive or network provider, named through the
     * Geocoder. Null without a location permission, without a fix, or when no city is found.
     */
    static Address locate(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        if (context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[] {LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // this provider needs a permission the app lacks
            } catch (IllegalArgumentException e) {
                // no such provider on this device
            }
        }
        if (best == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            android.location.Address place = found.get(0);
            String city = !TextUtils.isEmpty(place.getLocality()) ? place.getLocality() : place.getSubAdminArea();
            if (TextUtils.isEmpty(city)) {
                return null;
            }
            Address address = new Address();
            address.latitude = best.getLatitude();
            address.longitude = best.getLongitude();
            address.country = place.getCountryName();
            address.province = place.getAdminArea();
            address.city = city;
            return address;
        } catch (Exception e) {
            LogUtils.e(TAG, "locate: " + e.getMessage());
            return null;
        }
    }
}
