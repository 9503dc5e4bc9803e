package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts businesses by name and keeps the running controller of each, so screens can reach it.
 * Controllers are created by reflection: a module that is not in the build answers a failure.
 */
public class ControllerRouter {
    private static final Map<String, String> TABLE = new HashMap<>();
    /** Running controllers by name, in start order (the last one is the top). */
    private static final LinkedHashMap<String, BaseController> RUNNING = new LinkedHashMap<>();
    /** Bus used while no business runs. */
    private static final Bus IDLE_BUS = new Bus();

    static {
        TABLE.put("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        TABLE.put("pay", "com.netease.epay.sdk.pay.PayController");
        TABLE.put("face", "com.netease.epay.sdk.face.FaceController");
        TABLE.put("bankcardScan", "com.netease.epay.sdk.bankcardScan.BankcardScanController");
    }

    /** Data of one running business: a random AES key for its encrypted fields and its order id. */
    public static class Bus {
        public final String aesKey;
        public String orderId;

        public Bus() {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            aesKey = sb.toString();
        }
    }

    /**
     * Creates the controller for {@code name}, keeps it as that name's running controller and
     * starts it. An absent module answers {@code MODULE_ABSENT} to {@code cb} at once.
     */
    public static void route(String name, FragmentActivity act, JSONObject json, ControllerCallback cb) {
        Class<?> clazz;
        try {
            clazz = Class.forName(String.valueOf(TABLE.get(name)));
        } catch (ClassNotFoundException e) {
            LogUtil.e("route: module " + name + " is absent");
            if (cb != null) {
                cb.dealResult(new ControllerResult(ErrorConstant.CUSTOM_CODE.MODULE_ABSENT.code, name + ErrorConstant.CUSTOM_CODE.MODULE_ABSENT.msg));
            }
            return;
        }
        BaseController controller;
        try {
            controller = (BaseController) clazz.getConstructor(JSONObject.class, ControllerCallback.class).newInstance(json, cb);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create controller " + name, e);
        }
        synchronized (RUNNING) {
            RUNNING.remove(name);
            RUNNING.put(name, controller);
        }
        controller.start(act);
    }

    /** The running controller of that name, or null. */
    public static BaseController getController(String name) {
        synchronized (RUNNING) {
            return RUNNING.get(name);
        }
    }

    /** The bus of the last started running business (a shared idle bus when none runs). */
    public static Bus getTopBus() {
        synchronized (RUNNING) {
            BaseController top = null;
            for (BaseController c : RUNNING.values()) {
                top = c;
            }
            return top != null ? top.bus : IDLE_BUS;
        }
    }

    /** Forgets an ended controller (only if it is still the running one of its name). */
    static void unregister(BaseController controller) {
        synchronized (RUNNING) {
            RUNNING.values().remove(controller);
        }
    }
}
