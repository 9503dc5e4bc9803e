/*
 * Runs the SMS-code step of adding a bank card and hands the real work to a presenter chosen by
 * the BIZ_MODE argument: OnlyAddCard3SmsPresenter for mode 2, AddCardPay3SmsPresenter for mode 1.
 * newInstance packs the card, phone and order data into the arguments. onCreate builds the
 * presenter and lets it read either those arguments or the saved state. onViewCreated wires the
 * code field, the done button and the not-received link, then calls presenter.initViews. A tap on
 * done passes the typed code to presenter.clickDone, and each user action is logged through
 * trackData with the order number and real-name flag added.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

public class AddCard3Fragment extends FullSdkFragment implements View.OnClickListener {
    //即短信验证码发送者的角色，区分给用户绑定新卡还是添加商户支付的新卡
    public static final String BIZ_MODE = "AddCard3SmsActivity_biz_mode";
    //商户支付添加新卡时，快捷短信验证界面
    public static final int BIZ_MODE_ADDCARD_PAY = 1;
    //钱包添加新卡时，快捷短信验证界面
    public static final int BIZ_MODE_ADDCARD = 2;
    public static final String KEY_RESEND_SMS_JSON = "reSendSmsJsonString";
    public static final String KEY_PAY_SCHEMA_ID = "paySchemaId";

    /**
     * Set as the done button's risk-label tag in onViewCreated.
     */
    private static final String RISK_LABEL = "acSms";

    /**
     * Stays null when the mode is unknown, so onViewCreated, onSaveInstanceState and onClick each
     * check it before use.
     */
    AddCard3SmsBasePresenter presenter = null;

    private EditText etInputSms;
    private Button btnDone;
    private SmsErrorTextView smsErrorTextView;

    /**
     * The keys for phone, quick-pay id, charge id, attach, amount and resend JSON must match the
     * ones AddCard3SmsBasePresenter.getExDatasBeforeView reads back, so renaming one side breaks
     * the other.
     */
    public static AddCard3Fragment newInstance(int bizMode,
                                               String bankId,
                                               String phone,
                                               String quickPayId,
                                               String attach,
                                               String chargeId,
                                               AddCardInfoPay.Amount payAmount,
                                               String reSendSmsJsonString,
                                               String paySchemaId){
        Bundle b = new Bundle();
        b.putInt(BIZ_MODE, bizMode);
        b.putString("addcard_bank_id", bankId);
        b.putString("addcard_phone", phone);
        b.putString(KEY_RESEND_SMS_JSON, reSendSmsJsonString);
        b.putString("addcard_quickPayId", quickPayId);
        b.putString("addcard_sms_attach", attach);
        b.putString("addcard_chargeId", chargeId);
        b.putString(KEY_PAY_SCHEMA_ID, paySchemaId);
        b.putParcelable("pay_order_amount", payAmount);

        AddCard3Fragment f = new AddCard3Fragment();
        f.setArguments(b);
        return f;
    }
    @Override
    protected void back(View backView) {
        super.back(backView);
        trackData("topNavigationBar","back","click");
    }

    @Override
    protected int epayLogoBg() {
        // In landscape no logo background is used (0); otherwise the parent's choice stands.
        return UiUtil.isLandScape(getActivity()) ? 0:super.epayLogoBg();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_addcard_sms,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreate leaves presenter null for an unknown mode, so this returns after reporting an
        // error tag and the wiring below never touches a null presenter.
        if(presenter == null){
            ExceptionUtil.uploadSentry("EP1926_P");
            return;
        }

        etInputSms = (EditText) findV(R.id.et_input_sms);
        etInputSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 with before 0 means text was inserted at the very start without
                // replacing anything, as when the first digit goes into an empty field, so the
                // input event is mostly tracked once per fresh entry instead of on every
                // keystroke.
                if(start == 0 && before == 0){
                    trackData("codeInput","codeInput","input");
                }
            }
        });
        btnDone = (Button) findV(R.id.btn_done);
        smsErrorTextView = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        smsErrorTextView.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        btnDone.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, RISK_LABEL);

        EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(btnDone);
        editBindButtonUtil.addEditText(etInputSms);
        smsErrorTextView.setIsBankSend(true);
        etInputSms.requestFocus();
        // Presenter setup runs only after the fields above are assigned and focus is requested.
        presenter.initViews();
        LogicUtil.showSoftInput(etInputSms);
        updateViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData(null,null,"enter");
        // Mode 2 adds a card to the wallet only and mode 1 adds a card while paying a merchant
        // order; any other value, including the default 0 for a missing key, reports an error,
        // shows a toast and finishes the activity with no presenter.
        int bizMode = getArguments().getInt(BIZ_MODE, 0);
        switch (bizMode) {
            case BIZ_MODE_ADDCARD: //添加新卡
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            case BIZ_MODE_ADDCARD_PAY: //商户支付
                presenter = new AddCardPay3SmsPresenter(this);
                break;
            default:
                ExceptionUtil.uploadSentry("EP1925_P");
                ToastUtil.show(getActivity(), "出错了");
                getActivity().finish();
                return;
        }

        // After a restore, the saved bundle filled by saveExData replaces the original arguments
        // as the data source; on a first start the arguments from newInstance are used.
        Bundle curBundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        presenter.getExDatasBeforeView(curBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With a null presenter, nothing extra is saved.
        if(presenter != null && outState != null){
            presenter.saveExData(outState);
        }
    }


    /**
     * Needs the view to exist, since etInputSms is only assigned in onViewCreated.
     */
    public void clearInput(){
        etInputSms.setText("");
    }

    @Override
    public void onClick(View v) {
        // The done button passes the current text, which may be empty, to the presenter; the
        // not-received link forwards the click to SmsErrorTextView's own handler and is then
        // tracked.
        if (v == btnDone) {
            if(presenter != null) {
                presenter.clickDone(etInputSms.getText().toString());
            }else{
                ExceptionUtil.uploadSentry("EP1927_P");
                ToastUtil.show(getActivity(), "出错了");
            }
        } else if (v == smsErrorTextView) {
            smsErrorTextView.onClick(smsErrorTextView);
            trackData("codeInput", "notReceived","click");
        }
    }

    /**
     * Convenience overload that sends no extra parameters.
     */
    public void trackData(String elementId,String targetId,String eventId){
        trackData(elementId,targetId,eventId,null);
    }

    /**
     * A map passed by the caller is changed in place, with bizNo from the current order and
     * isRealName overwriting any keys of the same name. Events go under cardBind and codeInput;
     * for example trackData("codeInput","notReceived","click") logs the not-received tap.
     */
    public void trackData(String elementId,String targetId,String eventId,Map<String,String> params){
        if(params == null){
            params = new HashMap<>();
        }
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("isRealName",String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("cardBind","codeInput",elementId,targetId,eventId,params);
    }
}
