package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.AddCard1Fragment;
import com.netease.epay.sdk.pay.ui.card.AddCard2Fragment;
import com.netease.epay.sdk.pay.ui.card.AddCard3Fragment;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayCardBankListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Paying an order with a new card, from the route to the pay result in the host's callback. */
public class NewCardPayFlowTest extends EpayTestSupport {
    private static final String ICBC_DEBIT = "6222020000000000013";
    private static final String CCB_DEBIT = "6217000000000000017";
    private static final String PHONE = "13800001111";
    private static final String NAME = "张三", CERT = "110101199001011234";

    @After
    public void clearStatics() throws Exception {
        BaseData.sCfgData = null;
        SupportAddBank.payCard = null;
        resetConfigs();
    }

    /** Unidentified user: banner, card number, holder data on page 2, the SMS (across recreation) pays. */
    @Test
    public void payWithNewCard() throws Exception {
        server.state.addCoupon("1001", "REALTIME", "1.00");
        String orderId = server.state.createOrder("12.50");
        route("pay", order(orderId));
        ActivityController<CardPayActivity> ctl = build(CardPayActivity.class, started());
        CardPayActivity act = pageOne(ctl.get());
        assertEquals("¥ 12.50", text(act, R.id.tv_paymethod_order_amount));
        waitFor(() -> find(act, R.id.llAdvertisement).getVisibility() == View.VISIBLE);
        find(act, R.id.llAdvertisement).performClick();
        assertTrue(text(dialog(act, "TitleMessageFragment"), R.id.tv_msg).contains("工商银行立减1.00元"));

        typeCard(act, ICBC_DEBIT);
        click(act, R.id.btn_next);
        waitFor(() -> content(act) instanceof AddCard2Fragment && content(act).getView() != null);
        type(act, R.id.input_holder_name, NAME);
        type(act, R.id.input_cert_no, CERT);
        type(act, R.id.input_bank_phone, PHONE);
        click(act, R.id.btn_next);

        waitFor(() -> content(act) instanceof AddCard3Fragment && server.lastSmsCode(PHONE) != null);
        sms(ctl.recreate().get(), PHONE);
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals("11.50", server.state.orders.get(orderId).paidAmount);
    }

    /** The one-click banks failing after the bank list came: the new-card page still shows. */
    @Test
    public void oneClickBanksFailingLastStillShowThePage() throws Exception {
        CardPayActivity act = openCardPay(order(server.state.createOrder("12.50")));
        oneRequestAtATime();
        server.failNext("query_gate_sign_bank_list.htm", "999999", "系统繁忙，请稍后再试");
        pageOne(act);
    }

    /** A bank discount that changed since it was shown asks first; continuing pays with the new one. */
    @Test
    public void discountChangeAsksBeforePaying() throws Exception {
        server.state.identify(NAME, CERT);
        server.state.addCoupon("1001", "REALTIME", "1.00");
        String orderId = server.state.createOrder("12.50");
        CardPayActivity act = startPay(order(orderId));
        fillFirstPage(act, ICBC_DEBIT);
        waitFor(() -> text(act, R.id.vs_discount).contains("1.00"));

        server.state.addCoupon("1001", "REALTIME", "2.00");
        click(act, R.id.btn_next);
        click(dialog(act, "discountChange"), R.id.btn_right);
        assertTrue(text(act, R.id.vs_discount).contains("2.00"));
        sms(act, PHONE);
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals("10.50", server.state.orders.get(orderId).paidAmount);
    }

    /** One-click add card pay; the bank page (played here) signs; pay.htm carries each coupon type in its field. */
    @Test
    public void oneClickAddCardPayWithCouponsByType() throws Exception {
        server.state.identify(NAME, CERT);
        server.state.shortPwd = "123456"; // the account may pay password-free
        oneKeyPayOn();
        BaseData.identityInfo = null; // the direct entry doesn't load the identity: the detail page checks it
        String[][] cases = {{"REALTIME", "direct"}, {"VOUCHER", "layout"}, {"HONGBAO", "list"}};
        for (String[] c : cases) {
            result = null;
            server.state.addCoupon("1002", c[0], "2.00");
            String orderId = server.state.createOrder("10.00");
            JSONObject order = order(orderId).put("supportGateSign", "direct".equals(c[1]))
                    .put("bankStyleId", "1002");
            CardPayActivity act = "direct".equals(c[1]) ? openCardPay(order) : startPay(order);
            if ("layout".equals(c[1])) {
                ((ViewGroup) act.findViewById(R.id.ll_one_click_banks)).getChildAt(0).performClick();
            } else if ("list".equals(c[1])) {
                act.findViewById(R.id.tv_one_click_more).performClick();
                waitFor(() -> content(act) instanceof PayCardBankListFragment && content(act).getView() != null);
                ListView banks = find(act, R.id.lv_banks);
                banks.getAdapter().getView(0, null, banks).performClick();
            }
            playBankSign(act, CCB_DEBIT);
            waitFor(() -> result != null);
            assertTrue(c[0] + result.msg, result.isSuccess);
            assertEquals(c[0], "8.00", server.state.orders.get(orderId).paidAmount);
        }
    }

    /**
     * An account without a short password gets 016216 on the gate-sign pay, which re-enters
     * setShortPwd: setPwd (absent here) ends it; other codes fail.
     */
    @Test
    public void setShortPwdReentryCodes() throws Exception {
        server.state.identify(NAME, CERT);
        oneKeyPayOn();
        String qp = server.state.addSignedCard(CCB_DEBIT, PHONE);
        for (String code : new String[]{"016216", "070009"}) {
            result = null;
            String orderId = server.state.createOrder("10.00");
            CardPayActivity act = startPay(order(orderId));
            if (code.equals("070009")) {
                server.state.shortPwd = "123456";
                server.failNext("pay.htm", code, "支付失败");
            }
            // What the bank page's oneKeyAddCardResult handler tells the pay screen.
            LocalBroadcastManager.getInstance(act).sendBroadcast(
                    new Intent("action_one_key_add_card_finish").putExtra("quickPayId", qp));
            waitFor(() -> result != null);
            if (code.equals("016216")) {
                assertEquals(ErrorConstant.CUSTOM_CODE.MODULE_ABSENT.code, result.code);
            } else {
                assertEquals("FC0001", result.code);
                assertEquals(code, result.otherParams.optString("retcode"));
            }
            assertFalse(server.state.orders.get(orderId).paid);
        }
    }

    /** An order over the quick-pay limit is prompted; biz type 802 shows the add-card title, not the amount. */
    @Test
    public void limitPromptAndAddCardTitle() throws Exception {
        CardPayActivity act = startPay(order(server.state.createOrder("6000.00")));
        assertTrue(text(dialog(act, "promptlimit"), R.id.tv_msg).contains("5000.00"));
        assertTrue(shown(act, R.id.tv_paymethod_order_amount));
        act.finish();

        CardPayActivity addCard = startPay(order(server.state.createOrder("1.00")).put("bizType", 802));
        assertEquals("添加银行卡", text(addCard, R.id.tv_addcard_top_guide));
        assertFalse(shown(addCard, R.id.tv_paymethod_order_amount));
    }

    /** 090109 only tells the user; a redirect code leads back to page one; a changeBankList code offers another way to pay. */
    @Test
    public void cardInfoErrorCodes() throws Exception {
        server.state.identify(NAME, CERT);
        CardPayActivity act = startPay(order(server.state.createOrder("5.00")));
        fillFirstPage(act, ICBC_DEBIT);
        server.failNext("query_card_info.htm", "090109", "加密信息有误");
        click(act, R.id.btn_next);
        waitFor(() -> "加密信息有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(act) instanceof AddCard1Fragment);
        assertTrue(find(act, R.id.btn_next).isEnabled());

        // A redirect code of CardPayActivity's table on the SMS page leads back to page one.
        click(act, R.id.btn_next);
        waitFor(() -> content(act) instanceof AddCard3Fragment);
        server.failNext("pay.htm", "017004", "银行卡信息已变更，请重新添加");
        sms(act, PHONE);
        waitFor(() -> content(act) instanceof AddCard1Fragment);
        assertEquals("银行卡信息已变更，请重新添加", ShadowToast.getTextOfLatestToast());

        server.failNext("query_card_info.htm", "016101", "该卡暂不可用，请更换支付方式");
        click(act, R.id.btn_next);
        View d = dialog(act, "TwoButtonMessageFragment");
        assertEquals("该卡暂不可用，请更换支付方式", text(d, R.id.tv_msg));
        click(d, R.id.btn_right);
        assertTrue(act.isFinishing());
        assertTrue(((PayController) ControllerRouter.getController("pay")).foceToPayChooser);
        next(PayingActivity.class); // no card to pay with here: the business ends
        waitFor(() -> result != null);
        assertEquals("FC0001", result.code);
    }

    /** The server's sign-pay demote rule hands the order to the H5 cashier. */
    @Test
    public void signPayDemoteGoesToH5() throws Exception {
        server.state.degrade("signPayDegrade", "https://h5.example/cashier", "暂停服务");
        String orderId = server.state.createOrder("3.00");
        openCardPay(order(orderId));
        waitFor(() -> result != null);
        assertEquals(PayController.CODE_DEMOTE_H5, result.code);
        assertEquals("https://h5.example/cashier?orderId=" + orderId, result.otherParams.optString("url"));
    }

    /** Type 8: the chosen card is signed again with its phone; a number without its tail is refused. */
    @Test
    public void reSignPay() throws Exception {
        server.state.identify(NAME, CERT);
        String qp = server.state.addSignedCard(ICBC_DEBIT, PHONE);
        String orderId = server.state.createOrder("7.00");
        CardPayActivity act = startPay(order(orderId).put("type", 8)
                .put("cards", new JSONArray().put(server.state.cardJson(qp, false))));
        waitFor(() -> "138****1111".equals(text(act, R.id.input_phone)));
        type(act, R.id.input_card, "6222020000000000099");
        click(act, R.id.btn_next);
        assertTrue(text(dialog(act, "OnlyMessageFragment"), R.id.tv_msg).contains("0013"));

        typeCard(act, ICBC_DEBIT);
        click(act, R.id.btn_next);
        sms(act, PHONE);
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals(qp, server.state.orders.get(orderId).quickPayId);
    }

    /** Back on the SMS page asks first; leaving reports a user abort, but not when opened from the pay chooser. */
    @Test
    public void userAbortOnExit() throws Exception {
        server.state.identify(NAME, CERT);
        CardPayActivity act = startPay(order(server.state.createOrder("5.00")));
        fillFirstPage(act, ICBC_DEBIT);
        click(act, R.id.btn_next);
        waitFor(() -> content(act) instanceof AddCard3Fragment);
        act.onBackPressed();
        click(dialog(act, "exitConfirm"), R.id.btn_left);
        waitFor(() -> content(act) instanceof AddCard1Fragment);
        quit(act);
        assertTrue(act.isFinishing());

        result = null;
        route("pay", order(server.state.createOrder("5.00")));
        CardPayActivity chooser = build(CardPayActivity.class, started().putExtra("IS_FROM_PAY_CHOOSER", true)).get();
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertNull(result);
    }

    // ---- helpers: the host's order and the user's hands on the screens ----

    /** The order as the app hands it: the server's order id and amount, no cards. */
    private JSONObject order(String orderId) throws Exception {
        return new JSONObject().put("orderId", orderId).put("amount", server.state.orders.get(orderId).amount);
    }

    /** Routes the order and lays out the new-card screen the business opens. */
    private CardPayActivity openCardPay(JSONObject order) throws Exception {
        route("pay", order);
        return next(CardPayActivity.class);
    }

    /** Routes the order and waits for the new-card page to show. */
    private CardPayActivity startPay(JSONObject order) throws Exception {
        return pageOne(openCardPay(order));
    }

    private void typeCard(CardPayActivity act, String cardNo) throws Exception {
        type(act, R.id.input_card, cardNo);
        waitFor(() -> find(act, R.id.input_card_type).getVisibility() == View.VISIBLE);
    }

    /** Card number, then the phone once its row shows (identified user). */
    private void fillFirstPage(CardPayActivity act, String cardNo) throws Exception {
        typeCard(act, cardNo);
        waitFor(() -> find(act, R.id.input_phone).getVisibility() == View.VISIBLE);
        type(act, R.id.input_phone, PHONE);
    }

    /** From the bank detail page: the bank's form page opens; the test signs there as the bank does. */
    private void playBankSign(CardPayActivity act, String cardNo) throws Exception {
        waitFor(() -> content(act) instanceof CardBankDetailFragment && content(act).getView() != null);
        if (find(act, R.id.ll_realname).getVisibility() == View.VISIBLE) {
            type(act, R.id.input_name, NAME);
            type(act, R.id.input_idcard, CERT);
        }
        click(act, R.id.btn_next);
        signAtBank(next(WebViewActivity.class), cardNo, PHONE);
    }

    /** The one-click add card pay switch on: the SDK's config is read again from this test's server. */
    private void oneKeyPayOn() throws Exception {
        server.state.configs.put(PayCardConfig.KEY_ONE_KEY_ADD_CARD_PAY, "ON");
        resetConfigs();
    }

    private static void resetConfigs() throws Exception {
        for (Field f : ConfigQuery.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == boolean.class) f.setBoolean(ConfigQuery.getInstance(), false);
            if (Map.class.isAssignableFrom(f.getType())) ((Map<?, ?>) f.get(ConfigQuery.getInstance())).clear();
        }
    }
}
