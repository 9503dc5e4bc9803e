package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of the deduction-by-bank request: the coupon a card of the bank gets on this order.
 * An empty couponDeductionAmount means no discount.
 */
public class GetDeductionByBankMsg {
    public String couponId;
    public String couponDeductionAmount;
}
