package wid.pub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Reads the ad configuration from private preferences and holds global switches.
 */
public class Utils {

    /**
     * Banner position used by FbBanner.showBanner. The range is 0–5, and 4 means bottom center.
     */
    public static int pos = 4;

    public static final String PREF = "setting.pref";
    public static final String PREF_SETTING = "ac_token";

    public static int team = 61;
    public static boolean is_public = false;

    public static AdsInfo getAds(Activity activity, String key) {


        JSONObject json = null;
        SharedPreferences sp = activity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        try {
            String settingString = sp.getString(PREF_SETTING, "");
            // The stored value is Base64-encoded JSON. Bad Base64 throws and is caught, and the
            // result is the same empty AdsInfo as when there is no setting.
            settingString = new String(Base64.decode(settingString.getBytes(), Base64.CRLF));
            if (JSONUtils.isJSONObjectValid(settingString)) {
                JSONObject jsonObject = new JSONObject(settingString);
                if (jsonObject.has("inters_ads")) {
                    // The cast throws if "inters_ads" is not an object, and that also falls back
                    // to empty.
                    json = (JSONObject) jsonObject.get("inters_ads");
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json == null) {
            return new AdsInfo("", "");
        }

        Iterator<String> iter = json.keys();

        String adsType = "";
        String adsId = "";

        try {

            // Keys are compared without regard to case. If several keys match, the last one
            // iterated wins, and JSON key order is not guaranteed.
            while (iter.hasNext()) {
                String s = iter.next();

                if (json.get(s) instanceof JSONObject) {
                    JSONObject jsonAds = (JSONObject) json.get(s);
                    if (s.equalsIgnoreCase(key)) {
                        adsType = JSONUtils.getString(jsonAds, "type", "");
                        adsId = JSONUtils.getString(jsonAds, "id", "");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both fields are needed. A match with only a type or only an id counts as not found.
        if (TextUtils.isEmpty(adsType) || TextUtils.isEmpty(adsId)) {
            return new AdsInfo("", "");
        }

        // The constructor takes the id first and the type second.
        return new AdsInfo(adsId, adsType);
    }

    /**
     * Returns "" rather than null when the key is absent.
     */
    public static String getID(Activity activity, String key) {
        Utils.AdsInfo adsInfo = getAds(activity, key);
        return adsInfo.getAdsId();
    }

    public static class AdsInfo {
        private String adsType = "";
        private String adsId = "";

        public AdsInfo(String adsId, String adsType) {
            this.adsId = adsId;
            this.adsType = adsType;
        }

        public String getAdsId() {
            return adsId;
        }

        public String getAdsType() {
            return adsType;
        }

        public void setAdsId(String adsId) {
            this.adsId = adsId;
        }

        public void setAdsType(String adsType) {
            this.adsType = adsType;
        }
    }

}
