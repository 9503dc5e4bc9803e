package com.netease.epay.sdk.base.model;

/**
 * Answer of query_card_info.htm for a full card number. status is "NOTSUPPORT" (bank not
 * supported) or "UNKNOW" (bad number) when the card can't be added.
 */
public class AddCardNumber {
    public String status;
    public String bankId;
    /** "credit" or "debit". */
    public String cardType;
    /** Holder name the server already knows for the account, if any. */
    public String accountName;
}
