package com.netease.epay.sdk.base.model;

/**
 * One bank and card type ("credit"/"debit") the account may add.
 */
public class SupportBanks {
    public String bankId;
    public String bankName;
    public String cardType;
}
