package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of pay.htm: the paid order, the card it was paid with and the amount paid (yuan).
 */
public class PayResp {
    public String orderId;
    public String quickPayId;
    public String payAmount;
}
