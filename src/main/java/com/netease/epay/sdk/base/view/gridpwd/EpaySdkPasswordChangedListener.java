package com.netease.epay.sdk.base.view.gridpwd;

/**
 * Hears the password grid: every change and the password being full.
 */
public abstract class EpaySdkPasswordChangedListener {

    /**
     * @param complete all six digits are in
     * @param md5Pwd   lowercase hex MD5 of the digits typed so far ("" when none)
     */
    public abstract void onPwdChanged(boolean complete, String md5Pwd);

    /** One digit typed ({@code isDel} false) or deleted (true); subclasses note it for the risk check. */
    public void riskInput(boolean isDel) {
    }
}
