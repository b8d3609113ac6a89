/*
 * Loads one URL into a WebView built in code, with JavaScript and DOM storage on. It is also the
 * base of the screens that only rename it or rewrite its link extra before onCreate runs.
 */
package com.velneLix.android.mastersClassroom.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page of the "link" extra, titled by "header_text" when "is_header" is 1.
 */
public class WebLinkNew extends AppCompatActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps taps on links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (getIntent().getIntExtra("is_header", 0) == 1) {
            setTitle(getIntent().getStringExtra("header_text"));
        }
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
