package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of the support-bind-pay request: whether a new card of the bank can pay this order.
 */
public class IsSupportBindPay {
    public boolean isSupport;
}
