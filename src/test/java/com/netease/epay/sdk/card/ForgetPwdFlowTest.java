/*
 * Drives the forgot-password card check, routed as "card" with type 7, against PayServer's
 * in-memory state through the helpers of EpayTestSupport. Each test first registers an identified
 * user and signed cards on the server. open() then routes those cards and waits for
 * ValidateCardActivity's home page. The user picks a listed card or the new-card row, types
 * certificate and phone, and finishes with the server's SMS code, or with no SMS page when
 * isSmsVerified is true. The host callback's result must carry the chosen card's quickPayId.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.EpayTestSupport;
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

/** Verify one of the user's cards (or add a new one) for a forgotten password. */
public class ForgetPwdFlowTest extends EpayTestSupport {
    /**
     * Every seeded card shares this phone, so server.lastSmsCode(PHONE) finds the code for
     * whichever card is being checked.
     */
    private static final String PHONE = "13800138000";
    private static final String CERT = "110101199003074514";

    /** The first card is chosen; certificate and phone, the bank's SMS, the verified card back. */
    @Test
    public void verifyCardFromRouteToResult() throws Exception {
        server.state.identify("张三", CERT);
        String qp = server.state.addSignedCard("6222021234567890123", PHONE);
        String other = server.state.addSignedCard("6217001234567890", PHONE);
        // Next is pressed without choosing a card, so the first card passed here is the one
        // verified.
        ValidateCardActivity act = open(false, qp, other);
        assertEquals(2, list(act).getCount());
        click(act, R.id.btn_forgetpwdhome_next_c);
        waitFor(() -> content(act) instanceof ForgetPwdValidateFragment);
        // The label ends with the last four digits of qp's number: 6222021234567890123 gives 0123.
        assertEquals("工商银行 储蓄卡(0123)", text(act, R.id.tv_card_info));
        // row() looks at the field's parent row, which this debit card leaves hidden.
        assertEquals(View.GONE, row(act, R.id.input_cvv2));
        type(act, R.id.input_cert_no, CERT);
        type(act, R.id.input_bank_phone, PHONE);
        click(act, R.id.btn_next);
        sms(act, PHONE);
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
        // Choosing the new-card row before next leaves the list and opens AddCardActivity.
        click(home, R.id.rl_addnew_card);
        click(home, R.id.btn_forgetpwdhome_next_c);
        AddCardActivity act = next(AddCardActivity.class);
        // The extra puts AddCardActivity in its forgot-password mode.
        assertTrue(act.getIntent().getBooleanExtra("intent_AddCard_isforgetPwd", false));
        pageOne(act);
        type(act, R.id.input_card, "6217001234567890");
        waitFor(() -> "建设银行 储蓄卡".equals(text(act, R.id.input_card_type)));
        click(act, R.id.btn_next);
        // The phone of the card signed before is offered; the user types the new card's own.
        waitFor(() -> content(act) instanceof AddCard2Fragment
                && "138****8000".equals(text(act, R.id.input_bank_phone)));
        type(act, R.id.input_cert_no, CERT);
        type(act, R.id.input_bank_phone, "13900139000");
        click(act, R.id.btn_next);
        sms(act, "13900139000");
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        String qp = result.otherParams.getString("quickPayId");
        assertTrue(server.state.cards.get(qp).signed);
        // Ending the business from AddCardActivity also finishes the home page under it.
        assertTrue(home.isFinishing());
    }

    /** A credit card behind the footer: expiry and CVV2 asked; a wrong certificate and a wrong code are refused. */
    @Test
    public void creditCardBehindFooterAndWrongCode() throws Exception {
        server.state.identify("张三", CERT);
        String[] qps = new String[6];
        // Five debit numbers 62220212345678901i0; for i = 2 that is 6222021234567890120.
        for (int i = 0; i < 5; i++) {
            qps[i] = server.state.addSignedCard("62220212345678901" + i + "0", PHONE);
        }
        // The sixth card, a credit card, is the one hidden until the footer is clicked.
        qps[5] = server.state.addSignedCard("4270181234565678", PHONE);
        ValidateCardActivity act = open(false, qps);
        ListView lv = find(act, R.id.lv_forgetpwdhome_card_list);
        assertEquals(5, list(act).getCount());
        ((HeaderViewListAdapter) lv.getAdapter()).getView(5, null, lv).performClick();
        assertEquals(6, list(act).getCount());
        // Position 5 is the sixth card, the credit card added last.
        lv.performItemClick(null, 5, 5);
        click(act, R.id.btn_forgetpwdhome_next_c);
        waitFor(() -> content(act) instanceof ForgetPwdValidateFragment);
        assertEquals("工商银行 信用卡(5678)", text(act, R.id.tv_card_info));
        assertEquals(View.VISIBLE, row(act, R.id.input_valid_date));
        // This differs from CERT only in its last digit, and the server refuses it with the toast
        // checked below.
        type(act, R.id.input_cert_no, "110101199003074515");
        type(act, R.id.input_bank_phone, PHONE);
        type(act, R.id.input_valid_date, "1228");
        type(act, R.id.input_cvv2, "123");
        click(act, R.id.btn_next);
        waitFor(() -> "证件号与该卡预留信息不符".equals(ShadowToast.getTextOfLatestToast()));
        type(act, R.id.input_cert_no, CERT);
        click(act, R.id.btn_next);
        waitFor(() -> content(act) instanceof AddCard3Fragment);
        String code = server.lastSmsCode(PHONE);
        // Changing only the first digit gives a wrong code every time: "482913" becomes "082913"
        // and "012345" becomes "112345".
        type(act, R.id.et_input_sms, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click(act, R.id.btn_done);
        waitFor(() -> "短信验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(act) instanceof AddCard3Fragment);
        sms(act, PHONE);
        waitFor(() -> result != null);
        assertEquals(qps[5], result.otherParams.getString("quickPayId"));
    }

    /** An SMS checked before (isSmsVerified): the card is verified at once, no SMS page. */
    @Test
    public void smsVerifiedSkipsTheSmsPage() throws Exception {
        server.state.identify("张三", CERT);
        String qp = server.state.addSignedCard("6222021234567890123", PHONE);
        ValidateCardActivity act = open(true, qp);
        click(act, R.id.btn_forgetpwdhome_next_c);
        waitFor(() -> content(act) instanceof ForgetPwdValidateFragment);
        type(act, R.id.input_cert_no, CERT);
        type(act, R.id.input_bank_phone, PHONE);
        click(act, R.id.btn_next);
        waitFor(() -> result != null);
        assertEquals(qp, result.otherParams.getString("quickPayId"));
        // No SMS code was ever sent to PHONE, which shows the SMS step was skipped.
        assertEquals(null, server.lastSmsCode(PHONE));
    }

    /** Routes the forgot-password business with these cards and lays out its home page. */
    private ValidateCardActivity open(boolean smsVerified, String... quickPayIds) throws Exception {
        // Each quickPayId is looked up in the server state and added to the route's JSON as a
        // card.
        JSONArray cards = new JSONArray();
        for (String qp : quickPayIds) {
            cards.put(server.state.cardJson(qp, true));
        }
        // isSmsVerified is passed straight through; smsVerifiedSkipsTheSmsPage sets it to true.
        route("card", new JSONObject().put("type", 7).put("isSmsVerified", smsVerified).put("cards", cards));
        ValidateCardActivity act = next(ValidateCardActivity.class);
        // The activity may appear before its home fragment, so wait until that fragment is the
        // content.
        waitFor(() -> content(act) instanceof ForgetPwdHomeFragment);
        return act;
    }

    /** The card list's own adapter (without the footer). */
    private static android.widget.ListAdapter list(ValidateCardActivity act) {
        // A footer wraps the list in a HeaderViewListAdapter; unwrapping it means the footer row
        // is not counted.
        ListView lv = find(act, R.id.lv_forgetpwdhome_card_list);
        return lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
    }

    /**
     * Returns the visibility of the field's parent row, because the page hides the whole row and
     * not just the field.
     */
    private static int row(FragmentActivity act, int id) {
        return ((View) find(act, id).getParent()).getVisibility();
    }
}
