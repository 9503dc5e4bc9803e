/*
 * Builds the second add-card form and hands its work to a presenter from createPresenter, which
 * subclasses override. onViewCreated finds the rows, keeps them in a six-slot array indexed 2 to 5
 * plus the phone row, and wires the next button. Only after that does it create the presenter and
 * call its initView. initInputLayout, as the forgot-password presenter calls it from initView,
 * chooses the visible rows and which fields gate the next button. Presenters read values back by
 * index through getInputLayout. They report events through trackData, which adds the real-name
 * flag and the business type to every event.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSecondPresenter;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

/**
 * Second add-card page: what the bank needs besides the number (holder name, certificate number,
 * expiry and CVV2 of a credit card, the bank's phone). The presenter sends the sign SMS. The pay
 * flow's page and the forgot-password verify page are subclasses on the same layout.
 */
public class AddCard2Fragment extends FullSdkFragment {

    /** The presenter of the page; the fragment only shows and collects input. */
    public interface IAddCardSecondPresenter {
        void initView();

        void doneClick();

        /**
         * Called with the expiry text on every tap, just before doneClick, so the presenter builds
         * its request with the current date.
         */
        void updateCreditExpire(String validDate);

        /**
         * A non-empty answer fills the phone row. Null or empty makes onViewCreated call
         * getPrefillMobilePhone instead.
         */
        String getInputMobilePhone();

        void getPrefillMobilePhone();

        /**
         * May be null. The agreement line becomes visible only when signAgreementInfos is
         * non-empty.
         */
        BankPayGateInfo getBankPayGateInfo();
    }

    /** The form's inputs by index: 2 certificate number, 3 expiry, 4 holder name, 5 CVV2. */
    public interface InputLayout {
        String getContent(int index);
    }

    public InputItemLayout phoneLayout;
    protected IAddCardSecondPresenter presenter;
    /**
     * Six slots so the indexes match InputLayout. Slots 0 and 1 stay null, so every loop over the
     * array has to skip nulls.
     */
    private final InputItemLayout[] inputs = new InputItemLayout[6];
    private TextView tvCardInfo;
    /**
     * Gets the next button in onViewCreated. initInputLayout clears it and adds the fields to
     * watch.
     */
    private final EditBindButtonUtil util = new EditBindButtonUtil(null);

    public static AddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNum, String accountName,
                                               String mobilePhone, PrefillMobilePhone prefill, BankPayGateInfo gateInfo) {
        AddCard2Fragment fragment = new AddCard2Fragment();
        fragment.setArguments(makeArgs(isCredit, bankId, cardNum, accountName, mobilePhone, prefill, gateInfo));
        return fragment;
    }

    /** The arguments the second-page presenters read. */
    protected static Bundle makeArgs(boolean isCredit, String bankId, String cardNum, String accountName,
                                     String mobilePhone, PrefillMobilePhone prefill, BankPayGateInfo gateInfo) {
        Bundle args = new Bundle();
        args.putBoolean("addcard_is_credit", isCredit);
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_card_number", cardNum);
        args.putString("addcard_account_name", accountName);
        args.putString("addcard_mobile_phone", mobilePhone);
        args.putSerializable("addcard_prefill_mobile_phone", prefill);
        args.putSerializable("addcard_bank_pay_gate_info", gateInfo);
        return args;
    }

    /**
     * Called in onViewCreated only after every row and the button exist, so initView can already
     * use them.
     */
    protected IAddCardSecondPresenter createPresenter() {
        return new OnlyAddCardSecondPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_addcard2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle(getString(R.string.epaysdk_addcard2_title));
        tvCardInfo = (TextView) findV(R.id.tv_card_info);
        inputs[2] = input(R.id.input_cert_no, R.string.epaysdk_cert_no_hint, InputType.TYPE_CLASS_TEXT);
        inputs[3] = input(R.id.input_valid_date, R.string.epaysdk_valid_date_hint, InputType.TYPE_CLASS_NUMBER);
        inputs[4] = input(R.id.input_holder_name, R.string.epaysdk_holder_name_hint, InputType.TYPE_CLASS_TEXT);
        inputs[5] = input(R.id.input_cvv2, R.string.epaysdk_cvv2_hint, InputType.TYPE_CLASS_NUMBER);
        phoneLayout = input(R.id.input_bank_phone, R.string.epaysdk_phone_hint, InputType.TYPE_CLASS_PHONE);
        Button btnNext = (Button) findV(R.id.btn_next);
        util.setButton(btnNext);
        // Hides the keyboard and pushes the expiry text before doneClick, so a credit card's date
        // is current when the request is built.
        btnNext.setOnClickListener(v -> {
            LogicUtil.hideSoftInput(getActivity());
            presenter.updateCreditExpire(inputs[3].getContent());
            presenter.doneClick();
        });
        presenter = createPresenter();
        presenter.initView();
        // The bank's sign agreements, as page one shows them, above the button.
        BankPayGateInfo gateInfo = presenter.getBankPayGateInfo();
        if (gateInfo != null && gateInfo.signAgreementInfos != null && !gateInfo.signAgreementInfos.isEmpty()) {
            AgreementTextView tvAgreement = (AgreementTextView) findV(R.id.tvAgreement);
            tvAgreement.setAgreementList(gateInfo.signAgreementInfos);
            tvAgreement.setVisibility(View.VISIBLE);
        }
        // A phone the presenter already holds wins. Otherwise it is asked for a prefill, which
        // showPrefillMobile can put into the row.
        String phone = presenter.getInputMobilePhone();
        if (TextUtils.isEmpty(phone)) {
            presenter.getPrefillMobilePhone();
        } else {
            phoneLayout.setContent(phone);
        }
        trackData(null, null, "enter");
    }

    private InputItemLayout input(int id, int hint, int inputType) {
        InputItemLayout layout = (InputItemLayout) findV(id);
        layout.setHint(getString(hint));
        layout.getEditText().setInputType(inputType);
        return layout;
    }

    /**
     * Shows the rows this card needs: expiry and CVV2 for a credit card, the holder's name (fixed
     * when the server knows it) and the certificate number when the name is unknown or a forgotten
     * password is being reset. The next button waits for every shown field.
     */
    public void initInputLayout(boolean isCredit, String accountName) {
        FragmentActivity act = getActivity();
        // True only when the activity supplies an ICardConfigMade config of the forgot-password
        // type. Any other activity, or a null config, counts as false.
        boolean pwdForget = act instanceof ICardConfigMade && ((ICardConfigMade) act).getConfig() != null
                && ((ICardConfigMade) act).getConfig().type == AddOrVerifyCardController.TYPE_FORGET_PWD;
        boolean nameKnown = !TextUtils.isEmpty(accountName);
        // A known name is filled in and locked, so it cannot be edited.
        if (nameKnown) {
            inputs[4].setContent(accountName);
            inputs[4].disEnabledEditText();
        }
        // Example: a known name in the add flow hides the certificate row, the same name in
        // forgot-password shows it, and an unknown name always shows it.
        showRow(inputs[2], !nameKnown || pwdForget);
        showRow(inputs[3], isCredit);
        showRow(inputs[5], isCredit);
        // Cleared first, so a repeated call does not leave hidden rows gating the button.
        util.clearEditTexts();
        for (InputItemLayout in : inputs) {
            // Visibility is read from the parent that showRow toggles, and the locked name row is
            // skipped. Example: a debit card with a known name in the add flow adds nothing from
            // the array, so only the phone gates the button.
            if (in != null && ((View) in.getParent()).getVisibility() == View.VISIBLE && !(in == inputs[4] && nameKnown)) {
                util.addEditText(in.getEditText());
            }
        }
        util.addEditText(phoneLayout.getEditText());
        String cardNum = getArguments() != null ? getArguments().getString("addcard_card_number") : null;
        // Needs more than four characters. For example, "6222021234567890" shows "7890". A missing
        // or short number leaves the line unset here.
        if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 4) {
            setCardInfo(getString(isCredit ? R.string.epaysdk_card_info_credit : R.string.epaysdk_card_info_debit,
                    cardNum.substring(cardNum.length() - 4)));
        }
    }

    /** The line above the form naming the card. */
    protected void setCardInfo(String info) {
        tvCardInfo.setText(info);
    }

    /**
     * Hides the whole row container, not just the input.
     */
    private static void showRow(InputItemLayout input, boolean show) {
        ((View) input.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public InputLayout getInputLayout() {
        // Index 0 or 1 gives null, and an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return index -> inputs[index] != null ? inputs[index].getContent() : null;
    }

    /** The phone the user signed another card with, offered for this one. */
    public void showPrefillMobile(String phone) {
        phoneLayout.setContent(phone);
    }

    public void trackData(String area, String element, String action) {
        trackData(area, element, action, null);
    }

    public void trackData(String area, String element, String action, Map<String, String> ext) {
        // A caller's map is filled in place, so it also receives the added keys.
        Map<String, String> data = ext == null ? new HashMap<>() : ext;
        data.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(data);
        EpayDaTrackUtil.trackEvent("cardBind", "cardInfo", area, element, action, data);
    }
}
