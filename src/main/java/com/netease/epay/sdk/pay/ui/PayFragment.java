package com.netease.epay.sdk.pay.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the pay-password pages: shows the order amount and the card it is paid with above the
 * page's own content, with a close button that leaves the pay screen.
 */
public class PayFragment extends SdkFragment implements View.OnClickListener {
    /** How this page verifies the payment: 1 = short password. */
    protected int method;

    public void initView(View rootView) {
        initView(rootView, new PayTableShowConfig());
    }

    /** Puts the order header (close button, amount, card) on top of the page's root layout. */
    public void initView(View rootView, PayTableShowConfig payTableShowConfig) {
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        TextView close = new TextView(rootView.getContext());
        close.setId(R.id.epaysdk_pay_close);
        close.setText("×");
        close.setTextSize(22);
        close.setOnClickListener(this);
        TextView order = new TextView(rootView.getContext());
        order.setGravity(Gravity.CENTER);
        order.setText(getString(R.string.epaysdk_pay_order_info, "¥" + BaseData.originalAmount, payCardName()));
        ((ViewGroup) rootView).addView(order, 0);
        ((ViewGroup) rootView).addView(close, 0);
    }

    /** "招商银行 储蓄卡(1234)", or the new card's label when one was just added. */
    private String payCardName() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !TextUtils.isEmpty(controller.quickPayId)) {
            return getString(R.string.epaysdk_pay_new_card);
        }
        if (PayData.nowPayChooser instanceof Card) {
            Card card = (Card) PayData.nowPayChooser;
            String type = "credit".equals(card.cardType) ? "信用卡" : "储蓄卡";
            return card.bankName + " " + type + "(" + card.cardNoTail + ")";
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Closing goes through the activity's back handling, which may show the retain prompt.
        if (v.getId() == R.id.epaysdk_pay_close && getActivity() != null) {
            trackData("closeButtonClicked", null);
            getActivity().onBackPressed();
        }
    }

    public void trackData(String eventId, Map<String, String> others) {
        trackData(null, null, eventId, others);
    }

    /** Adds bizNo and the pay method to every event; a caller's map is modified in place. */
    public void trackData(String elementId, String targetId, String eventId, Map<String, String> others) {
        if (others == null) others = new HashMap<>();
        others.put("bizNo", BaseData.getBus().orderId);
        others.put("payMethod", String.valueOf(method));
        EpayDaTrackUtil.trackEvent("pay", "payShorty", elementId, targetId, eventId, others);
    }
}
