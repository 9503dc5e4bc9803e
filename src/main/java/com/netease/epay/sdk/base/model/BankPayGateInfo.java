package com.netease.epay.sdk.base.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of get_payGate_info_by_bank.htm: what signing a card of one bank needs and the
 * agreements the user accepts. Serializable because it rides in the second page's arguments.
 */
public class BankPayGateInfo implements Serializable {
    public ArrayList<SignAgreementInfo> signAgreementInfos;
    public PayGateInfo payGateInfo;

    public static class PayGateInfo implements Serializable {
        /** The bank asks for the credit card's CVV2, so the SMS can't be sent from page one. */
        public boolean isNeedCvv2;
    }
}
