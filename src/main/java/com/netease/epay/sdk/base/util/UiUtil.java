package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;

import java.util.ArrayList;

/** Screen measures and shared bits of display. */
public class UiUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLandScape(Context context) {
        return context != null && isLandScape(context.getResources());
    }

    public static boolean isLandScape(Resources resources) {
        return resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the screen follows the device's rotation (its orientation is not fixed). */
    public static boolean shouldLockScreenOrientation(FragmentActivity act) {
        if (act == null) {
            return false;
        }
        int o = act.getRequestedOrientation();
        return o != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && o != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Shows the supported banks briefly in {@code tvBanks} (per card type at most three banks,
     * e.g. "储蓄卡：工商银行、建设银行、农业银行等5家") and a link in {@code tvLink} that opens the
     * full list through {@code span}. Both are hidden when nothing is supported.
     */
    public static void makeSupportBanksShortDisplay(ArrayList<SupportCardTypeObj> types, TextView tvBanks, TextView tvLink, EpayClickableSpan span) {
        if (types == null || types.isEmpty()) {
            tvBanks.setVisibility(View.GONE);
            tvLink.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder("支持");
        for (SupportCardTypeObj type : types) {
            sb.append(sb.length() > 2 ? "；" : "").append("credit".equals(type.cardType) ? "信用卡：" : "储蓄卡：");
            ArrayList<String> names = new ArrayList<>();
            for (SupportBanks bank : type.banks) {
                if (names.size() < 3 && !names.contains(bank.bankName)) {
                    names.add(bank.bankName);
                }
            }
            sb.append(TextUtils.join("、", names));
            if (type.banks.size() > names.size()) {
                sb.append("等").append(type.banks.size()).append("家");
            }
        }
        tvBanks.setText(sb);
        tvBanks.setVisibility(View.VISIBLE);
        SpannableString link = new SpannableString("查看支持银行");
        link.setSpan(span, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLink.setText(link);
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvLink.setVisibility(View.VISIBLE);
    }
}
