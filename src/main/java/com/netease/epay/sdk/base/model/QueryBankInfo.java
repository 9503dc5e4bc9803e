package com.netease.epay.sdk.base.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Answer of query_bank_info.htm (all banks the account may add) and of
 * query_card_info_by_prefix.htm (the banks a card-number prefix matches).
 */
public class QueryBankInfo {
    public ArrayList<SupportBanks> supportBanks;
    /** Show the supported-banks line on the first page. */
    public boolean ifShow;
    public String firstBindDesc;
    public String toastMsg;

    /** True when exactly one bank matches, so it can be chosen for the user. */
    public boolean onlyOneSupportBank() {
        return supportBanks != null && supportBanks.size() == 1;
    }

    /** The JSON of this answer: the bank chooser is opened with it. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
