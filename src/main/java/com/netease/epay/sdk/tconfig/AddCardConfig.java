package com.netease.epay.sdk.tconfig;

/**
 * Texts and options of the add-card screens per card business type: 3 add a card, 4 add a card
 * to upgrade the real-name identity, 5/6/7 verify a card (7: for a forgotten password), 8 re-sign
 * a card, 12 add a card of a given bank, 13 add a card with a "no card" way out.
 */
public class AddCardConfig {
    public int type;
    /** The holder's name is asked on the first page. */
    public boolean isShowNameFirstPage = true;
    public String titleFirstPage;
    public String tipsFirstPage;
    public String titleThirdPage = "填写验证码";
    /** The "add a new card" item's tip on the verify-card home page. */
    public String tipsFirstVerifyHomeAddCard = "使用新银行卡验证";

    private AddCardConfig(int type, String titleFirstPage, String tipsFirstPage) {
        this.type = type;
        this.titleFirstPage = titleFirstPage;
        this.tipsFirstPage = tipsFirstPage;
    }

    /** The type's config, or null for an unknown type. */
    public static AddCardConfig getAddCardConfigByType(int type) {
        switch (type) {
            case 3:
            case 12:
            case 13:
                return new AddCardConfig(type, "添加银行卡", "请绑定本人的银行卡");
            case 4:
                return new AddCardConfig(type, "升级实名认证", "绑定本人银行卡，完成实名认证升级");
            case 5:
            case 6:
            case 7:
                AddCardConfig verify = new AddCardConfig(type, "验证银行卡", "请验证已绑定的银行卡，以确认本人操作");
                verify.titleThirdPage = "验证身份";
                return verify;
            case 8:
                return new AddCardConfig(type, "重新签约", "该银行卡需重新签约，请输入完整卡号");
            default:
                return null;
        }
    }
}
