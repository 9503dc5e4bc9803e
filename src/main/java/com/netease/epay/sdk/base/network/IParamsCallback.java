package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/** Builds a request's JSON when the request is sent (on the network thread). */
public interface IParamsCallback {
    JSONObject getJsonObject();
}
