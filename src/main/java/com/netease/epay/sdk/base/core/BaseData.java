package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.math.BigDecimal;

/** SDK-wide state of the signed-in user and the running business, filled as the flows learn it. */
public class BaseData {
    /** The user has a short (payment) password. */
    public static boolean hasShortPwd;
    /** The user's real-name identity, from get_identity_info.htm. */
    public static IdentityData.IdentityInfo identityInfo;
    /** The user's real name. */
    public static String userName;
    /** Pay type of the running pay business (e.g. "preAuth"). */
    public static String payType;
    /** H5 page that tells the user how to find a card number. */
    public static String queryCardGuideUrl;
    /** Order amount before discounts. */
    public static BigDecimal originalAmount;
    /** The server's degrade rules. */
    public static DemoteCfgData sCfgData;

    public static void setUserName(String name) {
        userName = name;
    }

    /** Whether the user passed the real-name check. */
    public static boolean isRealName() {
        return identityInfo != null && identityInfo.identified;
    }

    /** The running business's data (its order id). */
    public static ControllerRouter.Bus getBus() {
        return ControllerRouter.getTopBus();
    }
}
