package com.netease.epay.sdk.card.hybrid;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.Hybrid;

import org.json.JSONObject;

/**
 * The bank's one-click form reports its result: {@code {"action": "oneKeyAddCardResult",
 * "quickPayId": "..."}}. A signed card (a quickPayId) is announced to AddCardActivity, which goes on
 * to the short password; the bank page closes either way, back to the bank detail page.
 */
public class OneKeyAddCardHandler implements Hybrid.Handler {

    @Override
    public void handle(FragmentActivity activity, JSONObject message) {
        String quickPayId = message.optString("quickPayId");
        if (!TextUtils.isEmpty(quickPayId)) {
            Intent intent = new Intent("action_one_key_add_card_finish");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        }
        activity.finish();
    }
}
