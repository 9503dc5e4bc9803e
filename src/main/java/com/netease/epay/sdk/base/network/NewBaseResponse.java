package com.netease.epay.sdk.base.network;

import java.util.List;

/** The common part of every server answer, parsed from a failed answer. */
public class NewBaseResponse {
    /** "000000" is success. */
    public String retcode;
    public String retdesc;
    /** The card a failure is about (e.g. the card to verify by face on 017212). */
    public String quickPayId;
    /** Actions the server suggests to the user after the failure. */
    public List<Object> suggestActions;
    public RiskType riskType;

    public NewBaseResponse() {
    }

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    /** The risk check the server asks for. */
    public static class RiskType {
        /** Kind of face check wanted, empty when none. */
        public String faceType;
    }
}
