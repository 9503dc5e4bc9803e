package com.netease.epay.sdk.base_pay;

/**
 * Read access to the coupons chosen for the running order; null means none of that kind.
 */
public class PayConstants {
    public static String getSelectedRedPaperId() {
        return PayData.redPaperIds;
    }

    public static String getSelectedVoucherId() {
        return PayData.voucherId;
    }

    public static String getSelectedPromotionId() {
        return PayData.promotionId;
    }
}
