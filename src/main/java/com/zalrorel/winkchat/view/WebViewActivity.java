/*
 * Shows a web page in a WebView, taking the address and an optional title from intent extras, and
 * also serves as a login screen: when navigation reaches one of two callback URLs, the token in
 * that URL is returned to the caller as a "token" extra with RESULT_OK and the screen closes.
 * JavaScript is switched on only between monStart and monStop, WebView timers follow monPause and
 * monResume, and the WebView is destroyed in monDestroy.
 */
package com.zalrorel.winkchat.view;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrorel.winkchat.model.http.retrofit.SslUtil;
import com.zalrorel.winkchat.utils.LanguageManager;

public final class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys for the page address and the header title.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";
    TextView tvTitle;
    WebView webView;
    private WebSettings settings;

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.activity_web_view;
    }

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        LanguageManager.initWebViewActivity(this);
        tvTitle = (TextView) findViewById(com.cuechat.voice.group.R.id.tvTitle);
        webView = (WebView) findViewById(com.cuechat.voice.group.R.id.webView);
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        final String title = intent.getStringExtra(TITLE);
        // A missing title leaves the header to be filled from the page's own title.
        if (title != null) {
            tvTitle.setText(title);
        }
        settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        // Mixed content mode exists from API 21; here HTTP resources on HTTPS pages are always
        // blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);
                // The page title is shown only when the caller passed no title or an empty one.
                if (title == null || title.equals("")) {
                    tvTitle.setText(newTitle);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler goes to SslUtil first, then the default WebViewClient handling runs.
                SslUtil.checkWebViewSsl(view, handler, error);
                super.onReceivedSslError(view, handler, error);
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = null;
                // Below API 21 uri stays null and loading proceeds untouched.
                if (Build.VERSION.SDK_INT >= 21) {
                    uri = request.getUrl();
                }

                if (uri == null){
                    return false;
                }

                String url = uri.toString();
                if (url != null && url.indexOf("https://login.example/?code=") == 0) {
                    // the code runs up to "&scope=", or to the end if there is none
                    int end = url.indexOf("&scope=");
                    if (end < 0) {
                        end = url.length();
                    }
                    setResult(RESULT_OK, new Intent().putExtra("token", url.substring(url.indexOf("?code=") + 6, end)));
                    WebViewActivity.this.finish();
                }
                if (url != null && url.indexOf("https://social.example/#access_token=") == 0) {
                    // Everything after the fixed prefix, including any later fragment parameters,
                    // becomes the token.
                    setResult(RESULT_OK, new Intent().putExtra("token", url.replace("https://social.example/#access_token=", "")));
                    WebViewActivity.this.finish();
                }
                // Returning false lets the WebView load the URL itself, even after a token was
                // returned.
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void monStart() {
        super.monStart();
        // Enabled here and disabled in monStop, so scripts run only while the screen is started.
        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected void monStop() {
        super.monStop();
        settings.setJavaScriptEnabled(false);
    }

    @Override
    public void monPause() {
        super.monPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void monResume() {
        super.monResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void monDestroy() {
        // Destroyed before the base teardown and nulled so later calls cannot reach the freed
        // WebView.
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        super.monDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; with none left the screen finishes, and the
        // key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
