package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.datac.soldier.Watch;

/** The SDK's Watch builder: tags each record as coming from the payment SDK. */
public class SWBuilder extends Watch.Builder {
    public SWBuilder() {
        extra("source", "epaysdk");
    }
}
