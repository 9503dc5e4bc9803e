package com.netease.epay.sdk.base.model;

/**
 * Answer of query_bank_form.htm: the bank's sign form (BANK_FORM) or the bank app's scheme
 * (SCHEME), and the quickPayId the one-click sign runs under.
 */
public class QueryBankFormInfo {
    public String bankForm;
    public String bankScheme;
    public String quickPayId;
}
