package com.netease.epay.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.epay.sdk.EpayTestSupport;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** One-click add card: the one-click banks -> detail page -> the bank's form or app -> the host's callback. */
public class OneClickAddCardFlowTest extends EpayTestSupport {
    private static final String CERT = "11010119900307123X";
    private ActivityController<AddCardActivity> screen;
    private AddCardActivity add;

    /** From the route: a bank tapped, its form signs the card, the short password is set, the host gets the card. */
    @Test
    public void bankFormSignsTheCardAndTheHostGetsItsQuickPayId() throws Exception {
        server.state.identify("张三", CERT);
        tapBank(start(new JSONObject().put("isNeedSetShortPwd", true).put("shortPwd", "135790")), 0);
        click(add, R.id.btn_next);
        WebViewActivity web = next(WebViewActivity.class);
        String quickPayId = signAtBank(web, "6217001234567890123", "13800138000");
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals(quickPayId, result.otherParams.optString("quickPayId"));
        assertEquals("135790", server.state.shortPwd);
        assertTrue(web.isFinishing() && add.isFinishing());
    }

    /**
     * Bank 2233: the form without its app; with it the app's scheme (the form if the app didn't
     * show), and the gate-sign result queried when the user comes back.
     */
    @Test
    public void targetBankOpensItsAppAndTheSignResultIsQueriedOnReturn() throws Exception {
        server.state.identify("张三", CERT);
        tapBank(start(new JSONObject()), 1); // 招商银行, bank id 2233
        // Without the bank's app its form opens.
        click(add, R.id.btn_next);
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        // With it the app's scheme opens; a page still in front after the check falls back to the form.
        ComponentName app = new ComponentName("cmb.pb", "cmb.pb.SignActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("cmbmobilebank");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        click(add, R.id.btn_next);
        assertEquals("cmbmobilebank", started().getData().getScheme());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        // The user goes to the app, signs there and comes back: the page asks for the result.
        click(add, R.id.btn_next);
        Uri scheme = started().getData();
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        server.state.bankSign(scheme.getQueryParameter("quickPayId"), "6214831234567890", "13800138000");
        screen.restart().resume();
        waitFor(() -> result != null);
        assertTrue(result.msg, result.isSuccess);
        assertEquals(scheme.getQueryParameter("quickPayId"), result.otherParams.optString("quickPayId"));
    }

    /** Not identified: names gate the button and are checked; 050003 runs the face check, then the form. */
    @Test
    public void unidentifiedUserIsCheckedThenFaceVerifiedBeforeTheForm() throws Exception {
        tapBank(start(new JSONObject()), 0);
        assertEquals(View.VISIBLE, find(add, R.id.ll_realname).getVisibility());
        assertFalse(find(add, R.id.btn_next).isEnabled());
        type(add, R.id.input_name, "李四");
        type(add, R.id.input_idcard, "1234");
        click(add, R.id.btn_next);
        waitFor(() -> "请填写正确的姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // A valid identity passes; the form first answers 050003, the face check runs and the form
        // is asked again with its livenessId (the server gives the form only with one).
        type(add, R.id.input_idcard, CERT);
        click(add, R.id.btn_next);
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Expand/collapse, "more banks" -> the whole list -> a bank past the few; card type and agreements. */
    @Test
    public void moreBanksListsAllBanksAndOpensTheChosenBanksDetail() throws Exception {
        server.state.identify("张三", CERT);
        ViewGroup banks = start(new JSONObject());
        View more = add.findViewById(R.id.tv_one_click_more);
        assertEquals(3, banks.getChildCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        // The title collapses and expands the few banks.
        add.findViewById(R.id.tv_one_click_title).performClick();
        assertEquals(View.GONE, banks.getVisibility());
        assertEquals(View.GONE, more.getVisibility());
        add.findViewById(R.id.tv_one_click_title).performClick();
        assertEquals(View.VISIBLE, banks.getVisibility());
        more.performClick();
        waitFor(() -> content(add) instanceof CardBankListFragment);
        ListView list = find(add, R.id.lv_banks);
        assertEquals(4, list.getCount() - list.getFooterViewsCount());
        list.getAdapter().getView(3, null, list).performClick();
        waitFor(() -> content(add) instanceof OnlyCardBankDetailFragment);
        assertEquals("中国银行", text(add, R.id.tv_choose_bank_name));
        // Debit starts chosen; choosing credit makes it the card signed.
        assertEquals("debit", SupportAddBank.payCard.cardType);
        ((RadioGroup) find(add, R.id.rg_card_type)).check(2);
        assertEquals("credit", SupportAddBank.payCard.cardType);
        // Its agreement leads the bank's in the sheet the agreement link opens.
        TextView agreement = find(add, R.id.tvAgreement);
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        sheet = (ViewGroup) sheet.getChildAt(0);
        assertEquals("《中国银行信用卡快捷签约协议》", ((TextView) sheet.getChildAt(0)).getText().toString());
        assertEquals("《中国银行快捷支付服务协议》", ((TextView) sheet.getChildAt(1)).getText().toString());
        add.onBackPressed(); // closes the sheet only
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        add.onBackPressed();
        waitFor(() -> content(add) instanceof CardBankListFragment);
    }

    /** The non-identity scene sends no names; 069124 on the check ends the business with that code. */
    @Test
    public void nonIdentitySceneSkipsTheNamesAnd069124EndsTheBusiness() throws Exception {
        server.state.scene = "nonIdentity";
        tapBank(start(new JSONObject()), 0);
        // The inputs gate the button but are not sent: an invalid number still passes.
        type(add, R.id.input_name, "王五");
        type(add, R.id.input_idcard, "1234");
        click(add, R.id.btn_next);
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        // 069124 goes to the controller, which ends the business with it.
        server.failNext("check_identity_info.htm", "069124", "当前场景暂不支持添加该银行卡");
        click(add, R.id.btn_next);
        waitFor(() -> result != null);
        assertEquals("069124", result.code);
        assertTrue(add.isFinishing());
    }

    /** The one-click banks failing after the bank list came: the plain add-card page still shows. */
    @Test
    public void oneClickBanksFailingLastStillShowThePlainPage() throws Exception {
        route("card", new JSONObject());
        add = next(AddCardActivity.class);
        oneRequestAtATime();
        server.failNext("query_gate_sign_bank_list.htm", "999999", "系统繁忙，请稍后再试");
        pageOne(add);
        assertNull(add.findViewById(R.id.ll_one_click_banks));
    }

    /** Routes the card business and waits for the one-click banks on the first page. */
    private ViewGroup start(JSONObject json) throws Exception {
        route("card", json);
        // As next(), keeping the screen's controller to pause and resume it.
        screen = build(AddCardActivity.class, started());
        add = screen.get();
        waitFor(() -> add.findViewById(R.id.ll_one_click_banks) != null);
        return add.findViewById(R.id.ll_one_click_banks);
    }

    private void tapBank(ViewGroup banks, int index) throws Exception {
        banks.getChildAt(index).performClick();
        waitFor(() -> content(add) instanceof OnlyCardBankDetailFragment);
    }
}
