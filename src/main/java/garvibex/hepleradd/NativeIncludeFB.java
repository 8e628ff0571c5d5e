/*
 * Loads one Audience Network native ad and fills a fixed set of named views in the activity with
 * its title, body, subtitle, social context, call-to-action text, icon and media. showForMe stores
 * the activity, the ad container and the ad in static fields, then starts the load. When the load
 * callback fires, it reads those fields back, finds each view by name, fills it in and registers
 * the container for ad interaction. onDestroyNativeAds releases the stored ad.
 */
package garvibex.hepleradd;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import garvibex.modder.ModUtils;

import wid.pub.Utils;

public class NativeIncludeFB {
    /**
     * Shared by showForMe, the load callbacks and onDestroyNativeAds; each showForMe call replaces
     * it.
     */
    private static NativeAd mNativeAds;
    private static Activity mActivity;

    /**
     * Hidden on error and shown on load; on load it is also the view registered for interaction.
     */
    private static ViewGroup viewAds;

    public static void showForMe(final Activity activity){

        // Looked up before the load starts, so the activity's layout must already contain a view
        // under this name.
        viewAds = activity.findViewById(ModUtils.findViewId(activity,"native_ad_unit"));
        mNativeAds = new NativeAd(activity, Utils.getID(activity,"native_ads"));
        mActivity=activity;

        // Set an AdListener.
        mNativeAds.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("test", "load error : "+ adError.getErrorMessage());
                viewAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
               //Ad load successfully callback
                Log.e("test", "ad load ok");
                viewAds.setVisibility(View.VISIBLE);
                // Create native UI using the ad metadata.
                TextView txvTitle=mActivity.findViewById(ModUtils.findViewId(mActivity,"native_ad_title"));
                MediaView mediaViewAd=mActivity.findViewById(ModUtils.findViewId(mActivity,"native_ad_media"));
                TextView txvSponsorLabel=mActivity.findViewById(ModUtils.findViewId(mActivity,"sponsored_label"));
                Button btnInstall=mActivity.findViewById(ModUtils.findViewId(mActivity,"native_ad_call_to_action"));
                ImageView imgIconAds=mActivity.findViewById(ModUtils.findViewId(mActivity,"native_ad_icon"));
                TextView txtSocialText=mActivity.findViewById(ModUtils.findViewId(mActivity,"native_ad_social_context"));

                TextView txvBody=mActivity.findViewById(ModUtils.findViewId(mActivity,"native_ad_body"));
                // Starts fetching the ad's icon image into the icon view.
                NativeAd.downloadAndDisplayImage(mNativeAds.getAdIcon(), imgIconAds);
                LinearLayout adChoicesContainer = mActivity.findViewById(ModUtils.findViewId(mActivity,"ad_choices_container"));
                AdChoicesView adChoicesView = new AdChoicesView(mActivity, mNativeAds, true);
                // A new AdChoicesView is added on every successful load, so the container gains
                // one per load.
                adChoicesContainer.addView(adChoicesView);

                txvTitle.setText(mNativeAds.getAdTitle());
                // The media view draws its content from the same ad object as the text fields.
                mediaViewAd.setNativeAd(mNativeAds);
                txvBody.setText(mNativeAds.getAdBody());
                txvSponsorLabel.setText(mNativeAds.getAdSubtitle());
                txtSocialText.setText( mNativeAds.getAdSocialContext());

                btnInstall.setText( mNativeAds.getAdCallToAction());
                // Registers the whole ad container, not just the call-to-action button, for the
                // ad's interaction handling.
                mNativeAds.registerViewForInteraction(viewAds);
            }

            @Override
            public void onAdClicked(Ad ad) {
                //Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                //Ad impression logged callback
            }
        });

        // Load the Native Ads
        mNativeAds.loadAd();

    }

    /**
     * Does nothing if showForMe was never called, and releases only the ad from the latest call.
     */
    public static void onDestroyNativeAds() {
        if (mNativeAds != null) {
            mNativeAds.destroy();
        }
    }
}
