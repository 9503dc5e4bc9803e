package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

/** The pay-with-card switches, read from {@link ConfigQuery}. */
public class PayCardConfig {
    /** Config key: "ON" lets a one-click added card pay the order directly. */
    public static final String KEY_ONE_KEY_ADD_CARD_PAY = "epaysdk_one_key_add_card_pay";

    /** Null while the server has not given it. */
    public Switch oneKeyAddCardPay;

    public static PayCardConfig query() {
        PayCardConfig config = new PayCardConfig();
        String value = ConfigQuery.getInstance().query(KEY_ONE_KEY_ADD_CARD_PAY);
        config.oneKeyAddCardPay = value == null ? null : new Switch(value);
        return config;
    }

    /** An on/off switch ("ON" is on). */
    public static class Switch {
        private final String value;

        Switch(String value) {
            this.value = value;
        }

        public boolean isOpen(Context context) {
            return "ON".equals(value);
        }
    }
}
