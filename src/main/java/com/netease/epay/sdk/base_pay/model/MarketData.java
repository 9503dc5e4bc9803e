package com.netease.epay.sdk.base_pay.model;

/**
 * Answer of get_market_position.htm: the marketing banner of a page position.
 */
public class MarketData {
    public String title;
    public String desc;
}
