package wid.pub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.util.Random;

/**
 * Shows a Facebook banner either as a window overlay or inside the activity's "view_banner"
 * container. Only one banner is tracked at a time, through these static fields.
 */
public class FbBanner {

    public static RelativeLayout  layout_, group_;
    public static WindowManager   wd_;
    public static AdView          adView;

    /**
     * The themed getDrawable overload exists from API 21 on; older versions fall back to the
     * deprecated call.
     */
    public static Drawable getD(Context ac, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return ac.getResources().getDrawable(id, ac.getTheme());
        }
        return ac.getResources().getDrawable(id);
    }

    public static int dpToPx(Context ac, int dp) {
        // Uses xdpi, the physical horizontal density, rather than the logical density. For
        // example, at xdpi 320, 23dp comes out as 46px. Results differ from standard dp conversion
        // on devices where the two values differ.
        float densityDpi = ((float) ac.getResources().getDisplayMetrics().xdpi / 160.0f);
        return Math.round(((float) dp) * densityDpi);
    }

    /**
     * Context must be an Activity or the cast throws. An unknown name gives id 0, and findViewById
     * then returns null.
     */
    public static ViewGroup getLayout(final Context ac, String name) {
        int id = ac.getResources().getIdentifier(name, "id", ac.getPackageName());
        return (ViewGroup) ((Activity) ac).findViewById(id);
    }

    public static void nativeFb(Context ac, NativeAd nativeAd) {
        NativeAdView.render(ac, nativeAd, NativeAdView.Type.HEIGHT_400);
    }

    /**
     * Removal is posted to the main thread because window and view changes must happen there. Any
     * failure, such as a group_ that was never added, is caught and only logged.
     */
    public static void dismissBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (wd_ != null) {
                        // The removal runs only when a window manager was captured. adView is
                        // destroyed only after its group has left the window.
                        if (group_ != null && group_.getParent() instanceof ViewGroup) {
                            ((ViewGroup) group_.getParent()).removeView(group_);
                        } else {
                            wd_.removeViewImmediate(group_);
                        }

                        if (adView != null) {
                            adView.destroy();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The old banner is removed first, then the new one is added after a 1s timer. The delay lets
     * the posted removal run before group_ and adView are overwritten. Without it, the new group
     * could be removed instead of the old one.
     */
    public static void showBanner(final Context context, final String idAds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                dismissBanner();
                new CountDownTimer(1000, 1000) {
                    public void onFinish() {
                        // The result is discarded, so the overlay path does not depend on
                        // "view_banner" existing.
                        getLayout(context, "view_banner");
                        wd_ = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        WindowManager.LayoutParams mParams = null;
                        mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Only the second LayoutParams takes effect. The window is not focusable,
                        // so key input keeps going to the activity.
                        mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                        layout_ = new RelativeLayout(context);
                        layout_.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        layout_.setGravity(Gravity.CENTER);
                        layout_.setBackgroundColor(Color.parseColor("#FFFFCC"));
                        adView = new AdView(context, idAds, AdSize.BANNER_HEIGHT_50);
                        layout_.addView(adView);
                        ImageView imageView = new ImageView(context);
                        // Randomly picks one of the "cc" or "dd" drawables for the small icon
                        // placed over the banner.
                        if (new Random().nextInt(2) == 0) {
                            imageView.setImageDrawable(getD(context, context.getResources().getIdentifier("cc", "drawable", context.getPackageName())));
                        } else {
                            imageView.setImageDrawable(getD(context, context.getResources().getIdentifier("dd", "drawable", context.getPackageName())));
                        }
                        imageView.setScaleType(ScaleType.CENTER_CROP);
                        // The icon is 23×15 dp with a 1 dp top margin, converted through dpToPx.
                        RelativeLayout.LayoutParams ic_mParams = new RelativeLayout.LayoutParams(dpToPx(context, 23), dpToPx(context, 15));
                        ic_mParams.topMargin = dpToPx(context, 1);
                        group_ = new RelativeLayout(context);
                        group_.addView(layout_, mParams);
                        group_.addView(imageView, ic_mParams);
                        // Utils.pos selects the corner: 0–2 are top left, center and right, with
                        // 70px of padding; 3–5 are bottom left, center and right. Any other value
                        // leaves gravity unset.
                        if (Utils.pos == 0) {
                            mParams.gravity = Gravity.TOP | Gravity.LEFT;
                            group_.setPadding(0, 70, 0, 0);
                        }
                        if (Utils.pos == 1) {
                            mParams.gravity = Gravity.TOP;
                            group_.setPadding(0, 70, 0, 0);
                        }
                        if (Utils.pos == 2) {
                            mParams.gravity = Gravity.TOP | Gravity.RIGHT;
                            group_.setPadding(0, 70, 0, 0);
                        }
                        if (Utils.pos == 3) {
                            mParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        }
                        if (Utils.pos == 4) {
                            mParams.gravity = Gravity.BOTTOM;
                        }
                        if (Utils.pos == 5) {
                            mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        }
                        // The window is added before the ad loads, so the yellow background shows
                        // while the ad is still empty.
                        wd_.addView(group_, mParams);
                        AdView adView1 = adView;

                        adView1.setAdListener(new AdListener() {

                            @Override
                            public void onError(Ad ad, AdError error) {
                                Log.d("Banner", "onError");
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d("Banner", "onAdLoaded");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d("Banner", "onAdClicked");
                            }

                            @Override
                            public void onLoggingImpression(Ad arg0) {
                                Log.d("Banner", "onLoggingImpression");
                            }
                        });

                        // Loading starts only after the listener is attached, so no early callback
                        // is missed.
                        adView.loadAd();
                    }

                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
        });

    }

    /**
     * Same build as showBanner, but group_ goes into the activity's "view_banner" container
     * instead of a separate window. If that view is missing, viewGroup is null and addView throws
     * inside the timer.
     */
    public static void showBannerView(final Context context, final String idAds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                dismissBanner();
                new CountDownTimer(1000, 1000) {
                    public void onFinish() {
                        ViewGroup viewGroup = getLayout(context, "view_banner");
                        wd_ = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        WindowManager.LayoutParams mParams = null;
                        mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Flag 16777248 adds hardware acceleration to the not-touch-modal flag.
                        // The params are used only as view layout params here.
                        mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION, 16777248, PixelFormat.TRANSLUCENT);
                        layout_ = new RelativeLayout(context);
                        layout_.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        layout_.setGravity(Gravity.CENTER);
                        layout_.setBackgroundColor(Color.parseColor("#FFFFCC"));
                        adView = new AdView(context, idAds, AdSize.BANNER_HEIGHT_50);
                        layout_.addView(adView);
                        ImageView imageView = new ImageView(context);
                        if (new Random().nextInt(2) == 0) {
                            imageView.setImageDrawable(getD(context, context.getResources().getIdentifier("cc", "drawable", context.getPackageName())));
                        } else {
                            imageView.setImageDrawable(getD(context, context.getResources().getIdentifier("dd", "drawable", context.getPackageName())));
                        }
                        imageView.setScaleType(ScaleType.CENTER_CROP);
                        RelativeLayout.LayoutParams ic_mParams = new RelativeLayout.LayoutParams(dpToPx(context, 23), dpToPx(context, 15));
                        ic_mParams.topMargin = dpToPx(context, 1);
                        group_ = new RelativeLayout(context);
                        group_.addView(layout_, mParams);
                        group_.addView(imageView, ic_mParams);
                        // Always bottom gravity. Utils.pos is ignored on this path.
                        mParams.gravity = Gravity.BOTTOM;
                        viewGroup.addView(group_, mParams);
                        AdView adView1 = adView;

                        adView1.setAdListener(new AdListener() {

                            @Override
                            public void onError(Ad ad, AdError error) {
                                Log.d("Banner", "onError");
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d("Banner", "onAdLoaded");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d("Banner", "onAdClicked");
                            }

                            @Override
                            public void onLoggingImpression(Ad arg0) {
                                Log.d("Banner", "onLoggingImpression");
                            }
                        });
                        adView.loadAd();
                    }


                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
        });

    }
}
