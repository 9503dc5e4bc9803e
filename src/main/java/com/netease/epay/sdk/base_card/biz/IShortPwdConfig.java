package com.netease.epay.sdk.base_card.biz;

/**
 * A screen that finishes a card signing: with the new card's quickPayId it sets the short
 * password if needed and ends the business.
 */
public interface IShortPwdConfig {
    void setShortPwd(String quickPayId);
}
