package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of pay.htm: the paid order and the amount paid (yuan).
 */
public class PayResp {
    public String orderId;
    public String payAmount;
}
