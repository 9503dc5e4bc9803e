package com.netease.epay.sdk.card;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.card.ui.AddCardActivity;

/** Opens the card business's screens. */
public class JumpUtil {

    /** Starts AddCardActivity for the given card type (its config comes from the "type" extra). */
    public static void gotoAddCardFirstPage(FragmentActivity act, int type) {
        Intent intent = new Intent(act, AddCardActivity.class);
        intent.putExtra("type", type);
        act.startActivity(intent);
    }
}
