package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * The degrade (demote) rules the server sets per business: when one applies, the native page
 * gives way to the H5 page of the rule, or tells the user the business is unavailable.
 */
public class DemoteCfgData {
    public RuleResult addCardDegrade;
    public RuleResult addCardUpgradeDegrade;
    public RuleResult signPayDegrade;

    public static class RuleResult {
        /** The rule applies now. */
        public boolean degrade;
        /** The H5 page that replaces the native one. */
        public String url;
        /** What the user is told when no H5 page can take over. */
        public String msg;
        /** The order the H5 page continues; the caller copies it in. */
        public String orderId;
    }

    /**
     * Applies the rule to the page: a page that can go to H5 (IDemotePage) opens the rule's url
     * with the order id, any other page shows the rule's message. Returns whether the page was
     * demoted, so the caller stops building its native screen.
     */
    public static boolean processRuleResult(FragmentActivity act, RuleResult rule) {
        if (act == null || rule == null || !rule.degrade) {
            return false;
        }
        if (act instanceof IDemotePage && !TextUtils.isEmpty(rule.url)) {
            String url = rule.url;
            if (!TextUtils.isEmpty(rule.orderId)) {
                url += (url.contains("?") ? "&" : "?") + "orderId=" + rule.orderId;
            }
            ((IDemotePage) act).gotoH5(url);
        } else {
            ToastUtil.show(act, TextUtils.isEmpty(rule.msg) ? "服务维护中，请稍后再试" : rule.msg);
        }
        return true;
    }
}
