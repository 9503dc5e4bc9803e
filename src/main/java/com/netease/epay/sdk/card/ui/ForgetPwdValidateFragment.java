/*
 * Reuses the second add-card form for the forgot-password card check, with an inline presenter.
 * newInstance stores the chosen card's data and whether SMS was already verified, and
 * createPresenter reads it back. On next, the certificate number, the phone and, for a credit
 * card, the expiry and CVV2 are packed by makeVerifyJson. When SMS was already verified, the card
 * is verified at once. Otherwise the SMS is sent, and on success the SMS page opens with the
 * server's attach.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.presenter.ForgetPwdHasCards3SmsPresenter;

import org.json.JSONObject;

/**
 * Forgot password, the chosen card: collects what verifying it needs (certificate number, phone,
 * expiry and CVV2 of a credit card). Without an earlier SMS check the bank's SMS is sent and the
 * SMS page verifies; otherwise the card is verified at once and the business ends.
 */
public class ForgetPwdValidateFragment extends AddCard2Fragment {

    public static ForgetPwdValidateFragment newInstance(String bankId, String quickPayId, boolean isCredit,
                                                        String cardDesc, String bankAccountName, boolean isSmsVerified) {
        // No card number is stored, so initInputLayout sets no last-four line and the card
        // description is shown instead.
        Bundle args = new Bundle();
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_quickPayId", quickPayId);
        args.putBoolean("addcard_is_credit", isCredit);
        args.putString("card_desc", cardDesc);
        args.putString("addcard_account_name", bankAccountName);
        args.putBoolean("isSmsVerified", isSmsVerified);
        ForgetPwdValidateFragment fragment = new ForgetPwdValidateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle(getString(R.string.epaysdk_validate_card_title));
    }

    @Override
    protected IAddCardSecondPresenter createPresenter() {
        // Read without a null check, so the fragment relies on arguments set by newInstance.
        final Bundle args = getArguments();
        final String bankId = args.getString("addcard_bank_id");
        final String quickPayId = args.getString("addcard_quickPayId");
        final boolean isCredit = args.getBoolean("addcard_is_credit");
        final String name = args.getString("addcard_account_name");
        return new IAddCardSecondPresenter() {
            // Set by updateCreditExpire, which the next button calls just before doneClick.
            private String validDate;

            @Override
            public void initView() {
                // initInputLayout runs first. setCardInfo then fills the card line with the stored
                // description.
                initInputLayout(isCredit, name);
                setCardInfo(args.getString("card_desc"));
            }

            @Override
            public void doneClick() {
                trackData("cardInfoInput", "nextButton", "click");
                final String certNo = getInputLayout().getContent(2);
                final String phone = phoneLayout.getContent();
                // For a debit card, both expiry and CVV2 are sent as null.
                final String cvv2 = isCredit ? getInputLayout().getContent(5) : null;
                final String expire = isCredit ? validDate : null;
                JSONObject json = ForgetPwdHasCards3SmsPresenter.makeVerifyJson(quickPayId, certNo, phone, expire, cvv2);
                // With an earlier SMS check, the same JSON goes straight to verifyCard and no SMS
                // is sent.
                if (args.getBoolean("isSmsVerified")) {
                    ForgetPwdHasCards3SmsPresenter.verifyCard(getActivity(), json, quickPayId, bankId);
                    return;
                }
                HttpClient.startRequest(ForgetPwdHasCards3SmsPresenter.SEND_SMS_PATH, json, false, getActivity(), new NetCallback<AddCardInfo>() {
                    @Override
                    public void success(FragmentActivity activity, AddCardInfo info) {
                        // The SMS page gets the same card data, the card's quickPayId and the
                        // server's attach.
                        addNextFragment2Activity(AddCard3Fragment.newInstance(AddCard3Fragment.BIZ_MODE_FORGET_PWD_HAS_CARD,
                                bankId, null, phone, certNo, name, expire, cvv2, quickPayId, info.attach, null, false, null, null));
                    }
                });
            }

            @Override
            public void updateCreditExpire(String date) {
                validDate = date;
            }

            @Override
            public String getInputMobilePhone() {
                // Always null, so onViewCreated calls getPrefillMobilePhone, which does nothing
                // here, and the phone row starts empty.
                return null;
            }

            /** The phone is typed: the card's own phone is the one to check. */
            @Override
            public void getPrefillMobilePhone() {
            }

            @Override
            public BankPayGateInfo getBankPayGateInfo() {
                // Null keeps the agreement line hidden.
                return null;
            }
        };
    }
}
