package com.netease.epay.sdk.base_card.model;

import com.google.gson.Gson;
import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;

/**
 * A bank that signs cards in one click (through its own form or app), with the card types it
 * offers.
 */
public class SupportAddBank {
    /** The card the user chose on the bank detail page; the gate-sign pay reads its coupon. */
    public static SupportBankCard payCard;

    public String bankId;
    public String bankName;
    public String bankStyleId;
    /** The bank's help page, shown from the detail page's title bar. */
    public String helpAddress;
    public ArrayList<SignAgreementInfo> agreementInfos;
    public ArrayList<SupportBankCard> cards;

    /** The JSON of this bank: pages pass the bank on as this string. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
