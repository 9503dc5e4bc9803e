package com.netease.epay.sdk.base.model;

import java.io.Serializable;

/**
 * Answer of get_prefill_mobile_phone.htm: a (masked) phone the user signed before, its source
 * type and the quickPayId of the card it came from. Sent back with the sign SMS request.
 */
public class PrefillMobilePhone implements Serializable {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
