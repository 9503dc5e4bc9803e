package com.netease.epay.sdk.base_pay;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * The order and pay state of the running "pay" business, filled by PayController from the route
 * JSON and read by the pay screens.
 */
public class PayData {
    /** The way the order is paid: the chosen one of the user's cards (a Card), or null. */
    public static Object nowPayChooser;
    /** The user's signed cards the order may be paid with. */
    public static List<Card> cards = new ArrayList<>();
    /** Risk data: when digits of the short password were typed or deleted (ms, as strings). */
    public static List<String> pwdDelTimeStamps = new ArrayList<>();
    public static List<String> pwdInputTimeStamps = new ArrayList<>();
    public static boolean isCanUseFingerprintPay;
    /** Whether the card number typed on the add-card page was kept for later payments. */
    public static boolean bankInputHasStored;
    /** The order's discount text for the retain prompt, e.g. "-¥1.00". */
    public static String discountMsg;
    /** When the order closes (ms since epoch); 0 when the app gave no time. */
    public static long orderExpireTime;
    /** The coupons the app chose for this order (red paper ids comma-joined). */
    public static String redPaperIds, voucherId, promotionId;

    /** Clears the state of an earlier order. */
    public static void reset() {
        nowPayChooser = null;
        cards = new ArrayList<>();
        pwdDelTimeStamps = new ArrayList<>();
        pwdInputTimeStamps = new ArrayList<>();
        isCanUseFingerprintPay = false;
        bankInputHasStored = false;
        discountMsg = null;
        orderExpireTime = 0;
        redPaperIds = voucherId = promotionId = null;
    }

    /** Seconds left until the order closes, never negative. */
    public static long remainSeconds() {
        return Math.max(0, (orderExpireTime - System.currentTimeMillis()) / 1000);
    }
}
