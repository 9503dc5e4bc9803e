package com.netease.epay.sdk.tconfig;

/** A screen that knows which add-card type it runs. */
public interface ICardConfigMade {
    AddCardConfig getConfig();
}
