package com.netease.epay.sdk.base.model;

/**
 * Answer of get_identity_info.htm: whether the account is real-name identified, and the scene the
 * add-card business runs in.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
    public String scene;

    public static class IdentityInfo {
        public boolean identified;
        public String trueName;
        /** Tips shown on the upgrade-identity page (card type 4). */
        public String upgradeTips;
        public String upgradeSpecialTips;
    }
}
