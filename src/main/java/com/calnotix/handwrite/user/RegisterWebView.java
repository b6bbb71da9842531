/*
 * Activity that loads the registration page from urls.getRegisterUrl into a WebView with
 * JavaScript and DOM storage enabled. Each finished page load sends message 1 to
 * CommonDialog.refreshLoadDialogHandler, which closes the loading dialog opened in onCreate.
 */
package com.calnotix.handwrite.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.utils.CommonDialog;

public class RegisterWebView extends Activity {
    private WebView registerWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the layout is set so that it covers the whole load; it stays up until
        // onPageFinished reports back.
        CommonDialog.showLoadDialog(this, R.string.dialog_tip2);

        setContentView(R.layout.webview);
        registerWebView = findViewById(R.id.holderWebView);
        WebSettings webSettings = registerWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        registerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用自带webView中打开
                view.loadUrl(url);
                // Returning true after loadUrl keeps every link inside this WebView instead of
                // handing it to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                errorlog.writelog("RegisterWebView-----onPageFinished()");
                Message msg = Message.obtain();
                msg.what = 1;
                CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
            }
        });
        registerWebView.loadUrl(urls.getRegisterUrl());
    }
}
