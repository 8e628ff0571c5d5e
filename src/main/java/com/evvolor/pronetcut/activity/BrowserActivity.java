/*
 * Shows a web page in a WebView under a titled action bar with a progress bar. onCreate takes the
 * URL and title from the launching intent's "fromAboutUsURL" and "fromAboutUsTitle" extras, or
 * falls back to a fixed page and a string-resource title. A WebViewClient keeps link navigation
 * inside the view and turns mailto links into a send intent, while a WebChromeClient drives the
 * shared progressBar field. Hardware back steps through the WebView history before closing the
 * activity.
 */
package com.evvolor.pronetcut.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.R;
import com.evvolor.pronetcut.view.ActionBar;

public class BrowserActivity extends BaseActivity {


    ProgressBar progressBar;

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(com.internet.security.evvolor.R.layout.activity_browser);

        this.webView = (WebView) findViewById(com.internet.security.evvolor.R.id.webview);
        progressBar = (ProgressBar) findViewById(com.internet.security.evvolor.R.id.pb);
        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        MailAwareWebViewClient webViewClient = new MailAwareWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        // Any exception here is swallowed, so the page still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception ignored) {
        }
        String url = "http://www.privacy.example/powerclean/privacypolicy.html";
        ActionBar al = (ActionBar) findViewById(com.internet.security.evvolor.R.id.actionbar);
        // The title extra is read only when the URL extra is present; if it is absent,
        // getStringExtra returns null and that null is passed to setTitle.
        if (getIntent().hasExtra("fromAboutUsURL")) {
            url = getIntent().getStringExtra("fromAboutUsURL");
            String title = getIntent().getStringExtra("fromAboutUsTitle");
            al.setTitle(title);
        } else {
            al.setTitle(getResources().getString(com.internet.security.evvolor.R.string.txt_announcement));
        }
        webView.loadUrl(url);




        // The action bar's back button closes the activity at once, unlike onBackPressed, which
        // first walks the page history.
        al.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else

            super.onBackPressed();
    }

    private final class MailAwareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each new navigation resets the bar before loading starts.
            progressBar.setProgress(0);
            // mailto links are handed to a mail app instead of being loaded
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, mt.getCc());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(i);
                view.reload();
            } else {
                view.loadUrl(url);
            }
            // True tells the WebView the host handled the URL; other URLs are loaded explicitly
            // above, so they stay in this view.
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webview, int progress) {
            progressBar.setProgress(progress);
            // A finished load shows an empty bar: progress 40 stays 40, but 100 is reset to 0.
            if (progress == 100) {
                progressBar.setProgress(0);
            }
            super.onProgressChanged(webview, progress);

        }
    }
}
