package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * A web page shown as a dialog over the current screen (e.g. how to find the card number).
 */
public class WebViewDialogActivity extends WebViewActivity {

    public static void startActivity(FragmentActivity activity, String url) {
        Intent intent = new Intent(activity, WebViewDialogActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        super.onCreate(savedInstanceState);
    }
}
