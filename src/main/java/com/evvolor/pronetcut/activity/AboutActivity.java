/*
 * Shows the app's about screen. It puts the installed version name into a label and sends every
 * tappable row through one onClick switch on the view id. Rating opens this app's store listing.
 * The like row tries a Facebook app page first and falls back to a web page. Sending the APK is
 * delegated to WifiBackup. The privacy policy and terms pages open in the in-app BrowserActivity,
 * and sharing opens the system chooser with plain text. Both the header back arrow and the system
 * back key end the screen the same way.
 */
package com.evvolor.pronetcut.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.utils.share.StoreLinks;
import com.evvolor.pronetcut.utils.share.WifiBackup;
import com.evvolor.pronetcut.view.ActionBar;
import com.internet.security.evvolor.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private TextView rateGp;
    private TextView likeFacebook;
    private TextView sendApk;
    private TextView shareFacebook;
    private TextView privacyPolicy;
    private TextView termOfUse;

    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtils.translucentStatusBar(this);

        actionBar = (ActionBar) this.findViewById(com.internet.security.evvolor.R.id.actionbar);
        rateGp = (TextView) this.findViewById(com.internet.security.evvolor.R.id.tv_rote_gp);
        likeFacebook = (TextView) this.findViewById(com.internet.security.evvolor.R.id.tv_like_us_facebook);
        sendApk = (TextView) this.findViewById(com.internet.security.evvolor.R.id.tv_send_apk_to_friends);
        shareFacebook = (TextView) this.findViewById(com.internet.security.evvolor.R.id.share_on_facebook);
        privacyPolicy = (TextView) this.findViewById(com.internet.security.evvolor.R.id.tv_privacy_policy);
        termOfUse = (TextView) this.findViewById(com.internet.security.evvolor.R.id.tv_term_of_use);
        version = (TextView) this.findViewById(com.internet.security.evvolor.R.id.tv_version);

        // The lookup is for this app's own package. If it throws NameNotFoundException, the
        // version label keeps whatever text the layout gave it, and the stack trace is only
        // printed.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packinfo.versionName;
            version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        rateGp.setOnClickListener(this);
        likeFacebook.setOnClickListener(this);
        sendApk.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        termOfUse.setOnClickListener(this);
        shareFacebook.setOnClickListener(this);

        // The header arrow calls onBackPressed rather than finish directly, so both ways back go
        // through the same override.
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The screen is finished explicitly first, and then the default back handling still runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the six rows registered in onCreate send clicks here. The action bar and the
        // version label are not registered, and any id without a case falls through and does
        // nothing.
        switch (v.getId()) {
            case com.internet.security.evvolor.R.id.tv_rote_gp:
                try {
                    // The store link is built from this app's own package name.
                    String uri = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, StoreLinks.getGooglePlay(uri));
                    // This aims the intent at the Play Store activity directly. If startActivity
                    // throws, for example when that activity is not installed, the catch sends the
                    // same URI with no class name so that any handler can open it.
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    startActivity(intent);
                    System.gc();
                } catch (Exception e) {
                    String uri = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, StoreLinks.getGooglePlay(uri));
                    startActivity(intent);
                }
                // This is reached once either branch has started an activity. It is not reached if
                // the fallback startActivity also throws, because that exception is not caught
                // here.
                BoostStats.setAgreeShowDialog(AboutActivity.this, false);
                break;
            case com.internet.security.evvolor.R.id.tv_like_us_facebook:
                // The flag records whether the app-scheme intent started. The web URL is tried
                // only when that start threw, and any failure of the fallback is swallowed, so the
                // tap may do nothing visible.
                boolean isOpenFaceBook = true;
                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(fbIntent);
                } catch (Exception e) {
                    isOpenFaceBook = false;
                }
                if(!isOpenFaceBook) {
                    try {
                        Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                        startActivity(fbIntent);
                    } catch (Exception e) {
                    }
                }
                break;
            case com.internet.security.evvolor.R.id.tv_send_apk_to_friends:
                WifiBackup.sharePowerWifiByFile(this);
                break;
            case com.internet.security.evvolor.R.id.tv_privacy_policy:
                // Each policy page is paired with its own localized title, which openBrowser
                // forwards to the browser screen.
                openBrowser("http://www.vendor.example/privacypolicy.html", getString(com.internet.security.evvolor.R.string.about_privacy));
                break;
            case com.internet.security.evvolor.R.id.tv_term_of_use:
                openBrowser("http://www.vendor.example/termofuse.html", getString(com.internet.security.evvolor.R.string.about_term));
                break;
            case com.internet.security.evvolor.R.id.share_on_facebook:
                showShare();
                break;
        }
    }

    /**
     * The URL and title travel as extras under the keys "fromAboutUsURL" and "fromAboutUsTitle",
     * so BrowserActivity must read those exact keys. Start failures are printed, not rethrown.
     */
    private void openBrowser(String url, String title) {
        try {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("fromAboutUsURL", url);
            intent.putExtra("fromAboutUsTitle", title);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the share_text string as text/plain through a chooser titled "Share". Unlike
     * openBrowser, this startActivity is not wrapped in a try.
     */
    public void showShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(com.internet.security.evvolor.R.string.share_text));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
