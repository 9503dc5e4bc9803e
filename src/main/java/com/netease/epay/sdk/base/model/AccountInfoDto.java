package com.netease.epay.sdk.base.model;

/**
 * Answer of get_account_info.htm: the account's settings.
 */
public class AccountInfoDto {
    public Info accountInfo;

    public static class Info {
        /** Whether the account already has a short (6-digit) pay password. */
        public boolean hasShortPwd;
    }
}
