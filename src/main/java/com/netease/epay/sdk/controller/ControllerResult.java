package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.error.ErrorConstant;

import org.json.JSONObject;

/** What a routed business answers its caller. */
public class ControllerResult {
    public boolean isSuccess;
    public String code;
    public String msg;
    /** Extra result data of the business (e.g. the face module's "verifyId"). */
    public JSONObject otherParams;

    public ControllerResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = ErrorConstant.CUSTOM_CODE.SUCCESS.code.equals(code);
    }
}
