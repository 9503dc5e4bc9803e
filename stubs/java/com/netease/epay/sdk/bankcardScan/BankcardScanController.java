package com.netease.epay.sdk.bankcardScan;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's "bankcardScan" module (camera OCR of a bank card, a device feature): it
 * answers the card number the host put in {@link #scannedCardNo}, as if the camera had read it;
 * with none set the user is taken to have closed the camera (FC0000).
 */
public class BankcardScanController extends BaseController {
    /** The card number the "camera" reads; set by the host app or test. */
    public static String scannedCardNo;

    public BankcardScanController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(FragmentActivity host) {
        ErrorConstant.CUSTOM_CODE code = scannedCardNo == null || scannedCardNo.isEmpty()
                ? ErrorConstant.CUSTOM_CODE.USER_ABORT : ErrorConstant.CUSTOM_CODE.SUCCESS;
        exitByCallBack(new ControllerResult(code.code, code == ErrorConstant.CUSTOM_CODE.SUCCESS ? scannedCardNo : code.msg));
    }

    /** No screens of its own: an event just ends the scan with its code. */
    @Override
    public void deal(BaseEvent event) {
        exitByCallBack(new ControllerResult(event.code, event.msg));
    }
}
