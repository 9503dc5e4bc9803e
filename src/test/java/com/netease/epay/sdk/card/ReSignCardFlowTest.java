/*
 * Drives AddCardActivity through the card business routed with different "type" values, checking
 * what the first page shows and the result the host's callback receives. Most tests seed the test
 * server's state (identity, a signed card, degrade rules) before routing, then read widgets,
 * toasts, dialogs and the shared result field. Tests that open several screens in turn go through
 * open(), which clears result, and close each earlier screen with quit before routing again.
 */
package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.datac.DATrackUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Re-sign a card (type 8) and the other add-card types, routed as the host app does. */
public class ReSignCardFlowTest extends EpayTestSupport {
    private static final String PHONE = "13800138000";
    /**
     * Its last four digits, 0123, are what the masked number and the tail hint show.
     */
    private static final String CARD = "6222021234567890123";

    /** Type 8, a card whose number the server holds: masked number, its phone, SMS, re-signed. */
    @Test
    public void reSignFromRouteToResult() throws Exception {
        server.state.identify("张三", "110101199003074514");
        String qp = server.state.addSignedCard(CARD, PHONE);
        // Cleared so the loop below searches only events tracked during this run.
        DATrackUtil.EVENTS.clear();
        // cardJson gets true here and false in reSignChecksTheTail: this test expects a masked,
        // disabled number, that one a tail-only hint.
        AddCardActivity act = open(new JSONObject().put("type", 8).put("reSignCard", server.state.cardJson(qp, true)));
        // The phone field filling in is the sign that the page has loaded the card's data.
        waitFor(() -> text(act, R.id.input_phone).length() > 0);
        assertEquals("**** **** **** 0123", text(act, R.id.input_card));
        assertFalse(edit(act, R.id.input_card).isEnabled());
        // Only the first three and last four digits stay visible: 13800138000 becomes 138****8000.
        assertEquals("138****8000", text(act, R.id.input_phone));
        click(act, R.id.btn_next);
        sms(act, PHONE);
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals(qp, result.otherParams.getString("quickPayId"));
        boolean tracked = false;
        for (Map<String, String> e : DATrackUtil.EVENTS) {
            // The OR keeps tracked true once any event matches page, id and bizNo; bizNo must
            // equal the card's quickPayId.
            tracked |= "addCard".equals(e.get("eventId")) && "nextButton".equals(e.get("eventPage")) && qp.equals(e.get("bizNo"));
        }
        assertTrue("bizNo tracked", tracked);
    }

    /** A card whose number the server lacks: the hint names the tail, another card's number is refused. */
    @Test
    public void reSignChecksTheTail() throws Exception {
        server.state.identify("张三", "110101199003074514");
        String qp = server.state.addSignedCard(CARD, PHONE);
        AddCardActivity act = open(new JSONObject().put("type", 8).put("reSignCard", server.state.cardJson(qp, false)));
        waitFor(() -> text(act, R.id.input_phone).length() > 0);
        EditText card = edit(act, R.id.input_card);
        assertEquals("请输入尾号0123的银行卡号", card.getHint().toString());
        // Ends in 9999, not 0123, so the tail check refuses it before any SMS is sent.
        card.setText("6222029999999999999");
        click(act, R.id.btn_next);
        assertEquals("卡号与尾号0123的银行卡不一致，请重新输入", text(dialog(act, "OnlyMessageFragment"), R.id.tv_msg));
        // The refusal leaves the button enabled, so the user can correct the number and retry.
        assertTrue(find(act, R.id.btn_next).isEnabled());
        ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("OnlyMessageFragment")).dismiss();
        // The message dialog is dismissed first; the valid number then goes on to SMS.
        card.setText(CARD);
        click(act, R.id.btn_next);
        sms(act, PHONE);
        waitFor(() -> result != null);
        assertEquals(qp, result.otherParams.getString("quickPayId"));
    }

    /** Type 13 offers "no card" (exit FC0000) to an unidentified user; type 12 picks the limit bank; type 6 hides the card tip. */
    @Test
    public void noCardLimitedBankAndTip() throws Exception {
        // No identity is seeded yet, so the user here is unidentified.
        AddCardActivity act = open(new JSONObject().put("type", 13));
        assertEquals(View.VISIBLE, find(act, R.id.tv_no_card).getVisibility());
        // Type 13 shows the card tip icon; type 6 below hides it.
        assertEquals(View.VISIBLE, find(act, R.id.input_card).findViewById(R.id.ivTips).getVisibility());
        click(act, R.id.tv_no_card);
        waitFor(() -> result != null);
        assertEquals("FC0000", result.code);

        server.state.identify("张三", "110101199003074514");
        // limitBankId 1002 makes the page preselect that bank's debit card as the card type.
        AddCardActivity limited = open(new JSONObject().put("type", 12).put("limitBankId", "1002"));
        waitFor(() -> "建设银行 储蓄卡".equals(text(limited, R.id.input_card_type)));
        assertEquals(View.GONE, find(limited, R.id.tv_no_card).getVisibility());
        // Closed so the next route opens a fresh AddCardActivity.
        quit(limited);

        AddCardActivity verify = open(new JSONObject().put("type", 6));
        assertEquals(View.GONE, find(verify, R.id.input_card).findViewById(R.id.ivTips).getVisibility());
        assertEquals(View.GONE, find(verify, R.id.input_card_type).getVisibility());
        quit(verify);
    }

    /** Type 4: the upgrade tip for an unidentified user and the upgrade's own degrade rule. */
    @Test
    public void upgradeIdentityTipAndDegrade() throws Exception {
        server.state.degrade("addCardDegrade", null, "绑卡维护中");
        // Both rules are set, yet the toast expected below carries the upgrade rule's message, so
        // type 4 follows its own rule.
        server.state.degrade("addCardUpgradeDegrade", null, "实名升级维护中");
        AddCardActivity act = open(new JSONObject().put("type", 4));
        TextView tip = find(act, R.id.tvUpgradeTip);
        // Tip and toast may arrive separately, so both are awaited together.
        waitFor(() -> tip.getVisibility() == View.VISIBLE && ShadowToast.shownToastCount() > 0);
        assertEquals("添加本人银行卡，完成实名认证", tip.getText().toString());
        assertEquals("实名升级维护中", ShadowToast.getTextOfLatestToast());
        quit(act);
    }

    /** Routes the card business and lays out its first page. */
    private AddCardActivity open(JSONObject json) throws Exception {
        // Cleared so a waitFor on result after a later open cannot see the previous screen's
        // result.
        result = null;
        route("card", json);
        // pageOne waits until the first page is laid out before the activity is returned.
        return pageOne(next(AddCardActivity.class));
    }
}
