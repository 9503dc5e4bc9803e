package com.netease.epay.sdk.base_card.model;

/**
 * Answer of query_gate_sign_result.htm: whether the bank (app) signed the card, and its quickPayId.
 */
public class QueryCardInfo {
    public boolean isSignSuccess;
    public String quickPayId;
}
