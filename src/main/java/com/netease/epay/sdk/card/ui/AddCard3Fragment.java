/*
 * A screen where the user types the SMS code the bank sent, used both when adding a card and when
 * resetting a password with a card already bound. newInstance stores every card, phone and
 * identity value in the arguments Bundle. onCreate reads the mode from that Bundle, builds the
 * matching presenter and passes it the whole Bundle before any view exists. onViewCreated then
 * wires the code field, the done button and the "not received" link, and calls
 * presenter.initViews. Each tracking event carries the presenter's quickPayId and bankId whenever
 * a presenter exists.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.presenter.AddCard3SmsBasePresenter;
import com.netease.epay.sdk.card.presenter.ForgetPwdHasCards3SmsPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCard3SmsPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class AddCard3Fragment extends FullSdkFragment implements View.OnClickListener {

    /**
     * Bundle key for the business mode. Any value other than 2 or 3 makes onCreate finish the
     * activity.
     */
    public final static String BIZ_MODE = "AddCard3SmsActivity_biz_mode";
    public final static int BIZ_MODE_ADDCARD = 2;
    public final static int BIZ_MODE_FORGET_PWD_HAS_CARD = 3;

    /**
     * Stays null when the mode is unknown, which is why onClick, onViewCreated and trackData each
     * test it before use.
     */
    AddCard3SmsBasePresenter presenter = null;

    private Button btnDone;
    private EditText etInputSms;
    private SmsErrorTextView smsErrorTextView;
    /**
     * Set only when the host activity implements ICardConfigMade. While it is null, both title
     * setters fall back to the fixed default text.
     */
    private AddCardConfig config;

    /**
     * Every value is written under a fixed string key, and onCreate hands this Bundle unchanged to
     * the presenter. Those key strings are therefore what links each parameter to the code that
     * reads it.
     */
    public static AddCard3Fragment newInstance(int mode, String bankId, String cardNumber, String phone,
                                               String certNo, String accountName, String creditExpire, String cvv2,
                                               String quickPayId, String smsAttach, String chargeId,
                                               boolean mustSetPwd, String phoneType, String prefillQuickPayId) {
        Bundle args = new Bundle();
        args.putInt(BIZ_MODE, mode);
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_card_number", cardNumber);
        args.putString("addcard_phone", phone);
        args.putString("forget_pwdsms_certNum", certNo);
        args.putString("addcard_account_name", accountName);
        args.putString("addcard_creditExpire", creditExpire);
        args.putString("addcard_cvv2", cvv2);
        args.putString("addcard_quickPayId", quickPayId);
        args.putString("addcard_sms_attach", smsAttach);
        args.putString("addcard_chargeId", chargeId);
        args.putBoolean("addcardsms_must_set_pwd", mustSetPwd);
        args.putString("prefill_mobile_phonetype", phoneType);
        args.putString("prefill_mobile_quickpayid", prefillQuickPayId);
        AddCard3Fragment fragment = new AddCard3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void back(View v) {
        super.back(v);
        trackData("topNavigationBar", "back", "click");
    }

    /**
     * etInputSms is assigned only in onViewCreated, so this needs the view to have been created
     * with a presenter present.
     */
    public void clearInput() {
        etInputSms.setText("");
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the two views registered in onViewCreated. Clicks from any
        // other view do nothing.
        if (v == btnDone) {
            if (presenter != null) {
                presenter.clickDone(etInputSms.getText().toString());
            } else {
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0406_P");
            }
        } else if (v == smsErrorTextView) {
            // This fragment replaced the view's click listener, so the view's own onClick is
            // called by hand to keep its behaviour before the event is tracked.
            smsErrorTextView.onClick(smsErrorTextView);
            trackData("codeInput", "notReceived", "click");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0, which falls to the default branch.
        int mode = getArguments().getInt(BIZ_MODE, 0);
        switch (mode) {
            case BIZ_MODE_ADDCARD:
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            case BIZ_MODE_FORGET_PWD_HAS_CARD:
                presenter = new ForgetPwdHasCards3SmsPresenter(this);
                break;
            default:
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0405_P");
                // The return skips the config lookup and getExDatasBeforeView, leaving presenter
                // null for the guards further down.
                getActivity().finish();
                return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        // Runs before onCreateView, so the presenter holds the argument data before initViews is
        // called.
        presenter.getExDatasBeforeView(getArguments());
        trackData(null, null, "enter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes from XML are not applied to
        // it.
        return inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reached when onCreate bailed out on an unknown mode. Nothing is wired and the view stays
        // inert.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP0407");
            return;
        }
        etInputSms = (EditText) findV(R.id.et_input_sms);
        etInputSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True for an insertion at offset 0 that replaces nothing, e.g. the first digit
                // typed into an empty field (start=0, before=0, count=1). The input event
                // therefore fires once, not on every keystroke.
                if (start == 0 && before == 0) {
                    trackData("codeInput", "codeInput", "input");
                }
            }
        });
        btnDone = (Button) findV(R.id.btn_done);
        smsErrorTextView = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        smsErrorTextView.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // 如果用户未设置过支付密码，按钮显示为“下一步”
        if (!BaseData.hasShortPwd) {
            btnDone.setText(R.string.epaysdk_next_step);
        } else {
            // With a short password already set, the card controller may supply a custom label. A
            // missing controller or an empty string keeps the layout's own text.
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                if (!TextUtils.isEmpty(controller.finishPageBtnString)) {
                    btnDone.setText(controller.finishPageBtnString);
                }
            }
        }

        EditBindButtonUtil bindButtonUtil = new EditBindButtonUtil(btnDone);
        bindButtonUtil.addEditText(etInputSms);
        smsErrorTextView.setIsBankSend(true);
        // Focus is requested before showSoftInput so the keyboard opens on the code field.
        etInputSms.requestFocus();
        presenter.initViews();
        LogicUtil.showSoftInput(etInputSms);
    }

    public void showTitleBar() {
        // Depends on rootView, so it only works once the view exists.
        ActivityTitleBar titleBar = rootView.findViewById(R.id.atb);
        titleBar.setTitle(config != null ? config.titleThirdPage : "填写验证码");
    }

    public void showTopGuide() {
        findV(R.id.ll_addcard_top_guide).setVisibility(View.VISIBLE);
        TextView tvTopGuide = (TextView) findV(R.id.tv_addcard_top_guide);
        tvTopGuide.setText(config != null ? config.titleThirdPage : "填写验证码");
    }

    public void trackData(String eventPoint, String eventPage, String eventType) {
        trackData(eventPoint, eventPage, eventType, null);
    }

    /**
     * A null map is replaced with a new one, while a map from the caller is changed in place.
     * bizNo and bankId are added only when a presenter exists. Every event goes out under category
     * cardBind and page codeInput.
     */
    public void trackData(String eventPoint, String eventPage, String eventType, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (presenter != null) {
            map.put("bizNo", presenter.quickPayId);
            map.put("bankId", presenter.bankId);
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(map);
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", eventPoint, eventPage, eventType, map);
    }
}
