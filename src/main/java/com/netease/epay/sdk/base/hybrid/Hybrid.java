package com.netease.epay.sdk.base.hybrid;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's web pages talk back with JSON messages like {@code {"action": "oneKeyAddCardResult",
 * ...}}. Businesses register a handler class per action; each message gets a new handler
 * instance of its action's class.
 */
public class Hybrid {
    private static final Map<String, Class<?>> HANDLERS = new HashMap<>();

    /** Handles one action's messages. */
    public interface Handler {
        /** @param message the page's whole message (with "action") */
        void handle(FragmentActivity activity, JSONObject message);
    }

    /** Registers (or replaces) the handler class of an action; the class implements {@link Handler}. */
    public static synchronized void addHandlerType(String action, Class<?> handlerClass) {
        HANDLERS.put(action, handlerClass);
    }

    /** Hands a page's message to its action's handler; returns whether one took it. */
    public static boolean handle(FragmentActivity activity, String json) {
        try {
            JSONObject message = new JSONObject(json);
            Class<?> clazz;
            synchronized (Hybrid.class) {
                clazz = HANDLERS.get(message.optString("action"));
            }
            if (clazz == null) {
                LogUtil.e("hybrid: no handler for " + json);
                return false;
            }
            ((Handler) clazz.getDeclaredConstructor().newInstance()).handle(activity, message);
            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP_HYBRID");
            return false;
        }
    }
}
