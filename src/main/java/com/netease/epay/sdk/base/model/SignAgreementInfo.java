package com.netease.epay.sdk.base.model;

import java.io.Serializable;

/**
 * One agreement the user accepts when signing a card: its title and the page that shows it.
 */
public class SignAgreementInfo implements Serializable {
    public String title;
    public String url;
}
