/*
 * Short-password payment screen built on PayFragment. onCreateView inflates the layout, wires the
 * grid password view to a listener, and creates the presenter. When the password is complete, the
 * listener records a tracking event naming the chosen preferential type, then hands the MD5
 * password to the presenter. Every keystroke and deletion also appends a timestamp to lists in
 * PayData. Clicks route "forgot password" to the reset flow and the fingerprint link to
 * PayingActivity, the latter possibly after a short delay. payResponse clears the entry.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPayShortyPresenter;

import java.util.HashMap;
import java.util.Map;

public class PayShortyFragment extends PayFragment implements IPayDialogFragment {
    /**
     * Set as a tag on the password view under the risk-label key.
     */
    private static final String RISK_LABEL = "pay";

    private GridPasswordView etPwd;
    private IPayShortyPresenter presenter;

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        // One flag per listener, and so per fragment: the "input" event is sent only for the first
        // non-empty change.
        private boolean isFirstInput = true;

        @Override
        public void onPwdChanged(boolean complete, String md5Pwd) {
            if (isFirstInput && !TextUtils.isEmpty(md5Pwd)) {
                isFirstInput = false;
                trackData(null, "verifyNameInput", "input", null);
            }
            if (complete) {
                if (presenter != null) {

                    //埋点
                    String selectedType = null;
                    // Precedence is red paper, then voucher, then promotion; if none is selected,
                    // the map holds a null value.
                    if (PayConstants.getSelectedRedPaperId() != null) {
                        selectedType = "hongbao";
                    } else if (PayConstants.getSelectedVoucherId() != null) {
                        selectedType = "voucher";
                    } else if (PayConstants.getSelectedPromotionId() != null) {
                        selectedType = "promotion";
                    }
                    Map<String, String> extras = new HashMap<>();
                    extras.put("preferentialType", selectedType);
                    trackData("pay", extras);
                    // The presenter is created in onCreateView, so it is null only if a full
                    // password arrives before the view is built.
                    presenter.maxLength(md5Pwd);
                } else {
                    // Reports this code and shows a short toast instead of paying.
                    ExceptionUtil.uploadSentry("EP1943_P");
                    ToastUtil.show(getActivity(), "出错了");
                }
            }
        }

        @Override
        public void riskInput(boolean isDel) {
            super.riskInput(isDel);
            if (isDel) {
                // Timestamps are milliseconds as strings, kept in separate lists for deletions and
                // entries and appended to on every key.
                PayData.pwdDelTimeStamps.add(String.valueOf(System.currentTimeMillis()));
            } else {
                PayData.pwdInputTimeStamps.add(String.valueOf(System.currentTimeMillis()));
            }
        }
    };


    public static PayShortyFragment getInstance() {
        return new PayShortyFragment();
    }

    private boolean isFingerPrintAvailable() {
        // Both the controller check and the PayData flag must hold.
        return PayController.isFingerPrintAvailable() && PayData.isCanUseFingerprintPay;
    }

    private boolean shouldDelay() {
        // The delay applies only once the password view exists and is not always-on.
        return etPwd != null && !etPwd.isAlwaysOn();
    }

    @Override
    public void initView(View rootView, PayTableShowConfig payTableShowConfig) {
        super.initView(rootView, payTableShowConfig);
        // The fingerprint link is shown and wired only here, when fingerprint pay is usable.
        if (isFingerPrintAvailable()) {
            View tvUseFingerPrint = rootView.findViewById(R.id.tvUseFingerPrint);
            tvUseFingerPrint.setVisibility(View.VISIBLE);
            tvUseFingerPrint.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvForgetPwd) {
            trackData("findPasswordButtonClicked", null);
            // On success PayingActivity is started again; a failed result does nothing.
            ControllerRouter.route("resetPwd", getActivity(),
                    ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result.isSuccess) {
                                PayingActivity.startActivity(getActivity());
                            }
                        }
                    });
        }
        // Limited to a PayingActivity host, since the runnable casts the activity to that type.
        if (v.getId() == R.id.tvUseFingerPrint && getActivity() instanceof PayingActivity) {
            showTargetFragment(v, new Runnable() {
                @Override
                public void run() {
                    ((PayingActivity) getActivity()).showFingerprintFragment();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The password view is told about rotation only when the screen orientation should be
        // locked.
        if (UiUtil.shouldLockScreenOrientation(getActivity())) {
            if (etPwd != null) {
                etPwd.screenOrientationChange();
            }
        }
    }

    @Override
    public void payResponse(Boolean verified) {
        // The verified value is not read: the entry is cleared whatever the result. etPwd exists
        // only after onCreateView.
        etPwd.clearPassword();
    }

    public void showTargetFragment(View delayed, Runnable doAfterDelay) {
        LogUtil.v("showTargetFragment, shouldDelay:"+ shouldDelay());
        // Example: with no view, or with an always-on password view, the action runs at once;
        // otherwise it is posted on the given view 150 ms later.
        if (delayed != null && shouldDelay()) {
            delayed.postDelayed(doAfterDelay, 150);
        } else {
            doAfterDelay.run();
        }
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_payshorty, null);
        // Sets the method field inherited from PayFragment before initView runs.
        method = 1;
        initView(rootView);
        etPwd = rootView.findViewById(R.id.et_payshorty_pwd);
        etPwd.setOnPasswordChangedListener(pwdListener);
        etPwd.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, RISK_LABEL);
        // The keyboard opens automatically only in portrait.
        if (!UiUtil.isLandScape(getResources())) {
            etPwd.showKeyBoard();
        }
        rootView.findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        presenter = new EpayPayShortyPresenter(this);
        // The root is wrapped in a MockDialogFragmentLayout bound to the activity, which is the
        // type this override returns.
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    public interface IPayShortyPresenter {
        void maxLength(String pwd);

    }

}
