package wid.pub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.AdConfig;
import com.facebook.AdsListener;
import com.facebook.App;
import com.facebook.RequestListener;
import com.facebook.ads.AdSettings;
import com.google.GReceiver;

/**
 * Shared ad setup and thin wrappers around AdConfig.
 */
public class Val {

    public static void addTest(Activity activity) {
        Utils.AdsInfo adsInfo = Utils.getAds(activity, "test_id");
        AdSettings.addTestDevice(adsInfo.getAdsId());
    }

    /**
     * The listener is registered before App.start so that the start_app ad's callbacks reach it.
     */
    public static void init(final Activity activity) {
        addTest(activity);
        // Adds a fixed test device in addition to the one read from settings.
        AdSettings.addTestDevice("77d26700c8bf3540a9ba1077add6669a");

        startReciver(activity);

        //set ad callback
        AdConfig.setAdListener(adsListener);

        //init library
        App.start(activity, Utils.team, new RequestListener() {
            @Override
            public void onFinish(int status, String message) {
                // Runs on every completion, whatever the status, so an ad is attempted even when
                // start reports a failure.
                Val.loadAndShow("start_app", activity);
                Log.d("onFinish", message);
            }
        });

    }

    public static void startReciver(Activity activity) {
        if (Utils.is_public) {
            GReceiver.start(activity);
        }
    }

    /**
     * Same shape as AA.adsListener, but dismissal does nothing.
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
        }
    };

    public static void loadAds(String pr_load, Activity activity) {
        AdConfig.loadAds(pr_load, activity);
    }

    public static void showAds(String pr_load, Activity activity) {
        AdConfig.showAds(pr_load, activity);
    }

    /**
     * Shows the Loading dialog before requesting. The dialog relies on adsListener's onLoaded or
     * onError calling Loading.dismiss, and stays up if neither arrives.
     */
    public static void loadAndShow(String pr_load, Activity activity) {
        Loading.show(activity);
        AdConfig.loadAndShowAds(pr_load, activity);
    }

    public static void loadExitAds(Activity activity) {
        AdConfig.loadExitAds(activity);
    }

    public static void showExitAds(Activity activity) {
        AdConfig.showExitAds(activity);
    }


    public static void showBanner(Activity activity, int pos) {
        AdConfig.showBanner(activity, pos);
    }

    public static void showBannerMeMe(Activity activity) {
        // Uses the "banner" entry. If it is missing, the id is "" and the banner is still built
        // with it.
        Utils.AdsInfo adsInfo = Utils.getAds(activity, "banner");
        Log.d("IDDD", adsInfo.getAdsId());
        FbBanner.showBanner(activity, adsInfo.getAdsId());
    }

    /**
     * The id is passed straight through, with no settings lookup.
     */
    public static void showBannerViewMeMe(Context context, String id) {
        FbBanner.showBannerView(context, id);
    }

}
