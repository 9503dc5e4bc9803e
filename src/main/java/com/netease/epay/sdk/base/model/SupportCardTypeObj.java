package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

/**
 * The supported banks of one card type, as grouped for the "supported banks" line.
 */
public class SupportCardTypeObj {
    public String cardType;
    public ArrayList<SupportBanks> banks = new ArrayList<>();
}
