package com.netease.epay.sdk.base_card.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answer of query_gate_sign_bank_list.htm: the banks that sign cards in one click.
 */
public class QuerySupportAddBanksInfo {
    public ArrayList<SupportAddBank> supportBanks;

    public boolean hasSupportBanks() {
        return supportBanks != null && !supportBanks.isEmpty();
    }

    /**
     * The banks with entries of the same bank (e.g. its credit and its debit entry) joined into
     * one, so each bank shows once in the one-click list. The answer's objects stay untouched.
     */
    public ArrayList<SupportAddBank> getCombinedSupportBanks() {
        Map<String, SupportAddBank> byBank = new LinkedHashMap<>();
        if (supportBanks != null) {
            for (SupportAddBank bank : supportBanks) {
                SupportAddBank combined = byBank.get(bank.bankId);
                if (combined == null) {
                    combined = new SupportAddBank();
                    combined.bankId = bank.bankId;
                    combined.bankName = bank.bankName;
                    combined.bankStyleId = bank.bankStyleId;
                    combined.helpAddress = bank.helpAddress;
                    combined.agreementInfos = bank.agreementInfos;
                    combined.cards = new ArrayList<>();
                    byBank.put(bank.bankId, combined);
                }
                if (bank.cards != null) {
                    combined.cards.addAll(bank.cards);
                }
            }
        }
        return new ArrayList<>(byBank.values());
    }
}
