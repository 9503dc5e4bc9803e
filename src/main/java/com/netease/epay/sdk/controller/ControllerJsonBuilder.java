package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/** Route JSON for the businesses the SDK starts from inside a flow. */
public class ControllerJsonBuilder {

    /**
     * For "face": {"faceScene": scene}.
     *
     * @param scene e.g. "verify" (a card needs a face check) or "risk" (real-name check)
     * @param bizNo every caller passes null
     */
    public static JSONObject getFaceJson(String scene, String bizNo) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "faceScene", scene);
        return json;
    }

    /** For "face" about a card: adds "quickPayId". */
    public static JSONObject getFaceJson(String scene, String bizNo, String quickPayId) {
        JSONObject json = getFaceJson(scene, bizNo);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        return json;
    }

    /**
     * For "resetPwd": {"isNeedResult": …, "resetPwdType": …}.
     *
     * @param type where it was started from (1: the short-password pay page)
     */
    public static JSONObject getResetPwdJson(boolean isNeedResult, int type) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedResult", isNeedResult);
        LogicUtil.jsonPut(json, "resetPwdType", type);
        return json;
    }

    /**
     * For "setPwd": {"isNeedResult", "isFingerprint", "quickPayId" (when given), "setPwdType"}.
     *
     * @param type where it was started from (1: after adding a card)
     */
    public static JSONObject getSetPwdJson(boolean isNeedResult, boolean isFingerprint, String quickPayId, int type) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isNeedResult", isNeedResult);
        LogicUtil.jsonPut(json, "isFingerprint", isFingerprint);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "setPwdType", type);
        return json;
    }

    /** For "bankcardScan": {"userName": the card holder shown on the scan page}. */
    public static JSONObject getBankScanJson(String userName) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "userName", userName);
        return json;
    }
}
