package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the payment backend's data (part of {@link PayServer}): one account with its
 * identity, short password, signed cards, issued SMS codes, orders, coupons and degrade rules,
 * plus a small table of banks and card-number prefixes. Each request path is answered from the
 * request's fields and this state.
 */
public class PayState {
    /** A failure answer: retcode and its Chinese retdesc. */
    public static class Fail extends Exception {
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** A bank of the table: id, name, prefixes of its debit and credit cards. */
    static class Bank {
        final String id, name, debitPrefix, creditPrefix;
        final boolean needCvv2, oneClick, supported;

        Bank(String id, String name, String debitPrefix, String creditPrefix, boolean needCvv2, boolean oneClick, boolean supported) {
            this.id = id;
            this.name = name;
            this.debitPrefix = debitPrefix;
            this.creditPrefix = creditPrefix;
            this.needCvv2 = needCvv2;
            this.oneClick = oneClick;
            this.supported = supported;
        }
    }

    static final List<Bank> BANKS = List.of(
            new Bank("1001", "工商银行", "622202", "427018", false, false, true),
            new Bank("1002", "建设银行", "621700", "436742", false, true, true),
            new Bank("2233", "招商银行", "621483", "439225", true, true, true),
            new Bank("1003", "农业银行", "622848", null, false, false, false),
            new Bank("1004", "交通银行", "622260", "458123", false, true, true),
            new Bank("1005", "中国银行", "621661", "409666", false, true, true));

    /** A card being signed or signed: who holds it, the phone its SMS goes to. */
    public static class CardRec {
        public String quickPayId, cardNo, bankId, cardType, phone, name, certNo, smsCode, attach;
        public boolean signed;
    }

    /** An order the merchant created: amount in yuan, paid or not. */
    public static class Order {
        public String orderId, amount, paidAmount, quickPayId;
        public boolean paid;
    }

    /** The single-payment limit of a quick pay with any bank in the table. */
    static final BigDecimal QUICK_PAY_LIMIT = new BigDecimal("5000.00");
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;
    /** The account's real name and certificate number; null while not identified. */
    public String trueName, certNo;
    /** Name and certificate checked on the one-click page, taken when the bank signs. */
    private String pendingName, pendingCertNo;
    /** The business scene the account runs in (e.g. "nonIdentity"); null for the usual one. */
    public String scene;
    /** The short pay password; null while not set. */
    public String shortPwd;
    public final Map<String, CardRec> cards = new LinkedHashMap<>();
    public final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> smsByPhone = new HashMap<>();
    /** Coupons per bank id: {couponId, couponType, amount}. */
    private final Map<String, String[]> coupons = new HashMap<>();
    /** Degrade rules by name (addCardDegrade, addCardUpgradeDegrade, signPayDegrade). */
    private final Map<String, JSONObject> degrades = new HashMap<>();
    /** The SDK's switches (query_config.htm), e.g. "epaysdk_aos_risk_info_switch" -> "OFF". */
    public final Map<String, String> configs = new HashMap<>();
    /** Risk uploads received, for tests. */
    public int riskUploads;

    // ---- what the merchant / test prepares ----

    /** Makes the account real-name identified. */
    public synchronized void identify(String name, String cert) {
        trueName = name;
        certNo = cert;
    }

    /** Creates an order of this amount (yuan, e.g. "12.50"); returns its id. */
    public synchronized String createOrder(String amount) {
        Order o = new Order();
        o.orderId = "ORD" + (++seq);
        o.amount = new BigDecimal(amount).setScale(2).toPlainString();
        orders.put(o.orderId, o);
        return o.orderId;
    }

    /** A card the account signed earlier; returns its quickPayId. */
    public synchronized String addSignedCard(String cardNo, String phone) throws Fail {
        CardRec c = store(cardOf(cardNo));
        c.phone = phone;
        c.name = trueName;
        c.certNo = certNo;
        c.signed = true;
        return c.quickPayId;
    }

    /** The host app's JSON of a signed card (as the route's "cards"/"reSignCard" carry it). */
    public synchronized JSONObject cardJson(String quickPayId, boolean complete) throws Exception {
        CardRec c = cards.get(quickPayId);
        JSONObject jo = new JSONObject();
        jo.put("cardNoTail", c.cardNo.substring(c.cardNo.length() - 4));
        jo.put("bankId", c.bankId);
        jo.put("bankName", bank(c.bankId).name);
        jo.put("cardType", c.cardType);
        jo.put("bankAccountName", c.name);
        jo.put("mobilePhone", mask(c.phone));
        jo.put("bankQuickPayId", c.quickPayId);
        jo.put("cardNoComplete", complete);
        return jo;
    }

    /** A coupon that cards of this bank get on orders; type REALTIME, VOUCHER or HONGBAO. */
    public synchronized String addCoupon(String bankId, String couponType, String amount) {
        String id = "CPN" + (++seq);
        coupons.put(bankId, new String[]{id, couponType, new BigDecimal(amount).setScale(2).toPlainString()});
        return id;
    }

    /** Turns a degrade rule on: the native page gives way to this H5 url (or shows msg). */
    public synchronized void degrade(String rule, String url, String msg) throws Exception {
        degrades.put(rule, new JSONObject().put("degrade", true).put("url", url).put("msg", msg));
    }

    /** The bank signs a one-click card (its form page or app finished): the card becomes usable. */
    public synchronized void bankSign(String quickPayId, String cardNo, String phone) throws Fail {
        CardRec c = cards.get(quickPayId);
        if (c == null) {
            throw new Fail("016001", "签约信息不存在");
        }
        CardRec byNo = cardOf(cardNo);
        if (!byNo.bankId.equals(c.bankId)) {
            throw new Fail("016010", "卡号与所选银行不符，请核对");
        }
        c.cardNo = byNo.cardNo;
        c.cardType = byNo.cardType;
        c.phone = phone;
        c.signed = true;
        if (trueName == null) {
            identify(pendingName, pendingCertNo);
        }
        c.name = trueName;
        c.certNo = certNo;
    }

    synchronized String lastSmsCode(String phone) {
        return smsByPhone.get(phone);
    }

    // ---- request handling ----

    synchronized JSONObject handle(String path, JSONObject req, String baseUrl) throws Exception {
        JSONObject a = new JSONObject();
        switch (path) {
            case "get_identity_info.htm": {
                JSONObject info = new JSONObject().put("identified", trueName != null)
                        .put("trueName", trueName);
                if (trueName == null) {
                    info.put("upgradeTips", "添加本人银行卡，完成实名认证");
                }
                return a.put("identityInfo", info).put("scene", scene);
            }
            case "get_account_info.htm":
                return a.put("accountInfo", new JSONObject().put("hasShortPwd", shortPwd != null));
            case "upload_risk_info.htm":
                riskUploads++;
                return a;
            case "query_bank_info.htm": {
                JSONArray list = new JSONArray();
                // A limited bank (type 12) comes first with its card types.
                List<Bank> banks = new ArrayList<>(BANKS);
                banks.sort(Comparator.comparing(b -> !b.id.equals(req.optString("limitBankId"))));
                for (Bank b : banks) {
                    if (b.supported) {
                        list.put(supportBank(b, "debit"));
                        if (b.creditPrefix != null) list.put(supportBank(b, "credit"));
                    }
                }
                // An order over the banks' single quick-pay limit gets the limit prompt.
                Order o = orders.get(req.optString("orderId"));
                boolean overLimit = o != null && new BigDecimal(o.amount).compareTo(QUICK_PAY_LIMIT) > 0;
                return a.put("supportBanks", list).put("ifShow", true)
                        .put("toastMsg", overLimit ? "订单金额超过银行卡单笔限额" + QUICK_PAY_LIMIT.toPlainString() + "元，可能支付失败" : null)
                        .put("firstBindDesc", signedCount() == 0 ? "首次绑卡，请添加本人银行卡" : null);
            }
            case "query_card_info_by_prefix.htm": {
                CardRec c = cardOf(cardNo(req));
                return a.put("supportBanks", new JSONArray().put(supportBank(bank(c.bankId), c.cardType)));
            }
            case "query_card_info.htm":
                return queryCardInfo(req);
            case "get_payGate_info_by_bank.htm": {
                JSONObject gate = req.optJSONObject("payGateInfo");
                Bank b = bank(gate == null ? null : gate.optString("bankId"));
                return a.put("payGateInfo", new JSONObject().put("isNeedCvv2", b.needCvv2))
                        .put("signAgreementInfos", new JSONArray().put(agreement(b, baseUrl)));
            }
            case "get_prefill_mobile_phone.htm": {
                CardRec last = null;
                for (CardRec c : cards.values()) if (c.signed) last = c;
                if (last != null) {
                    a.put("mobilePhone", mask(last.phone)).put("phoneType", "QuickPay").put("quickPayId", last.quickPayId);
                }
                return a;
            }
            case "send_sign_authcode.htm":
                return sendSignSms(req);
            case "sign_card.htm": {
                CardRec c = checkSms(req.optString("quickPayId"), req.optString("authCode"), req.optString("attach", null));
                sign(c);
                return a.put("quickPayId", c.quickPayId);
            }
            case "send_verify_card_authcode.htm": {
                CardRec c = checkOwner(req);
                issueSms(c);
                return a.put("quickPayId", c.quickPayId).put("attach", c.attach);
            }
            case "verify_card.htm": {
                CardRec c = checkOwner(req);
                if (req.has("authCode")) {
                    checkSms(c.quickPayId, req.optString("authCode"), req.optString("attach", null));
                }
                return a.put("quickPayId", c.quickPayId);
            }
            case "query_support_bind_pay.htm": {
                Order o = orders.get(req.optString("orderId"));
                return a.put("isSupport", bank(req.optString("bankId")).supported && (o == null || !o.paid));
            }
            case "get_deduction_by_bank.htm": {
                String[] cp = coupons.get(req.optString("bankId"));
                return cp == null ? a : a.put("couponId", cp[0]).put("couponDeductionAmount", cp[2]);
            }
            case "set_short_pay_pwd.htm": {
                String pwd = Crypto.password(req.optString("shortPayPwd", null), req.optString("shortPwdEncodeFactor", null));
                if (pwd == null || !pwd.matches("\\d{6}")) {
                    throw new Fail("060001", "支付密码须为6位数字");
                }
                shortPwd = pwd;
                return a;
            }
            case "query_gate_sign_bank_list.htm":
                return a.put("supportBanks", gateSignBanks(baseUrl));
            case "check_identity_info.htm":
                return checkIdentity(req);
            case "query_bank_form.htm":
                return queryBankForm(req, baseUrl);
            case "query_gate_sign_result.htm": {
                CardRec c = cards.get(req.optString("quickPayId"));
                boolean ok = c != null && c.signed;
                return a.put("isSignSuccess", ok).put("quickPayId", ok ? c.quickPayId : null);
            }
            case "get_market_position.htm": {
                StringBuilder desc = new StringBuilder();
                for (Map.Entry<String, String[]> e : coupons.entrySet()) {
                    if (desc.length() > 0) desc.append("；");
                    desc.append(bank(e.getKey()).name).append("立减").append(e.getValue()[2]).append("元");
                }
                return desc.length() == 0 ? a : a.put("title", "绑卡支付享优惠").put("desc", desc.toString());
            }
            case "pay.htm":
                return pay(req);
            case "query_config.htm":
                return a.put("configs", new JSONObject(configs));
            case "get_demote_cfg.htm":
                for (Map.Entry<String, JSONObject> e : degrades.entrySet()) {
                    a.put(e.getKey(), e.getValue());
                }
                return a;
            default:
                throw new Fail("999998", "不支持的请求：" + path);
        }
    }

    /** The web pages the SDK opens (help, agreements, the bank's sign answer); null for other paths. */
    synchronized String page(String path, JSONObject req) throws Exception {
        switch (path) {
            case "help.htm": {
                Bank b = bank(req.optString("bankId"));
                return html(b.name + "签约帮助", b.name, "");
            }
            case "agreement.htm": {
                Bank b = bank(req.optString("bankId"));
                return html(agreementTitle(b, req.optString("cardType")), b.name, "");
            }
            case "bank_gate_sign.htm": {
                // What the bank's form page posts when the user finishes signing there; the answered
                // page reports the signed card to the SDK through its JS bridge.
                String qp = req.optString("quickPayId");
                try {
                    bankSign(qp, req.optString("cardNo"), req.optString("mobilePhone"));
                } catch (Fail f) {
                    return html(f.getMessage(), "", "");
                }
                String msg = new JSONObject().put("action", "oneKeyAddCardResult").put("quickPayId", qp).toString();
                Bank b = bank(cards.get(qp).bankId);
                return html(b.name + "签约成功", b.name, "<script>window.epaySdk.postMessage('" + msg + "');</script>");
            }
            default:
                return null;
        }
    }

    private JSONObject queryCardInfo(JSONObject req) throws Exception {
        JSONObject a = new JSONObject();
        String no = cardNo(req);
        CardRec known = cards.get(req.optString("prefillQuickPayId"));
        if (known != null && (no == null || !no.matches("\\d{12,19}"))) {
            no = known.cardNo; // re-sign of a card whose full number the server holds
        }
        CardRec c;
        try {
            c = cardOf(no);
        } catch (Fail f) {
            return a.put("status", "UNKNOW");
        }
        if (!bank(c.bankId).supported) {
            return a.put("status", "NOTSUPPORT");
        }
        return a.put("status", "SUPPORT").put("bankId", c.bankId).put("cardType", c.cardType)
                .put("accountName", trueName);
    }

    /** Sign SMS for a new card: checks the holder and issues a code to the card's phone. */
    private JSONObject sendSignSms(JSONObject req) throws Exception {
        Map<String, String> p = Crypto.signParams(req);
        CardRec known = cards.get(req.optString("prefillQuickPayId"));
        String no = p.get("cardNo");
        if (known != null && (no == null || !no.matches("\\d{12,19}"))) {
            no = known.cardNo;
        }
        // Re-signing a card the server holds keeps its record; another number gets a new one.
        CardRec c = known != null && no != null && no.equals(known.cardNo) ? known : cardOf(no);
        String bankId = req.optString("bankId", "");
        if (!bankId.isEmpty() && !bankId.equals(c.bankId)) {
            throw new Fail("016010", "卡号与所选银行不符，请核对");
        }
        String phone = p.get("mobilePhone");
        if (phone != null && phone.contains("*") && known != null) {
            phone = known.phone; // the prefilled (masked) phone of a card signed before
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("016011", "请输入正确的手机号");
        }
        String name = p.get("cardAccountName");
        String cert = p.get("certNo");
        if (trueName != null) {
            if (name != null && !name.isEmpty() && !name.equals(trueName)) {
                throw new Fail("016012", "持卡人姓名与实名信息不符");
            }
            if (cert != null && !cert.isEmpty() && !cert.equalsIgnoreCase(certNo)) {
                throw new Fail("016013", "证件号与实名信息不符");
            }
            name = trueName;
            cert = certNo;
        } else if (!"nonIdentity".equals(scene) && (isEmpty(name) || cert == null || !validCert(cert))) {
            // Only the non-identity scene signs cards without the holder's identity.
            throw new Fail("016014", "请填写正确的持卡人姓名和身份证号");
        }
        if ("credit".equals(c.cardType) && bank(c.bankId).needCvv2
                && (isEmpty(p.get("validDate")) || isEmpty(p.get("cvv2")))) {
            throw new Fail("016015", "请填写信用卡有效期和安全码");
        }
        store(c);
        c.phone = phone;
        c.name = name;
        c.certNo = cert;
        issueSms(c);
        JSONObject a = new JSONObject().put("quickPayId", c.quickPayId).put("attach", c.attach);
        Order o = orders.get(req.optString("orderId"));
        if (o != null && req.optBoolean("bindPay")) {
            String[] cp = coupons.get(c.bankId);
            a.put("amount", new JSONObject().put("orderAmount", o.amount).put("payAmount", cp == null ? o.amount
                    : payable(o, cp[2])));
        }
        return a;
    }

    /** Checks an SMS code for a card; the code is used up when it matches. */
    private CardRec checkSms(String quickPayId, String authCode, String attach) throws Fail {
        CardRec c = cards.get(quickPayId);
        if (c == null || c.smsCode == null || attach != null && !attach.equals(c.attach)) {
            throw new Fail("016020", "请先获取短信验证码");
        }
        if (!c.smsCode.equals(authCode)) {
            throw new Fail("016021", "短信验证码错误，请重新输入");
        }
        c.smsCode = null;
        return c;
    }

    /** Signs a card whose SMS code matched; the holder becomes the account's identity if none. */
    private void sign(CardRec c) {
        c.signed = true;
        if (trueName == null) {
            identify(c.name, c.certNo);
        }
    }

    /** A signed card's holder data check (forgotten password): certificate, phone, credit data. */
    private CardRec checkOwner(JSONObject req) throws Fail {
        CardRec c = cards.get(req.optString("quickPayId"));
        if (c == null || !c.signed) {
            throw new Fail("016040", "银行卡信息不存在");
        }
        Map<String, String> p = Crypto.signParams(req);
        if (c.certNo != null && !c.certNo.equalsIgnoreCase(p.get("certNo"))) {
            throw new Fail("016041", "证件号与该卡预留信息不符");
        }
        if (!c.phone.equals(p.get("mobilePhone"))) {
            throw new Fail("016042", "手机号与该卡银行预留手机号不符");
        }
        if ("credit".equals(c.cardType) && (isEmpty(p.get("validDate")) || isEmpty(p.get("cvv2")))) {
            throw new Fail("016015", "请填写信用卡有效期和安全码");
        }
        return c;
    }

    private JSONObject checkIdentity(JSONObject req) throws Exception {
        if ("nonIdentity".equals(scene) && !req.has("trueName")) {
            return new JSONObject(); // the non-identity scene adds cards without the holder's identity
        }
        String name = Crypto.decrypt(req, req.optString("trueName"));
        String cert = Crypto.decrypt(req, req.optString("certNo"));
        if (isEmpty(name) || cert == null || !validCert(cert)) {
            throw new Fail("016030", "请填写正确的姓名和身份证号");
        }
        if (trueName != null && (!trueName.equals(name) || !certNo.equalsIgnoreCase(cert))) {
            throw new Fail("016031", "姓名与证件号不匹配");
        }
        pendingName = name;
        pendingCertNo = cert;
        return new JSONObject();
    }

    private JSONObject queryBankForm(JSONObject req, String baseUrl) throws Exception {
        Bank b = bank(req.optString("bankId"));
        if (trueName == null && isEmpty(req.optString("livenessId"))) {
            JSONObject f = PayServer.fail("050003", "为保障账户安全，请先完成人脸验证");
            return rethrow(f.put("riskType", new JSONObject().put("faceType", "FACE")));
        }
        CardRec c = new CardRec();
        c.bankId = b.id;
        store(c);
        JSONObject a = new JSONObject().put("quickPayId", c.quickPayId);
        if ("SCHEME".equals(req.optString("queryType"))) {
            return a.put("bankScheme", "2233".equals(b.id) ? "cmbmobilebank://sign?quickPayId=" + c.quickPayId : null);
        }
        String form = "<form method=\"post\" action=\"" + baseUrl + "bank_gate_sign.htm\">"
                + "<input type=\"hidden\" name=\"quickPayId\" value=\"" + c.quickPayId + "\"/>"
                + "<input name=\"cardNo\"/><input name=\"mobilePhone\"/><button>" + b.name + "签约</button></form>";
        return a.put("bankForm", form);
    }

    /** Pays an order: with the SMS code of a new card, the short password, or a gate-signed card. */
    private JSONObject pay(JSONObject req) throws Exception {
        Order o = orders.get(req.optString("orderId"));
        if (o == null) {
            throw new Fail("070001", "订单不存在");
        }
        if (o.paid) {
            throw new Fail("070002", "订单已支付，请勿重复支付");
        }
        String qp = req.optString("quickPayId");
        String challenge = req.optString("challengeType");
        CardRec c;
        if ("sms".equals(challenge)) {
            c = checkSms(qp, req.optString("authCode"), req.optString("attach", null));
            sign(c);
        } else {
            c = cards.get(qp);
            if (c == null || !c.signed) {
                throw new Fail("070003", "银行卡不可用，请更换支付方式");
            }
            if ("shortPwd".equals(challenge)) {
                if (shortPwd == null) {
                    throw new Fail("060002", "请先设置支付密码");
                }
                String key = req.optString("shortPwdEncodeFactor", req.optString("encodeFactor", null));
                // The app sends the MD5 hex of the digits; the stored digits are hashed alike.
                if (!Crypto.hex("MD5", shortPwd).equals(Crypto.password(req.optString("shortPayPwd", null), key))) {
                    throw new Fail("060003", "支付密码错误，请重新输入");
                }
            } else if (!"gateSignPay".equals(req.optString("payType"))) {
                // Only a card the bank just signed in one click pays without a challenge.
                throw new Fail("070004", "请验证支付密码或短信验证码");
            } else if (shortPwd == null) {
                // That password-free pay is for an account with a short password only.
                throw new Fail("016216", "请先设置支付密码");
            }
        }
        String[] cp = coupons.get(c.bankId);
        // A coupon counts in its own type's field; a bind pay gets the bank's deduction its SMS answer offered.
        String field = cp == null ? "" : req.optString("VOUCHER".equals(cp[1]) ? "voucherId"
                : "HONGBAO".equals(cp[1]) ? "hongbaoIds" : "promotionId");
        boolean useCoupon = cp != null && ("bindPay".equals(req.optString("payType"))
                || Arrays.asList(field.split(",")).contains(cp[0]));
        o.paid = true;
        o.paidAmount = useCoupon ? payable(o, cp[2]) : o.amount;
        o.quickPayId = c.quickPayId;
        return new JSONObject().put("orderId", o.orderId).put("quickPayId", c.quickPayId).put("payAmount", o.paidAmount);
    }

    /** The order's amount less a coupon, at least 0.01 yuan. */
    private static String payable(Order o, String coupon) {
        return new BigDecimal(o.amount).subtract(new BigDecimal(coupon)).max(new BigDecimal("0.01")).setScale(2).toPlainString();
    }

    private JSONArray gateSignBanks(String baseUrl) throws Exception {
        JSONArray list = new JSONArray();
        for (Bank b : BANKS) {
            if (!b.oneClick) continue;
            JSONArray kinds = new JSONArray();
            for (String type : new String[]{"debit", "credit"}) {
                JSONObject card = supportBank(b, type).put("agreementInfo", new JSONObject()
                        .put("title", agreementTitle(b, type))
                        .put("url", baseUrl + "agreement.htm?bankId=" + b.id + "&cardType=" + type));
                String[] cp = coupons.get(b.id);
                if (cp != null) {
                    card.put("couponInfo", new JSONObject().put("couponType", cp[1]).put("id", cp[0])
                            .put("couponIdList", new JSONArray().put(cp[0])));
                }
                kinds.put(card);
            }
            list.put(new JSONObject().put("bankId", b.id).put("bankName", b.name).put("bankStyleId", b.id)
                    .put("helpAddress", baseUrl + "help.htm?bankId=" + b.id)
                    .put("agreementInfos", new JSONArray().put(agreement(b, baseUrl))).put("cards", kinds));
        }
        return list;
    }

    // ---- helpers ----

    private void issueSms(CardRec c) {
        c.smsCode = String.format("%06d", random.nextInt(1000000));
        c.attach = Long.toHexString(random.nextLong());
        smsByPhone.put(c.phone, c.smsCode);
    }

    /** Stores a card record under a new quickPayId (kept until signed, then for good). */
    private CardRec store(CardRec c) {
        if (c.quickPayId == null) {
            c.quickPayId = "QP" + (++seq);
            cards.put(c.quickPayId, c);
        }
        return c;
    }

    /** The card being signed with this number, or a fresh (unstored) one from the prefix table. */
    private CardRec cardOf(String cardNo) throws Fail {
        if (cardNo != null) {
            for (CardRec c : cards.values()) {
                if (!c.signed && cardNo.equals(c.cardNo)) return c;
            }
            for (Bank b : BANKS) {
                String type = cardNo.startsWith(b.debitPrefix) ? "debit"
                        : b.creditPrefix != null && cardNo.startsWith(b.creditPrefix) ? "credit" : null;
                if (type != null) {
                    CardRec c = new CardRec();
                    c.cardNo = cardNo;
                    c.bankId = b.id;
                    c.cardType = type;
                    return c;
                }
            }
        }
        throw new Fail("016002", "无法识别该银行卡，请核对卡号");
    }

    private static Bank bank(String id) throws Fail {
        for (Bank b : BANKS) {
            if (b.id.equals(id)) return b;
        }
        throw new Fail("016003", "不支持该银行");
    }

    private static String cardNo(JSONObject req) {
        String no = req.optString("cardNo", null);
        return req.optBoolean("encrypted") ? Crypto.decrypt(req, no) : no;
    }

    private static JSONObject supportBank(Bank b, String type) throws Exception {
        return new JSONObject().put("bankId", b.id).put("bankName", b.name).put("cardType", type);
    }

    private static JSONObject agreement(Bank b, String baseUrl) throws Exception {
        return new JSONObject().put("title", agreementTitle(b, "")).put("url", baseUrl + "agreement.htm?bankId=" + b.id);
    }

    /** A card type's sign agreement, or with none the bank's quick-pay service agreement. */
    private static String agreementTitle(Bank b, String cardType) {
        return cardType.isEmpty() ? b.name + "快捷支付服务协议"
                : b.name + ("credit".equals(cardType) ? "信用卡" : "储蓄卡") + "快捷签约协议";
    }

    /** A plain web page: the title as its heading, a line of text, any script. */
    private static String html(String title, String text, String script) {
        return "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p>" + script + "</body></html>";
    }

    private int signedCount() {
        int n = 0;
        for (CardRec c : cards.values()) if (c.signed) n++;
        return n;
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static boolean validCert(String cert) {
        return cert.matches("\\d{17}[\\dXx]");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject rethrow(JSONObject failure) throws Fail {
        throw new FailWith(failure);
    }

    /** A failure answer that carries more fields than retcode/retdesc. */
    static class FailWith extends Fail {
        final JSONObject answer;

        FailWith(JSONObject answer) {
            super(answer.optString("retcode"), answer.optString("retdesc"));
            this.answer = answer;
        }
    }
}
