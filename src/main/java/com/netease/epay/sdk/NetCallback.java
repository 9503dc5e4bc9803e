package com.netease.epay.sdk;

import com.netease.epay.sdk.base.network.AbsNetCallback;

/**
 * The network callback the SDK's screens use, as {@code new NetCallback<X>() {...}}: the answer
 * arrives parsed into X (X = Object gets the answer's JSONObject), failures go through
 * parseFailureBySelf, onUnhandledFail and failed (a toast with the server's message).
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {
}
