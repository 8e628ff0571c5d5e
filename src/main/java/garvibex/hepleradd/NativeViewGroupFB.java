/*
 * Loads a Facebook Audience Network native ad into the given ViewGroup using a layout found by the
 * resource name "ads_native_layout". initNative inflates that layout unattached, looks up its
 * child views by id name through ModUtils.findViewId, sets a listener and starts the load. On
 * failure the layout's ad unit is hidden; on success the ad's icon, texts, media and AdChoices
 * badge are filled in, and only then is the layout added to v, with the call-to-action button
 * registered for ad clicks.
 */
package garvibex.hepleradd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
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

public class NativeViewGroupFB {

    private static Context context;
    public static NativeAd nativeAd;
    public static void initNative(final ViewGroup v){
        // The context is cast to Activity for Utils.getID, so v must sit in an Activity context or
        // a ClassCastException is thrown here.
        context= v.getContext();
        // Each call replaces the shared static ad; each listener fills its layout from the ad
        // passed to its own callback.
        nativeAd = new NativeAd(v.getContext(), Utils.getID((Activity) context, "native_ads"));
        Log.d("testAds","id ads truyen vao = "+Utils.getID((Activity) context, "native_ads"));
        // getIdentifier returns 0 when no layout has this name, and inflating id 0 throws
        // Resources.NotFoundException.
        final int id = v.getContext().getResources().getIdentifier("ads_native_layout", "layout",
                v.getContext().getPackageName());
        // attachToRoot is false so the layout takes v's layout params but stays off screen until
        // onAdLoaded adds it.
        View left = LayoutInflater.from(v.getContext()).inflate(id,
                v, false);
        final LinearLayout native_ad_unit =  left.findViewById(ModUtils.findViewId(context,"native_ad_unit"));
        final TextView native_ad_title =  left.findViewById(ModUtils.findViewId(context,"native_ad_title"));
        final MediaView native_ad_media =  left.findViewById(ModUtils.findViewId(context,"native_ad_media"));
        // This field is bound to the "sponsored_label" view and later gets the ad subtitle; the ad
        // body goes to native_ad_bodyb.
        final TextView native_ad_body =  left.findViewById(ModUtils.findViewId(context,"sponsored_label"));
        final Button native_ad_call_to_actiona =  left.findViewById(ModUtils.findViewId(context,"native_ad_call_to_action"));
        final ImageView native_ad_iconView =  left.findViewById(ModUtils.findViewId(context,"native_ad_icon"));
        final TextView native_ad_social_context =  left.findViewById(ModUtils.findViewId(context,"native_ad_social_context"));
        final TextView native_ad_bodyb =  left.findViewById(ModUtils.findViewId(context,"native_ad_body"));
        final LinearLayout ad_choices_container =  left.findViewById(ModUtils.findViewId(context,"ad_choices_container"));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.d("testAds","error ads : "+error.getErrorMessage());
                // On this path the inflated layout is never added to v.
                native_ad_unit.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.d("testAds","error ads ");
                final NativeAd nativeAd = (NativeAd) ad;
                native_ad_unit.setVisibility(View.VISIBLE);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), native_ad_iconView);
                AdChoicesView adChoicesView = new AdChoicesView(v.getContext(), nativeAd, true);
                // A new AdChoicesView is added to the container on every load.
                ad_choices_container.addView(adChoicesView);
                native_ad_title.setText(nativeAd.getAdTitle());
                native_ad_media.setNativeAd(nativeAd);
                native_ad_bodyb.setText(nativeAd.getAdBody());
                native_ad_body.setText(nativeAd.getAdSubtitle());
                native_ad_social_context.setText(nativeAd.getAdSocialContext());
                native_ad_call_to_actiona.setText(nativeAd.getAdCallToAction());
                // Adding the layout only after every field is set keeps v from showing a
                // half-filled ad.
                v.addView(left);
                // Only the call-to-action button is registered, so taps elsewhere on the layout do
                // not count as ad clicks.
                nativeAd.registerViewForInteraction(native_ad_call_to_actiona);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("testAds","onAdClicked ads ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("testAds","onLoggingImpression ads ");
            }
        });

        // The load runs asynchronously; initNative returns before any listener callback.
        nativeAd.loadAd();
    }
}
