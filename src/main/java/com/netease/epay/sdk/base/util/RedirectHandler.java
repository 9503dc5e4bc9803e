package com.netease.epay.sdk.base.util;

/** Screens that send the user back to an earlier page for certain server codes. */
public interface RedirectHandler {
    /** Whether {@code errorCode} leads to another page. */
    boolean isRedirectOccur(String errorCode);

    /** Goes to that page, telling the user {@code desc}. */
    void handleRedirect(String code, String desc);
}
