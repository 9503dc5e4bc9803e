package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.ForgetPwdHomeFragment;
import com.netease.epay.sdk.card.ui.ForgetPwdValidateFragment;
import com.netease.epay.sdk.card.ui.ValidateCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** P3: verify one of the user's cards (or add a new one) for a forgotten password. */
public class ForgetPwdFlowTest extends EpayTestSupport {
    private static final String PHONE = "13800138000";
    private static final String CERT = "110101199003074514";

    /** The first card is chosen; certificate and phone, the bank's SMS, the verified card back. */
    @Test
    public void verifyCardFromRouteToResult() throws Exception {
        server.state.identify("张三", CERT);
        String qp = server.state.addSignedCard("6222021234567890123", PHONE);
        String other = server.state.addSignedCard("6217001234567890", PHONE);
        ValidateCardActivity act = open(false, qp, other);
        assertEquals(2, list(act).getCount());
        v(act, R.id.btn_forgetpwdhome_next_c).performClick();
        waitFor(() -> content(act) instanceof ForgetPwdValidateFragment);
        assertEquals("工商银行 储蓄卡(0123)", ((TextView) v(act, R.id.tv_card_info)).getText().toString());
        assertEquals(View.GONE, row(act, R.id.input_cvv2));
        fill(act, R.id.input_cert_no, CERT);
        fill(act, R.id.input_bank_phone, PHONE);
        v(act, R.id.btn_next).performClick();
        sms(act, null);
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals(qp, result.otherParams.getString("quickPayId"));
        assertEquals("1001", result.otherParams.getString("bankId"));
    }

    /** The "new card" row chosen over the list: the card is added in AddCardActivity, which ends the business. */
    @Test
    public void newCardBranch() throws Exception {
        server.state.identify("张三", CERT);
        ValidateCardActivity home = open(false, server.state.addSignedCard("6222021234567890123", PHONE));
        v(home, R.id.rl_addnew_card).performClick();
        v(home, R.id.btn_forgetpwdhome_next_c).performClick();
        AddCardActivity act = next(AddCardActivity.class);
        assertTrue(act.getIntent().getBooleanExtra("intent_AddCard_isforgetPwd", false));
        waitFor(() -> content(act) instanceof AddCard1Fragment
                && v(act, R.id.ll_addcard_num_root).getVisibility() == View.VISIBLE);
        fill(act, R.id.input_card, "6217001234567890");
        waitFor(() -> "建设银行 储蓄卡".equals(((InputItemLayout) v(act, R.id.input_card_type)).getContent()));
        v(act, R.id.btn_next).performClick();
        // The phone of the card signed before is offered; the user types the new card's own.
        waitFor(() -> content(act) instanceof AddCard2Fragment
                && "138****8000".equals(((InputItemLayout) v(act, R.id.input_bank_phone)).getContent()));
        fill(act, R.id.input_cert_no, CERT);
        fill(act, R.id.input_bank_phone, "13900139000");
        v(act, R.id.btn_next).performClick();
        waitFor(() -> content(act) instanceof AddCard3Fragment);
        sms(act, server.lastSmsCode("13900139000"));
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        String qp = result.otherParams.getString("quickPayId");
        assertTrue(server.state.cards.get(qp).signed);
        assertTrue(home.isFinishing());
    }

    /** A credit card behind the footer: expiry and CVV2 asked; a wrong certificate and a wrong code are refused. */
    @Test
    public void creditCardBehindFooterAndWrongCode() throws Exception {
        server.state.identify("张三", CERT);
        String[] qps = new String[6];
        for (int i = 0; i < 5; i++) {
            qps[i] = server.state.addSignedCard("62220212345678901" + i + "0", PHONE);
        }
        qps[5] = server.state.addSignedCard("4270181234565678", PHONE);
        ValidateCardActivity act = open(false, qps);
        ListView lv = v(act, R.id.lv_forgetpwdhome_card_list);
        assertEquals(5, list(act).getCount());
        ((HeaderViewListAdapter) lv.getAdapter()).getView(5, null, lv).performClick();
        assertEquals(6, list(act).getCount());
        lv.performItemClick(null, 5, 5);
        v(act, R.id.btn_forgetpwdhome_next_c).performClick();
        waitFor(() -> content(act) instanceof ForgetPwdValidateFragment);
        assertEquals("工商银行 信用卡(5678)", ((TextView) v(act, R.id.tv_card_info)).getText().toString());
        assertEquals(View.VISIBLE, row(act, R.id.input_valid_date));
        fill(act, R.id.input_cert_no, "110101199003074515");
        fill(act, R.id.input_bank_phone, PHONE);
        fill(act, R.id.input_valid_date, "1228");
        fill(act, R.id.input_cvv2, "123");
        v(act, R.id.btn_next).performClick();
        waitFor(() -> "证件号与该卡预留信息不符".equals(ShadowToast.getTextOfLatestToast()));
        fill(act, R.id.input_cert_no, CERT);
        v(act, R.id.btn_next).performClick();
        waitFor(() -> content(act) instanceof AddCard3Fragment);
        String code = server.lastSmsCode(PHONE);
        sms(act, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        waitFor(() -> "短信验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(act) instanceof AddCard3Fragment);
        sms(act, code);
        waitFor(() -> result != null);
        assertEquals(qps[5], result.otherParams.getString("quickPayId"));
    }

    /** An SMS checked before (isSmsVerified): the card is verified at once, no SMS page. */
    @Test
    public void smsVerifiedSkipsTheSmsPage() throws Exception {
        server.state.identify("张三", CERT);
        String qp = server.state.addSignedCard("6222021234567890123", PHONE);
        ValidateCardActivity act = open(true, qp);
        v(act, R.id.btn_forgetpwdhome_next_c).performClick();
        waitFor(() -> content(act) instanceof ForgetPwdValidateFragment);
        fill(act, R.id.input_cert_no, CERT);
        fill(act, R.id.input_bank_phone, PHONE);
        v(act, R.id.btn_next).performClick();
        waitFor(() -> result != null);
        assertEquals(qp, result.otherParams.getString("quickPayId"));
        assertEquals(null, server.lastSmsCode(PHONE));
    }

    /** Routes the forgot-password business with these cards and lays out its home page. */
    private ValidateCardActivity open(boolean smsVerified, String... quickPayIds) throws Exception {
        JSONArray cards = new JSONArray();
        for (String qp : quickPayIds) {
            cards.put(server.state.cardJson(qp, true));
        }
        route("card", new JSONObject().put("type", 7).put("isSmsVerified", smsVerified).put("cards", cards));
        ValidateCardActivity act = next(ValidateCardActivity.class);
        waitFor(() -> content(act) instanceof ForgetPwdHomeFragment);
        return act;
    }

    /** The card list's own adapter (without the footer). */
    private static android.widget.ListAdapter list(ValidateCardActivity act) {
        ListView lv = v(act, R.id.lv_forgetpwdhome_card_list);
        return lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
    }

    /** A view of the page shown now (a replaced page's view may linger in the window). */
    private static <T extends View> T v(FragmentActivity act, int id) {
        return content(act).requireView().findViewById(id);
    }

    private static void fill(FragmentActivity act, int id, String text) {
        ((InputItemLayout) v(act, id)).getEditText().setText(text);
    }

    private static int row(FragmentActivity act, int id) {
        return ((View) v(act, id).getParent()).getVisibility();
    }

    /** Waits for the SMS page, types the code (null: the one the phone got) and confirms. */
    private void sms(FragmentActivity act, String code) throws Exception {
        waitFor(() -> content(act) instanceof AddCard3Fragment);
        ((EditText) v(act, R.id.et_input_sms)).setText(code != null ? code : server.lastSmsCode(PHONE));
        v(act, R.id.btn_done).performClick();
    }
}
