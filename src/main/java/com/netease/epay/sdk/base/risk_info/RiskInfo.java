/*
 * Gathers device and app facts into one JSON object when created, then hands each caller its own
 * copy of them.
 */
package com.netease.epay.sdk.base.risk_info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/** Device facts the server's risk check reads (uploaded by upload_risk_info.htm). */
public class RiskInfo {
    private final JSONObject info = new JSONObject();

    public static RiskInfo createRiskInfo(Context context) {
        RiskInfo risk = new RiskInfo();
        // Any failure ends the gathering at that step; the keys already put stay, so the result
        // may hold fewer facts, e.g. no appVersion when the package lookup throws.
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            risk.info.put("brand", Build.BRAND);
            risk.info.put("model", Build.MODEL);
            risk.info.put("osVersion", Build.VERSION.RELEASE);
            risk.info.put("sdkInt", Build.VERSION.SDK_INT);
            // Width before height in pixels, e.g. 1080 wide and 2340 high gives "1080x2340".
            risk.info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            risk.info.put("locale", Locale.getDefault().toString());
            risk.info.put("timeZone", TimeZone.getDefault().getID());
            risk.info.put("appPackage", context.getPackageName());
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            risk.info.put("appVersion", pi.versionName);
        } catch (Exception e) {
            // Partial facts are still worth sending.
        }
        return risk;
    }

    /** A copy of the facts as JSON. */
    public JSONObject toJson() throws JSONException {
        // Rebuilding from the text makes a deep copy, so changes to the returned object never
        // reach the stored facts.
        return new JSONObject(info.toString());
    }
}
