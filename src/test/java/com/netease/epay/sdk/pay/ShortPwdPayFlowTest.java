package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An order paid with one of the user's cards and the six-digit short password. */
public class ShortPwdPayFlowTest extends EpayTestSupport {
    private String orderId;
    private PayingActivity act;
    private EditText pwd;

    /** Routes "pay" for a new order with the user's signed card, as the app does, and opens the pay screen. */
    private void openPay() throws Exception {
        server.state.identify("张三", "110101199003074514");
        String qp = server.state.addSignedCard("6214830000001234", "13800138000");
        server.state.shortPwd = "123456"; // as set_short_pay_pwd.htm stores it
        orderId = server.state.createOrder("12.50");
        route("pay", new JSONObject().put("orderId", orderId).put("amount", "12.50").put("canUseFingerprintPay", true)
                .put("cards", new JSONArray().put(server.state.cardJson(qp, false))));
        act = next(PayingActivity.class);
        // The grid's first child is the hidden field the keyboard types into.
        pwd = (EditText) ((ViewGroup) act.findViewById(R.id.et_payshorty_pwd)).getChildAt(0);
    }

    /** Types the digits one by one, as the keyboard does. */
    private void type(String digits) {
        for (char c : digits.toCharArray()) pwd.append(String.valueOf(c));
    }

    @Test
    public void wrongPasswordClearsFieldThenRightOnePaysOrder() throws Exception {
        openPay();
        assertTrue(content(act) instanceof PayShortyFragment);
        String header = ((TextView) ((ViewGroup) act.findViewById(R.id.epaysdk_pay_close).getParent())
                .getChildAt(1)).getText().toString();
        assertTrue(header, header.contains("¥12.50") && header.contains("招商银行 储蓄卡(1234)"));
        // No fingerprint module here: its entry stays hidden even when the order allows it.
        assertEquals(View.GONE, find(act, R.id.tvUseFingerPrint).getVisibility());

        type("654321");
        waitFor(() -> pwd.length() == 0);
        assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(result);
        assertFalse(server.state.orders.get(orderId).paid);

        type("123456");
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals(orderId, result.otherParams.getString("orderId"));
        assertEquals("12.50", result.otherParams.getString("payAmount"));
        assertTrue(server.state.orders.get(orderId).paid);
        assertTrue(act.isFinishing());
        assertNull(ControllerRouter.getController("pay"));
    }

    @Test
    public void forgotPasswordWithoutResetModuleStaysOnPage() throws Exception {
        openPay();
        PayShortyFragment page = (PayShortyFragment) content(act);
        click(act, R.id.tvForgetPwd);
        // resetPwd is absent: its failure result comes back and the page neither reopens nor ends.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ControllerRouter.getController("resetPwd"));
        assertSame(page, content(act));
        assertFalse(act.isFinishing());
        assertNull(result);

        act.onBackPressed(); // no discount, no time limit: leaves at once
        assertEquals("FC0000", result.code);
    }
}
