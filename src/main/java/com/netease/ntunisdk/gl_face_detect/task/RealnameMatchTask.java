/*
 * Asks the server whether a real name and ID number match the current account, posting a JSON body
 * to the realname_match endpoint under the configured GAS3 URL. execute builds the body once and
 * uses it both as the request body and as input to the signing helper that fills the headers. It
 * then queues the request, and the result arrives as a Boolean through the callback from BaseTask.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.gl_face_detect.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameMatchTask extends BaseTask<Boolean> {

    public static final String TAG = "RealnameMatchTask: ";
    private String mRealname;
    private String mIdNum;

    public RealnameMatchTask(String realname, String idNum, ServerApiCallback<Boolean> callback) {
        super(callback);
        mRealname = realname;
        mIdNum = idNum;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        // Kept in a local so the exact string sent is the one handed to Utils.addJFGasSign below.
        String body = buildBody();
        item.setBody(body);
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String response, String output) {
                UniSdkUtils.d(TAG, "processResult: " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        int subcode = jsonObject.getInt("subcode");
                        // Only code 200 with subcode 1 counts as an answer, and a missing subcode
                        // throws in getInt and falls through to the failure path. When
                        // is_match_realname is absent, optBoolean gives false.
                        if (code == 200 && subcode == 1) {
                            boolean isMatchRealname = jsonObject.optBoolean
                                    ("is_match_realname");
                            mCallback.onSuccess(isMatchRealname);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, e.getMessage());
                    }

                }
                mCallback.onFailure(13, "server error");
                return false;
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");

        try {
            Utils.addJFGasSign(item, body, headers, jfLogKey);
        } catch (Exception e) {
            e.printStackTrace();
            // If signing fails the request is never queued, so the caller gets this 9999 failure
            // instead of a server response.
            mCallback.onFailure(9999, "addSecureHeader error");
            return;
        }

        item.setHeaders(headers);

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    private String buildBody() {
        JSONObject json = new JSONObject();
        try {
            // Falls back to -1 when the USERINFO_AID property is not set.
            int aid = SdkMgr.getInst().getPropInt("USERINFO_AID", -1);
            String platform = SdkMgr.getInst().getPlatform();
            json.put("aid", aid);
            json.put("platform", platform);
            json.put("name", mRealname);
            json.put("id_card", mIdNum);
            json.put("login_channel", SdkMgr.getInst().getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private String buildUrl() {
        // appendEncodedPath adds a segment to the GAS3 URL's own path, so a base whose path is /v3
        // yields the path /v3/realname_match.
        return Uri.parse(SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL"))
                .buildUpon()
                .appendEncodedPath("realname_match")
                .build()
                .toString();
    }
}
