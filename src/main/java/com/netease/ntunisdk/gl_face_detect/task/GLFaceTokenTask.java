/*
 * Requests a face token for face recognition from the server. The caller sets scene and identity
 * data through addGLFaceDetectData, then execute posts a JSON body and reports the token or a
 * failure through the callback inherited from BaseTask. execute first lets checkServerUrl rewrite
 * the shared static Consts.SERVER_URL, then builds the URL from it, so the order of those two
 * calls decides which host is used.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFaceTokenTask extends BaseTask<String> {

    public static final String TAG = "GLFaceTokenTask: ";

    private String mScene;
    private String mRealname;
    private String mIdNum;

    public GLFaceTokenTask(ServerApiCallback<String> callback) {
        super(callback);
    }

    /**
     * Returns this so it can be chained before execute. If it is skipped, the three fields stay
     * null and buildBody's JSONObject.put drops those keys from the body.
     */
    public GLFaceTokenTask addGLFaceDetectData(String scene, GLFaceDetectData data) {
        mScene = scene;
        mRealname = data.realname;
        mIdNum = data.idNum;
        return this;
    }

    @Override
    public void execute() {
        // Must run before buildUrl, which reads Consts.SERVER_URL. The switch it makes is static
        // and stays in place for every later task.
        checkServerUrl();

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(buildBody());
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String response, String output) {
                UniSdkUtils.d(TAG, "processResult: " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing code or face_token makes getInt or getString throw, which
                        // lands in the catch and then in the failure below. Success therefore
                        // needs both code 0 and a face_token string.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String faceToken = jsonObject.getString("face_token");
                            mCallback.onSuccess(faceToken);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, e.getMessage());
                    }

                }
                // Reached for an empty response, a non-zero code or unparsable JSON, and all three
                // report code 5.
                mCallback.onFailure(5, "server error");
                return false;
            }
        };

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    private String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("scene", mScene);
            json.put("realname", mRealname);
            json.put("id_num", mIdNum);
            json.put("game_id", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            json.put("login_channel", SdkMgr.getInst().getChannel());
            json.put("app_channel", SdkMgr.getInst().getAppChannel());
            json.put("gas_access_token", SdkMgr.getInst().getPropStr("UNISDK_JF_GAS_TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private String buildUrl() {
        // Uri.Builder.path replaces any path already in SERVER_URL rather than appending to it.
        return Uri.parse(Consts.SERVER_URL)
                .buildUpon()
                .path("/api/users/face_recognition/get_ds_token")
                .build()
                .toString();
    }

    private static void checkServerUrl() {
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(gas3Url)) {
            UniSdkUtils.d(TAG, "gas3Url empty, skip check.");
            return;
        }
        if (gas3Url.contains("test")) {
            Consts.SERVER_URL = "https://common-server-test.example";
        }
    }
}
