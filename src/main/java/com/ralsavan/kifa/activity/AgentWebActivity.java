/*
 * Shows a full-screen WebView that loads the URL from the "url" extra, with JavaScript enabled and
 * a JSObject exposed to page scripts under the name "android".
 */
package com.ralsavan.kifa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.ralsavan.kifa.java_interface.JSObject;

public class AgentWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the native methods through this name, and the tests fetch the same
        // instance back from the WebView by it.
        webView.addJavascriptInterface(new JSObject(this), "android");
        setContentView(webView);
        // Callers must supply the "url" extra. SplashActivity.openHome does, and the tests expect
        // JSObject.openUrl to start this activity the same way.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
