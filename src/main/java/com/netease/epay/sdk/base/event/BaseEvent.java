package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;

/** A business step's result that a screen hands to its controller. */
public class BaseEvent {
    public String code;
    public String msg;
    public FragmentActivity activity;
    /** Extra data of the step (e.g. a CardActivityEvent or a result JSONObject). */
    public Object obj;

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode, FragmentActivity activity) {
        this(customCode.code, customCode.msg, activity);
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
