package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.view.ActivityTitleBar;

/**
 * Web page of the SDK: a help/agreement URL, or the bank's sign form. Pages talk back through
 * the JS bridge {@code window.epaySdk.postMessage(json)}, which goes to {@link Hybrid}.
 */
public class WebViewActivity extends SdkActivity {

    static final String KEY_URL = "epay_web_url";
    static final String KEY_FORM = "epay_web_form";
    static final String KEY_TITLE = "epay_web_title";
    static final String KEY_HELP = "epay_web_help";
    /** Name of the JS bridge object in the page. */
    public static final String JS_BRIDGE = "epaySdk";

    protected WebView webView;

    /** Opens a URL. */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the bank's sign form: either an HTML form (posted by the page itself) or
     * "{@code <url>?<form data>}", posted to the URL. Started through the activity so that it can
     * register its hybrid handlers first.
     */
    public static void launchForFormData(FragmentActivity activity, String bankForm, String title, String helpAddress) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_FORM, bankForm);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_HELP, helpAddress);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_ui_actv_webview);
        Intent intent = getIntent();
        ActivityTitleBar titleBar = findViewById(R.id.atb);
        titleBar.setTitle(intent.getStringExtra(KEY_TITLE));
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        final String help = intent.getStringExtra(KEY_HELP);
        titleBar.setRightShow(!TextUtils.isEmpty(help));
        titleBar.setRightIconClickListener(v -> launch(this, help));

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links and form posts stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), JS_BRIDGE);

        String form = intent.getStringExtra(KEY_FORM);
        if (form == null) {
            webView.loadUrl(intent.getStringExtra(KEY_URL));
        } else {
            webView.loadDataWithBaseURL(null, form, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** The page's messages, handed on the main thread to the registered hybrid handler. */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(final String json) {
            runOnUiThread(() -> Hybrid.handle(WebViewActivity.this, json));
        }
    }
}
