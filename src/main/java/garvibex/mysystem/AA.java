package garvibex.mysystem;

import android.app.Activity;
import android.util.Log;

import com.facebook.AdConfig;
import com.facebook.AdsListener;
import com.facebook.App;
import com.facebook.RequestListener;
import com.facebook.ads.AdSettings;
import com.google.GReceiver;

import java.util.Random;

import garvibex.hepleradd.SharedPreferencesUtil;

import wid.pub.Loading;
import wid.pub.Utils;
import wid.pub.Val;

/**
 * Static entry points that set up the ad library and decide when full-screen ads are shown.
 */
public class AA {

    /**
     * Holds the last Activity passed to savedActivity for the lifetime of the process.
     */
    public static Activity mAcitivity;
    public static String idAdsNative;

    public static void savedActivity(Activity activity) {
        mAcitivity = activity;
    }

    /**
     * The receiver starts only when Utils.is_public is true, and that flag defaults to false.
     */
    public static void startReciver(Activity activity) {

        if (Utils.is_public) {
            GReceiver.start(activity);
        }
    }

    /**
     * One shared callback for every ad type. Load success and load failure both close the Loading
     * dialog, so it never stays up after a request ends.
     */
    public static AdsListener adsListener = new AdsListener() {
        @Override
        public void onLoaded(String adsType) {
            Loading.dismiss();
            Log.d("onLoaded", adsType);
        }

        @Override
        public void onError(String adsType, String error) {
            Loading.dismiss();
            Log.d("onError", error);
        }

        @Override
        public void onDismissed(String adsType) {

            // equalsIgnoreCase on a null adsType would throw, so the library is expected to always
            // pass a type here.
            if (adsType.equalsIgnoreCase("start_youtube")) {
              Log.e("test", "thuc hien ac tion : ");
            }
        }
    };

    /**
     * Registers the id stored under "test_id" in the saved settings. When that entry is missing or
     * incomplete, getAds returns an empty id.
     */
    public static void addTest(Activity activity) {
        Utils.AdsInfo adsInfo = Utils.getAds(activity, "test_id");
        AdSettings.addTestDevice(adsInfo.getAdsId());
    }

    /**
     * The listener must be set before App.start so that callbacks from the first requests are not
     * missed.
     */
    public static void startNotShow(Activity activity) {
        addTest(activity);

        startReciver(activity);

        //set ad callback
        AdConfig.setAdListener(adsListener);

        //init library
        App.start(activity, Utils.team, new RequestListener() {
            @Override
            public void onFinish(int status, String message) {
                Log.d("onFinish", message);
            }
        });

        // Resolved synchronously from saved settings, so it may read data from before App.start
        // has finished.
        idAdsNative = Utils.getID(activity, "native_ads_test");

    }

    /**
     * Same as startNotShow(Activity), but the native ad id is read from the settings key
     * pr_native.
     */
    public static void startNotShow(Activity activity, String pr_native) {
        addTest(activity);

        startReciver(activity);

        //set ad callback
        AdConfig.setAdListener(adsListener);

        //init library
        App.start(activity, Utils.team, new RequestListener() {
            @Override
            public void onFinish(int status, String message) {
                Log.d("onFinish", message);
            }
        });

        idAdsNative = Utils.getID(activity, pr_native);
        Log.e("test", "idAdsNative " + idAdsNative);
    }

    public static void getIdAdsNative(Activity activity) {
        idAdsNative = Utils.getID(activity, "native_ads_test");
        Log.e("test", "idAds = " + idAdsNative);
    }

    /**
     * Shows an ad on every (times + 1)th call for this pr_load. For example, with times = 2 the
     * stored counter goes 0→1→2, and the third call shows an ad and resets the counter to 0. The
     * counter is kept in preferences, so it survives restarts.
     */
    public static void showAdTimes(String pr_load, Activity activity, int times) {

        // The prefix "S" keeps the counter key apart from the ad key itself.
        String pr_saved = "S" + pr_load;
        int countTime = SharedPreferencesUtil.getTagValueInt(activity, pr_saved);

        Log.e("test", "times = " + countTime);

        // Uses equality rather than >=. If the stored count is already above times, it keeps
        // growing and the ad is never shown.
        if (countTime == times) {
            Val.loadAndShow(pr_load, activity);
            SharedPreferencesUtil.setTagValueInt(activity, pr_saved, 0);
        } else {
            countTime++;
            SharedPreferencesUtil.setTagValueInt(activity, pr_saved, countTime);
        }
    }

    public static void showAdRandom(String pr_load, Activity activity, int num) {
        // nextInt(101) gives 0..100 inclusive, so the chance of showing is (num + 1) / 101. num =
        // 0 still shows about 1% of the time, and num >= 100 always shows.
        int i1 = (new Random()).nextInt(101);

        Log.e("test", "value = " + i1);

        if (i1 <= num) {
            Val.loadAndShow(pr_load, activity);
        }
    }

}
