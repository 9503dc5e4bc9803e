package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.R;

/** Constants shared by the SDK's screens. */
public class BaseConstants {
    /** View tag key of the risk label a risk-relevant input carries. */
    public static final int VIEW_TAG_KEY_RISK_LABEL = R.id.epaysdk_view_tag_risk_label;
}
