package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * The coupon a one-click card pays with. couponType "REALTIME" and "VOUCHER" use id,
 * "HONGBAO" uses couponIdList.
 */
public class SupportCouponInfo {
    public String couponType;
    public String id;
    public List<String> couponIdList;
}
