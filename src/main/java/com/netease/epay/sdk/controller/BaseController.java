package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

/**
 * One business the host starts through {@link ControllerRouter#route}. It keeps the host's JSON
 * and callback, opens its first screen and, when a screen reports the last step, hands the result
 * back to the host.
 */
public abstract class BaseController {
    /** The host's route JSON (may be null). */
    protected JSONObject json;
    /** Where the business's result goes (may be null). */
    protected ControllerCallback callback;
    /** Per-business data (random AES key, order id) the screens encrypt and tag requests with. */
    public final ControllerRouter.Bus bus = new ControllerRouter.Bus();

    public BaseController(JSONObject json, ControllerCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    /** Opens the business's first screen. */
    public abstract void start(FragmentActivity host);

    /** A screen hands a business step's result; the controller decides and, when done, ends. */
    public abstract void deal(BaseEvent event);

    /** Ends the business: unregisters it from the router, then tells the host. */
    public void exitByCallBack(ControllerResult result) {
        ControllerRouter.unregister(this);
        if (callback != null) {
            callback.dealResult(result);
        }
    }
}
