package com.netease.epay.sdk.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

    /** SDK screens opened while the business runs; all are closed when it ends. */
    private final List<Activity> screens = new ArrayList<>();
    private Application app;
    private boolean clickedOneClickAddCard;
    private final Application.ActivityLifecycleCallbacks screenTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle b) {
            if (a.getClass().getName().startsWith("com.netease.epay.sdk.")) screens.add(a);
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            screens.remove(a);
        }

        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    };

    public BaseController(JSONObject json, ControllerCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    /** Opens the business's first screen. */
    public abstract void start(FragmentActivity host);

    /** A screen hands a business step's result; the controller decides and, when done, ends. */
    public abstract void deal(BaseEvent event);

    /** Whether the user tapped a one-click bank in this business (or none was offered). */
    public boolean isClickedOneClickAddCard() {
        return clickedOneClickAddCard;
    }

    public void recordOneClickAddCardClick() {
        clickedOneClickAddCard = true;
    }

    /** From now on the SDK screens the business opens are kept, to be closed when it ends. */
    protected void trackScreens(FragmentActivity host) {
        app = host.getApplication();
        app.registerActivityLifecycleCallbacks(screenTracker);
    }

    /** Ends the business: closes its screens, unregisters it from the router, then tells the host. */
    public void exitByCallBack(ControllerResult result) {
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(screenTracker);
        }
        for (Activity a : new ArrayList<>(screens)) {
            a.finish();
        }
        screens.clear();
        ControllerRouter.unregister(this);
        if (callback != null) {
            callback.dealResult(result);
        }
    }
}
