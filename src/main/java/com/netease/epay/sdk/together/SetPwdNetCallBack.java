package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * Callback of set_short_pay_pwd.htm: tells the user when setting the password failed, then
 * goes on with whether it was set.
 */
public abstract class SetPwdNetCallBack extends NetCallback<Object> {
    private final FragmentActivity activity;

    public SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;
    }

    /** @param isSetPwdSuc whether the password was set */
    protected abstract void goNextStep(boolean isSetPwdSuc);

    @Override
    public void success(FragmentActivity act, Object response) {
        goNextStep(true);
    }

    @Override
    public void failed(FragmentActivity act, String errorCode, String errorDesc) {
        ToastUtil.show(act != null ? act : activity, errorDesc);
        goNextStep(false);
    }
}
