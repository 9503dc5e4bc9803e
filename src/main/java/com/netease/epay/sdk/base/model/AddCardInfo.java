package com.netease.epay.sdk.base.model;

/**
 * Answer of the send-sign-SMS request: the quickPayId the card will be signed under and the
 * server's attach token that the SMS check sends back.
 */
public class AddCardInfo {
    public String quickPayId;
    public String attach;
}
