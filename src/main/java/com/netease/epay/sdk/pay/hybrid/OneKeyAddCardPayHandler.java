package com.netease.epay.sdk.pay.hybrid;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.Hybrid;

import org.json.JSONObject;

/**
 * The bank page's "oneKeyAddCardResult" in the pay flow: closes the bank page and tells
 * CardPayActivity (broadcast "action_one_key_add_card_finish") the signed card's quickPayId, with
 * which it goes on to pay.
 */
public class OneKeyAddCardPayHandler implements Hybrid.Handler {
    @Override
    public void handle(FragmentActivity activity, JSONObject message) {
        Intent intent = new Intent("action_one_key_add_card_finish");
        String quickPayId = message.optString("quickPayId");
        // Without a quickPayId the receiver goes on to the short-password page instead.
        if (!TextUtils.isEmpty(quickPayId)) {
            intent.putExtra("quickPayId", quickPayId);
        }
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        activity.finish();
    }
}
