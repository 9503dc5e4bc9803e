package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.bankcardScan.BankcardScanController;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Adding a bank card, routed as "card" (type 3) from the host app to its callback's result. */
public class AddCardFlowTest extends EpayTestSupport {
    private static final String CERT = "11010519491231002X";

    @Before
    public void freshUser() {
        // What earlier flows learnt of "the user" lives in static fields.
        BaseData.hasShortPwd = false;
        BaseData.identityInfo = null;
        BaseData.userName = null;
        BankcardScanController.scannedCardNo = null;
    }

    /** Route -> number -> holder data -> SMS code -> signed -> the app's password set -> quickPayId to the app. */
    @Test
    public void addCardFromRouteToResult() throws Exception {
        AddCardActivity a = firstPage(new JSONObject().put("isNeedSetShortPwd", true).put("shortPwd", "135790"));
        toSmsPage(a, "6222020000000001", "13800000001");
        sms(a, "13800000001");
        waitFor(() -> result != null);
        assertTrue(result.isSuccess);
        String quickPayId = result.otherParams.getString("quickPayId");
        assertTrue(server.state.cards.get(quickPayId).signed);
        assertEquals("张三", server.state.trueName);
        assertEquals("135790", server.state.shortPwd);
        assertTrue(a.isFinishing());
        assertNull(ControllerRouter.getController("card"));
    }

    /** The bin lookup runs when the 12th digit is typed, or for a whole number (pasted or scanned). */
    @Test
    public void cardBinLookedUpAtTwelveDigitsAndForScannedNumber() throws Exception {
        AddCardActivity a = firstPage(new JSONObject());
        assertEquals("请输入银行卡号", edit(a, R.id.input_card).getHint().toString());
        EditText card = edit(a, R.id.input_card);
        for (char c : "62170000000".toCharArray()) {
            card.append(String.valueOf(c));
        }
        settle();
        assertEquals(View.GONE, find(a, R.id.input_card_type).getVisibility());
        card.append("5");
        waitFor(() -> "建设银行 储蓄卡".equals(text(a, R.id.input_card_type)));
        assertEquals("6217 0000 0005", card.getText().toString());

        // The number icon asks for a scan (bankcardScan); the scanned number is looked up.
        BankcardScanController.scannedCardNo = "4392250000000004";
        find(a, R.id.input_card).findViewById(R.id.ivTips).performClick();
        waitFor(() -> "招商银行 信用卡".equals(text(a, R.id.input_card_type)));
        assertEquals("4392 2500 0000 0004", card.getText().toString());
    }

    /** The chooser lists the banks' card types; the server's answer for the number decides credit or debit. */
    @Test
    public void creditOrDebitChosenAndAnsweredByTheCard() throws Exception {
        AddCardActivity a = firstPage(new JSONObject());
        type(a, R.id.input_card, "6217000000000005");
        waitFor(() -> "建设银行 储蓄卡".equals(text(a, R.id.input_card_type)));
        click(a, R.id.input_card_type);
        waitFor(() -> content(a) instanceof ChooseCardBankFragment);
        ListView list = find(a, R.id.lv_choose_bank);
        int checked = list.getCheckedItemPosition();
        assertTrue(list.getItemAtPosition(checked).toString().startsWith("建设银行"));
        int credit = 0;
        while (!list.getItemAtPosition(credit).toString().matches("招商银行 信用.*")) {
            credit++;
        }
        list.performItemClick(null, credit, credit);
        waitFor(() -> content(a) instanceof AddCard1Fragment && "招商银行 信用卡".equals(text(a, R.id.input_card_type)));
        // The number is a debit card: page two asks no expiry or CVV2.
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard2Fragment);
        assertFalse(shown(a, R.id.input_valid_date) || shown(a, R.id.input_cvv2));
        a.onBackPressed();
        waitFor(() -> content(a) instanceof AddCard1Fragment);

        // A credit card: expiry and CVV2 are asked and sent.
        type(a, R.id.input_card, "4392250000000004");
        waitFor(() -> "招商银行 信用卡".equals(text(a, R.id.input_card_type)));
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard2Fragment);
        assertTrue(shown(a, R.id.input_valid_date) && shown(a, R.id.input_cvv2));
        fillHolder(a, "13800000003");
        type(a, R.id.input_valid_date, "1230");
        type(a, R.id.input_cvv2, "123");
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard3Fragment);
    }

    /**
     * An identified user's card without CVV2 gets its SMS from page one (prefilled phone, agreement);
     * one that needs CVV2 goes to page two, which shows the agreement too. No password given: the absent setPwd module restarts the flow.
     */
    @Test
    public void smsFromPageOneOrPageTwo() throws Exception {
        server.state.identify("李四", "110105194912310021");
        server.state.addSignedCard("6217000000000009", "13900000002");
        AddCardActivity a = firstPage(new JSONObject().put("isNeedSetShortPwd", true));
        assertEquals("请输入*四的银行卡号", edit(a, R.id.input_card).getHint().toString());
        type(a, R.id.input_card, "6222020000000003");
        waitFor(() -> "139****0002".equals(text(a, R.id.input_phone)) && shown(a, R.id.llAgreement));
        assertEquals("同意协议并继续", text(a, R.id.btn_next));
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard3Fragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        sms(a, "13900000002");
        waitFor(a::isFinishing);
        assertNull(result);
        assertTrue(server.state.riskUploads > 0);
        assertEquals(2, server.state.cards.values().stream().filter(c -> c.signed).count());

        AddCardActivity again = pageOne(next(AddCardActivity.class));
        type(again, R.id.input_card, "4392250000000004");
        waitFor(() -> "139****0002".equals(text(again, R.id.input_phone)));
        settle();
        assertFalse(shown(again, R.id.llAgreement));
        click(again, R.id.btn_next);
        waitFor(() -> content(again) instanceof AddCard2Fragment);
        assertFalse(edit(again, R.id.input_holder_name).isEnabled());
        assertFalse(shown(again, R.id.input_cert_no));
        assertEquals("李四", text(again, R.id.input_holder_name));
        assertEquals("139****0002", text(again, R.id.input_bank_phone));
        // Page two shows the bank's sign agreement above its button; a tap opens it.
        assertTrue(shown(again, R.id.tvAgreement));
        click(again, R.id.tvAgreement);
        assertEquals(server.url() + "agreement.htm?bankId=2233", started().getStringExtra("epay_web_url"));
    }

    /** Failures are tracked with their code and request id, shown to the user; 017212 runs the face check. */
    @Test
    public void failuresTrackedShownAndFaceChecked() throws Exception {
        AddCardActivity a = firstPage(new JSONObject());
        type(a, R.id.input_card, "6222020000000001");
        waitFor(() -> shown(a, R.id.input_card_type));
        DATrackUtil.EVENTS.clear();
        server.failNext("query_card_info.htm", "016050", "系统维护中，请稍后再试");
        click(a, R.id.btn_next);
        waitFor(() -> "系统维护中，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find(a, R.id.btn_next).isEnabled());
        Map<String, String> e = event("addCard", "016050");
        assertEquals("callResult", e.get("eventType"));
        assertEquals("16", e.get("cardNum"));
        assertEquals("622202", e.get("cardPrefix"));
        assertFalse(e.get("frid").isEmpty());
        assertFalse(e.toString().contains("6222020000000001"));

        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard2Fragment);
        fillHolder(a, "13800000004");
        server.failNext("send_sign_authcode.htm", "017212", "请先完成人脸验证");
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard3Fragment);
        assertEquals("FAILED", event("cardInfo", "017212").get("result"));
        assertTrue(server.lastSmsCode("13800000004") != null);
    }

    /** A wrong SMS code clears the field; the redirect codes lead back to page one; a new code can be asked for. */
    @Test
    public void wrongSmsCodeRedirectAndResend() throws Exception {
        AddCardActivity a = firstPage(new JSONObject());
        toSmsPage(a, "6222020000000001", "13800000005");
        String right = server.lastSmsCode("13800000005");
        type(a, R.id.et_input_sms, right.equals("111111") ? "222222" : "111111");
        click(a, R.id.btn_done);
        waitFor(() -> "短信验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(a) instanceof AddCard3Fragment);
        assertEquals("", text(a, R.id.et_input_sms));
        assertEquals("016021", event("codeInput", "016021").get("errorCode"));

        server.failNext("sign_card.htm", "017004", "银行卡信息已变更，请重新添加");
        sms(a, "13800000005");
        waitFor(() -> content(a) instanceof AddCard1Fragment);
        assertEquals("银行卡信息已变更，请重新添加", ShadowToast.getTextOfLatestToast());
        assertEquals("017004", event(null, "017004").get("errorCode"));
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("6222020000000001", ((InputItemLayout) find(a, R.id.input_card)).getContent());

        // Again to the SMS page; after the wait a new code is sent and signs the card.
        toSmsPage(a, "6222020000000001", "13800000005");
        View input = find(a, R.id.et_input_sms);
        ViewGroup row = (ViewGroup) input.getParent();
        View resend = row.getChildAt(row.indexOfChild(input) + 1);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        waitFor(() -> !resend.isEnabled());
        sms(a, "13800000005");
        waitFor(() -> result != null);
        assertTrue(result.isSuccess);
    }

    /** Back on page one asks (stay / leave: USER_ABORT to the app); back on the SMS page asks to confirm. */
    @Test
    public void exitDialogsAndUserAbort() throws Exception {
        AddCardActivity a = firstPage(new JSONObject());
        a.onBackPressed();
        View d = dialog(a, "exitDialog");
        assertEquals(a.getString(R.string.epaysdk_quit_addcard_warming_2), text(d, R.id.tv_msg));
        click(d, R.id.btn_right);
        settle();
        assertFalse(a.isFinishing());
        assertNull(result);

        toSmsPage(a, "6222020000000001", "13800000006");
        a.onBackPressed();
        d = dialog(a, "exitConfirm");
        assertEquals(a.getString(R.string.epaysdk_auth_code_exit_warming), text(d, R.id.tv_msg));
        click(d, R.id.btn_right);
        settle();
        assertTrue(content(a) instanceof AddCard3Fragment);
        a.onBackPressed();
        click(dialog(a, "exitConfirm"), R.id.btn_left);
        waitFor(() -> content(a) instanceof AddCard2Fragment);
        a.onBackPressed();
        waitFor(() -> content(a) instanceof AddCard1Fragment);
        quit(a);
        assertFalse(result.isSuccess);
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    /** Routes "card" type 3 as the app does; the first page once its bank lists arrived. */
    private AddCardActivity firstPage(JSONObject json) throws Exception {
        route("card", json.put("type", 3).put("scene", "").put("appBizType", "wallet"));
        return pageOne(next(AddCardActivity.class));
    }

    /** Unidentified user: number on page one, holder data on page two, then the SMS page. */
    private void toSmsPage(AddCardActivity a, String cardNo, String phone) throws Exception {
        type(a, R.id.input_card, cardNo);
        waitFor(() -> shown(a, R.id.input_card_type));
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard2Fragment);
        assertFalse(shown(a, R.id.input_valid_date) || shown(a, R.id.input_cvv2));
        fillHolder(a, phone);
        click(a, R.id.btn_next);
        waitFor(() -> content(a) instanceof AddCard3Fragment);
    }

    private static void fillHolder(FragmentActivity a, String phone) {
        type(a, R.id.input_holder_name, "张三");
        type(a, R.id.input_cert_no, CERT);
        type(a, R.id.input_bank_phone, phone);
    }

    /** The last tracked failure event of this page (eventId; null: any) and error code. */
    private static Map<String, String> event(String eventId, String code) {
        Map<String, String> found = null;
        synchronized (DATrackUtil.EVENTS) {
            for (Map<String, String> e : DATrackUtil.EVENTS) {
                if (code.equals(e.get("errorCode")) && (eventId == null || eventId.equals(e.get("eventId")))) {
                    found = e;
                }
            }
        }
        assertTrue("no event " + code, found != null);
        return found;
    }

    /** Lets answers that may still come arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
