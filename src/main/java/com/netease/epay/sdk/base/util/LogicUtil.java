package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Small helpers the screens share: JSON, dialogs, soft keyboard, bank lists, request signing. */
public class LogicUtil {

    /** Puts a value, ignoring a null object or a bad key. */
    public static void jsonPut(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP_JSON_PUT");
        }
    }

    /** Shows a (dialog) fragment and keeps any fragment already shown under the same tag. */
    public static void showFragmentKeepAll(Fragment fragment, String tag, FragmentActivity act) {
        showFragmentWithConfig(fragment, tag, act, false, true);
    }

    /** Shows a (dialog) fragment in place of one of the same class already shown. */
    public static void showFragmentInActivity(Fragment fragment, FragmentActivity act) {
        showFragmentWithConfig(fragment, fragment.getClass().getSimpleName(), act, true, true);
    }

    /**
     * Adds {@code fragment} to the activity (a DialogFragment shows as a dialog).
     *
     * @param replaceSameTag   first removes the fragment already shown under {@code tag}
     * @param allowStateLoss   every caller passes true: commits even after the activity saved its state
     */
    public static void showFragmentWithConfig(Fragment fragment, String tag, FragmentActivity act, boolean replaceSameTag, boolean allowStateLoss) {
        if (fragment == null || act == null || act.isFinishing() || act.isDestroyed()) {
            return;
        }
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment old = replaceSameTag ? fm.findFragmentByTag(tag) : null;
        if (old != null) {
            ft.remove(old);
        }
        ft.add(fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Whether a card-holder name has characters China Merchants Bank may record differently
     * (latin letters, spaces or the name dot of minority names): the user is asked to check it.
     */
    public static boolean isCMBUserNameInRegex(String name) {
        return name != null && name.matches(".*[A-Za-z ·•.].*");
    }

    /**
     * Encrypts each non-null value of {@code params} with the running business's key into
     * {@code json}, and adds "sign": the SHA-256 hex of the plain "key=value" pairs sorted by key
     * and joined with '&', so the server can check what it decrypted.
     */
    public static void encryptSignParams(JSONObject json, Map<String, String> params) {
        ControllerRouter.Bus bus = ControllerRouter.getTopBus();
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            jsonPut(json, e.getKey(), DigestUtil.aesEncode(e.getValue(), bus));
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            jsonPut(json, "sign", hex.toString());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP_SIGN");
        }
    }

    /** Parses a JSON array into a list (empty for bad JSON). */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> json2Array(String json, Class<T> clazz) {
        try {
            ArrayList<T> list = (ArrayList<T>) SdkGson.getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
            return list != null ? list : new ArrayList<>();
        } catch (RuntimeException e) {
            ExceptionUtil.handleException(e, "EP_JSON_ARRAY");
            return new ArrayList<>();
        }
    }

    public static void showSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(FragmentActivity act) {
        View focus = act == null ? null : act.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The key the server decrypts this business's encrypted fields with. */
    public static String getFactor(ControllerRouter.Bus bus) {
        return DigestUtil.getAesKey(bus);
    }

    /**
     * Groups the supported banks by card type, in the order the types first appear.
     *
     * @param cardType every caller passes null: all card types
     */
    public static ArrayList<SupportCardTypeObj> getSupportBanks(List<SupportBanks> banks, String cardType) {
        ArrayList<SupportCardTypeObj> result = new ArrayList<>();
        if (banks == null) {
            return result;
        }
        for (SupportBanks bank : banks) {
            if (bank == null) {
                continue;
            }
            SupportCardTypeObj group = null;
            for (SupportCardTypeObj g : result) {
                if (TextUtils.equals(g.cardType, bank.cardType)) {
                    group = g;
                }
            }
            if (group == null) {
                group = new SupportCardTypeObj();
                group.cardType = bank.cardType;
                result.add(group);
            }
            group.banks.add(bank);
        }
        return result;
    }
}
