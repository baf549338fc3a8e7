/*
 * Shows a single page in a bare WebView. start puts the page path into an extra on an explicit
 * intent and launches the activity; onCreate reads the path back and loads it.
 */
package com.zf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldelix.ctrm.R;

public class WebViewActivity extends FragmentActivity {
    private static final String TAG = "WebViewActivity";
    private static final String EXTRA_PATH = "EXTRA_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        final WebView webView = (WebView) findViewById(R.id.web_view);
        final WebSettings webSettings = webView.getSettings();
        // Scripts, DOM storage, zoom and extra windows are all turned off, so only static page
        // content works.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setSupportMultipleWindows(false);
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        // A null or empty path is logged, and the activity stays open showing a blank WebView.
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "bad url " + path + "!");
            return;
        }
        webView.loadUrl(path);
    }

    public static void start(Context context, String path) {
        Log.v(TAG, "start web view activity with path " + path + ".");
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        // No new-task flag is added, so context should be an Activity; calling startActivity from
        // other kinds of context fails on most Android versions.
        context.startActivity(intent);
    }
}
