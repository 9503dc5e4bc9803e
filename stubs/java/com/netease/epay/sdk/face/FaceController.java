package com.netease.epay.sdk.face;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the SDK's "face" module (the camera liveness check, a device feature): the check
 * passes at once and answers a verify id made from the route's JSON, as the real module answers
 * the id of the liveness record it created.
 */
public class FaceController extends BaseController {

    public FaceController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(FragmentActivity host) {
        String input = json == null ? "" : json.toString();
        ControllerResult result = new ControllerResult(ErrorConstant.CUSTOM_CODE.SUCCESS.code, ErrorConstant.CUSTOM_CODE.SUCCESS.msg);
        result.otherParams = new JSONObject();
        LogicUtil.jsonPut(result.otherParams, "verifyId", "FV" + UUID.nameUUIDFromBytes(input.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        exitByCallBack(result);
    }

    /** No screens of its own: an event just ends the check with its code. */
    @Override
    public void deal(BaseEvent event) {
        exitByCallBack(new ControllerResult(event.code, event.msg));
    }
}
