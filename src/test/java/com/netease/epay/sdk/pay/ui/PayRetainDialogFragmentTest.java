/*
 * Checks the leave prompt of the pay screen: a "pay" route is made with a discount text and time
 * left, then the close button or the back key opens the "payRetain" dialog and its message and two
 * buttons are checked against the result and order state. The right button keeps the page open,
 * while the left one ends the flow with FC0000 and leaves the order unpaid. The last test shows
 * the dialog straight on the support's host to check how the time left turns into text and counts
 * down.
 */
package com.netease.epay.sdk.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The retain prompt on leaving the pay screen while the order is open. */
public class PayRetainDialogFragmentTest extends EpayTestSupport {

    @Test
    public void leavingPayScreenAsksWithDiscountStayKeepsItGiveUpAborts() throws Exception {
        // The signed card's JSON becomes the route's only card, so the pay screen can open without
        // further choices.
        String qp = server.state.addSignedCard("6214830000001234", "13800138000");
        String orderId = server.state.createOrder("12.50");
        // Both a nonzero discount and 600 seconds are set, yet the expected message names only the
        // discount, since discount text wins over time left.
        route("pay", new JSONObject().put("orderId", orderId).put("amount", "12.50").put("discountMsg", "-¥1.00")
                .put("remainSeconds", 600).put("cards", new JSONArray().put(server.state.cardJson(qp, false))));
        PayingActivity act = next(PayingActivity.class);

        act.findViewById(R.id.epaysdk_pay_close).performClick(); // the page's close button
        // The discount text goes before the time left.
        assertEquals("本次支付已享优惠-¥1.00，确定放弃支付吗？", text(dialog(act, "payRetain"), R.id.tv_msg));
        // The right button dismisses the dialog; the main looper must idle so the dismiss
        // transaction runs before the fragment lookup can come back null.
        click(dialog(act, "payRetain"), R.id.btn_right);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(act.getSupportFragmentManager().findFragmentByTag("payRetain"));
        assertFalse(act.isFinishing());
        assertNull(result);

        // Back opens the same prompt again; the left button gives up, so the result is FC0000 and
        // not a success, the activity finishes, the "pay" controller is removed and the order
        // stays unpaid.
        act.onBackPressed(); // the back key
        click(dialog(act, "payRetain"), R.id.btn_left);
        assertEquals("FC0000", result.code);
        assertFalse(result.isSuccess);
        assertTrue(act.isFinishing());
        assertNull(ControllerRouter.getController("pay"));
        assertFalse(server.state.orders.get(orderId).paid);
    }

    /** A zero discount with no time left is nothing to keep the user for: back leaves at once. */
    @Test
    public void zeroDiscountWithoutTimeLeavesAtOnce() throws Exception {
        String qp = server.state.addSignedCard("6214830000001234", "13800138000");
        // No remainSeconds here and a "-¥0.00" discount, so nothing remains to show in the prompt.
        route("pay", new JSONObject().put("orderId", server.state.createOrder("12.50")).put("amount", "12.50")
                .put("discountMsg", "-¥0.00").put("cards", new JSONArray().put(server.state.cardJson(qp, false))));
        PayingActivity act = next(PayingActivity.class);
        // Back skips the dialog and returns FC0000 at once.
        act.onBackPressed();
        assertNull(act.getSupportFragmentManager().findFragmentByTag("payRetain"));
        assertEquals("FC0000", result.code);
        assertTrue(act.isFinishing());
    }

    @Test
    public void timeTextOverAnHourOrLiveCountdown() throws Exception {
        FragmentManager fm = host.getSupportFragmentManager();
        // 3601 seconds is over an hour and there is no discount, so the generic unpaid text shows
        // without a countdown.
        PayRetainDialogFragment.newInstance(null, null, 3601).show(fm, "payRetain");
        assertEquals("订单尚未支付，确定放弃支付吗？", text(dialog(host, "payRetain"), R.id.tv_msg));
        ((PayRetainDialogFragment) fm.findFragmentByTag("payRetain")).dismiss();

        // A zero discount counts as none; exactly an hour still counts down (filled before the
        // first tick) and ticks live.
        PayRetainDialogFragment.newInstance(null, "-¥0.00", 3600).show(fm, "payRetain");
        // The pending show must run so the view exists; it is read before any tick, and 3600
        // seconds shows as 60:00 (minutes:seconds).
        fm.executePendingTransactions();
        assertEquals("订单将在60:00后关闭，确定放弃支付吗？", text(fm.findFragmentByTag("payRetain").requireView(), R.id.tv_msg));
        // One second of main looper time goes by; the pattern accepts 59:58 or 59:59 so the check
        // does not hang on exact tick timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(dialog(host, "payRetain"), R.id.tv_msg).matches("订单将在59:5[89]后关闭，确定放弃支付吗？"));
    }
}
