package com.netease.epay.sdk.base.event;

/** The add-card screen's result: the signed card and whether a short password was set. */
public class CardActivityEvent {
    public String quickPayId;
    public boolean isSetPsw;
    public boolean isOneKeyAddCard;
}
