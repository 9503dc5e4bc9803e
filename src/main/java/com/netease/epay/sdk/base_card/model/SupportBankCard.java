package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;

/**
 * One card type ("credit"/"debit") a one-click bank signs, with its own agreement and, when
 * paying, its coupon.
 */
public class SupportBankCard {
    public String bankId;
    public String bankName;
    public String cardType;
    public SignAgreementInfo agreementInfo;
    public SupportCouponInfo couponInfo;
}
