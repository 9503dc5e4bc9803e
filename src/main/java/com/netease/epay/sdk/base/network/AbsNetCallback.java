package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * Network callback with the default failure handling: a failure nobody handled shows the
 * server's message as a toast. Subclasses are made as {@code new AbsNetCallback<X>() {...}}, and
 * {@link HttpClient} parses the answer into X.
 */
public abstract class AbsNetCallback<T> implements INetCallback<T> {
    /** Id of the request this callback answers (also sent to the server as "clientRequestId"). */
    public String clientRequestId;

    @Override
    public void onResponseArrived() {
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        failed(activity, response.retcode, response.retdesc);
    }

    /** Last step of the failure chain: tells the user the server's message. */
    public void failed(FragmentActivity activity, String errorCode, String errorDesc) {
        ToastUtil.show(activity, errorDesc);
    }
}
