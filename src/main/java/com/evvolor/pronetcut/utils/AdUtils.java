package com.evvolor.pronetcut.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.untilb.AdOffer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Draws in-house ("Lion") offers.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /**
     * Fills the offer banner: the offer's title and description, its logo loaded from logoUrl,
     * and a tap on the banner opening the offer's url (its Play Store page when it has none).
     */
    public static void inflateLionAd(final Context context, LinearLayout adView, ImageView iconView,
            TextView titleView, TextView descriptionView, final AdOffer offer) {
        titleView.setText(offer.title);
        descriptionView.setText(offer.description);

        if (!TextUtils.isEmpty(offer.logoUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
            imageLoader.displayImage(offer.logoUrl, iconView);
        }

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String target = !TextUtils.isEmpty(offer.url) ? offer.url
                        : "market://details?id=" + offer.packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                // The context may be the application's, so the offer opens in a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e("AdUtils", "no app to open " + target);
                }
            }
        });
    }
}
