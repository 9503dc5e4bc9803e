/*
 * Drives the first step of adding or re-signing a bank card during payment: it collects the card
 * number, shows the order amount or an add-card header, promotions, supported banks, agreements
 * and an optional phone field, and forwards user actions to a presenter. onCreate picks
 * ReSignCardFirstPresenter or AddCardFirstPresenter, onViewCreated hands control to that
 * presenter's initView, and the public show/update/set methods are the entry points that change
 * what this screen displays. The card-number listener queries the card BIN once 12 digits are
 * entered or a number of 12 or more digits is entered from the start. cardInfo gates the Next
 * button until a card type has been shown, and every analytics event goes through trackData, which
 * adds the order id and real-name flag.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.view.OneClickAddCardLayout;
import com.netease.epay.sdk.base_pay.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCard1Fragment extends FullSdkFragment implements View.OnClickListener {
    /**
     * Stored as the risk-label tag on the card input so that input can be identified by that
     * label.
     */
    private static final String RISK_LABEL = "acNum";

    /**
     * Tag used both to show the limit prompt dialog and to find an existing one in the activity's
     * fragment manager.
     */
    private String titleMessageFragmentTag = "promptlimit";
    TextView tvSupportBankTip;
    TextView tvSupportBankWarming;
    private Button btnNext;
    private LinearLayout llAgreement;
    private AgreementTextView tvAgreement;
    /**
     * The real button is passed in later through util.setButton once initView has found btnNext in
     * the layout.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    private InputItemLayout cardLayout, inputCardTypeLayout, inputPhoneLayout;
    private View rootView, inputCardTypeDivider, inputPhoneDivider;
    private LinearLayout llAddCardView, llOneClickAddCard;
    private OneClickAddCardLayout oneClickAddCardLayout;
    private TitleMessageFragment titleMessageFragment;
    private TextView tvQueryCardNum;
    private ViewGroup vsDisCount;
    private AddCardFirstPresenter presenter;
    private TextView tvAddCardNumGuide;
    /**
     * Cursor start and digit count (spaces removed) from the last card-number change that was
     * processed; an unchanged digit count makes the listener skip the BIN query.
     */
    private int cardNumInputStart = 0, cardNumLength = 0;
    /**
     * Last measured height of the window's visible frame; starting at 0 means the first global
     * layout always counts as a change.
     */
    private int contentHeight = 0;
    /**
     * Card type text from showCardInfo; while it is empty, Next only shows a toast asking the user
     * to choose a card type.
     */
    private String cardInfo;

    @Override
    protected void back(View backView) {
        trackData("topNavigationBar", "back", "click", null);
        super.back(backView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard1, null);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the page entry event before any view exists, since trackData needs only
        // BaseData.
        trackData(null, null, "enter", null);
        // Re-signing an existing card is chosen only when the host is a CardPayActivity that
        // reports resign mode; every other host gets the normal add-card presenter.
        if (getActivity() instanceof CardPayActivity && ((CardPayActivity)getActivity()).isResignCardPay()) {
            presenter = new ReSignCardFirstPresenter(this);
        } else {
            presenter = new AddCardFirstPresenter(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destory();
        }
    }

    private boolean cannotShowOrderAmount() {
        // Business type 802 shows the add-card header instead of the order amount.
        return CoreData.biz.type() == 802;
    }

    private void initHeaderView() {
        TextView tvTopGuide = (TextView) findV(R.id.tv_addcard_top_guide);
        TextView tvTopGuideTip = (TextView) findV(R.id.tv_addcard_top_guide_tip);
        TextView orderTitle = (TextView) findV(R.id.tv_paymethod_order_title);
        TextView tvOrderAmount = (TextView) findV(R.id.tv_paymethod_order_amount);
        if (cannotShowOrderAmount()) {
            tvTopGuide.setText("添加银行卡");
            tvTopGuide.setVisibility(View.VISIBLE);
            tvTopGuideTip.setVisibility(View.VISIBLE);
            orderTitle.setVisibility(View.GONE);
            tvOrderAmount.setVisibility(View.GONE);
        } else {
            orderTitle.setVisibility(View.VISIBLE);
            updateMoney(tvOrderAmount);
            tvTopGuide.setVisibility(View.GONE);
            tvTopGuideTip.setVisibility(View.GONE);
        }
    }


    public void initView() {
        rootViewObserver();
        llAddCardView = rootView.findViewById(R.id.ll_addcard_num_root);
        llOneClickAddCard = rootView.findViewById(R.id.ll_one_click_add_card);

        initHeaderView();

        tvAddCardNumGuide = (TextView) findV(R.id.tv_addcardnum_guide);
        tvAddCardNumGuide.setText(R.string.epaysdk_addcard_num_tip);
        //卡号
        cardLayout = (InputItemLayout) findV(R.id.input_card);
        // The Done IME action is set so the keyboard offers to finish input rather than move to
        // another field.
        cardLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cardLayout.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, RISK_LABEL);
        tvQueryCardNum = (TextView) findV(R.id.tv_query_card_num);
        tvQueryCardNum.setOnClickListener(this);
        //协议
        llAgreement = (LinearLayout) findV(R.id.llAgreement);
        tvAgreement = (AgreementTextView) findV(R.id.tvAgreement);
        llAgreement.setVisibility(View.GONE);

        //优惠
        vsDisCount = (ViewGroup) findV(R.id.vs_discount);

        //下一步
        btnNext = (Button) findV(R.id.btn_next);
        btnNext.setText("下一步");
        btnNext.setOnClickListener(this);
        // Binds the button that was just found to util, so the enablement that util manages
        // applies to the button on screen.
        util.setButton(btnNext);
        //卡号输入变化时查询卡bin
        addCardLayoutListener();

        // Links the card input to util; initially only the card field is registered, and
        // showPrefillMobilePhone later adds the phone field.
        cardLayout.bindButton(util);
        //提示xx卡支付
        tvSupportBankTip = (TextView) findV(R.id.tv_support_bank_tip);
        tvSupportBankWarming = (TextView) findV(R.id.tv_support_bank_infos);

        // 输入卡类型
        inputCardTypeDivider = findV(R.id.divider_input_card_type);
        inputCardTypeLayout = (InputItemLayout) findV(R.id.input_card_type);
        // 输入手机号
        inputPhoneDivider = findV(R.id.divider_input_phone);
        inputPhoneLayout = (InputItemLayout) findV(R.id.input_phone);
        inputPhoneLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches an insert at position 0 that replaces nothing, for example the first
                // digit typed into an empty phone field, so mobileInput is tracked once at the
                // start of typing instead of on every key. Typing at the very front of a non-empty
                // field also matches.
                if (start == 0 && before == 0) {
                    trackData("normalBind",
                            "mobileInput",
                            "input",
                            null);
                }
            }
        });

        queryAdvInfos();
    }

    private void addCardLayoutListener() {
        // 1. touch的时候，如果展开了原来的卡列表，就收起来
        // 2. 记录一下前后的changed的position之类的
        cardLayout.getEditText().setOnTouchListener((view, motionEvent) -> {
            // Only the finger-up event collapses an expanded one-click bank list; returning false
            // lets the EditText still handle the touch for focus and cursor placement.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (oneClickAddCardLayout != null && oneClickAddCardLayout.isExpanded()) {
                    oneClickAddCardLayout.collapseBanksList();
                }
            }
            return false;
        });

        cardLayout.setOnInputTextChangeListener((s, start, count) -> {
            if (TextUtils.isEmpty(s)) {
                cardNumInputStart = 0;
                cardNumLength = 0;
            } else {
                // Spaces are stripped because the field may format the number into groups; only
                // the digit count decides whether to query.
                String cardNumStr = s.replace(" ", "");
                // If only formatting changed (for example a space inserted after the 4th digit),
                // the digit count is unchanged and the BIN is not queried again.
                if(cardNumLength == cardNumStr.length()) {
                    // 去掉空格后长度未变，不重复查询
                    return;
                }
                cardNumInputStart = start;
                cardNumLength = cardNumStr.length();
                // && binds tighter than ||, so the condition reads len == 12 || (start == 0 && len
                // >= 12). Typing "6222 0212 3456" one digit at a time queries when the 12th digit
                // arrives, while typing a 13th digit at start 14 does not. Pasting a 16-digit
                // number into an empty field (start 0, len 16) queries at once.
                if (presenter != null && (cardNumLength == 12 || cardNumInputStart == 0 && cardNumLength >= 12)) {
                    presenter.queryCardBin(cardNumStr);
                }
            }
        });
    }

    private void queryAdvInfos() {
        // Pre-authorisation payments never request a promotion and hide the banner straight away.
        if ("preAuth".equals(BaseData.payType)) {
            setAdvViews(null, null);
            return;
        }
        JSONObject jo = new JsonBuilder().build();
        // Asks the market-position endpoint for position "0"; success shows its title and
        // description, and any unhandled failure hides the banner.
        LogicUtil.jsonPut(jo, "position", "0");
        HttpClient.startRequest("get_market_position.htm", jo, false, getActivity(), new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity activity, MarketData marketData) {
                setAdvViews(marketData.title, marketData.desc);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                setAdvViews(null, null);
            }
        }, false);
    }

    private void setAdvViews(String title, String desc) {
        RelativeLayout rl = rootView.findViewById(R.id.llAdvertisement);
        // An empty title hides the whole banner. With a title but no description, the arrow is
        // hidden and no click listener is set, so tapping does nothing.
        if (TextUtils.isEmpty(title)) {
            rl.setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.VISIBLE);
            TextView tvDesc = rl.findViewById(R.id.tvDesc);
            tvDesc.setText(title);

            View image = rl.findViewById(R.id.iv_more);
            if (TextUtils.isEmpty(desc)) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The description is shown as the message of a dialog titled "活动详情".
                        TitleMessageFragment fragment = new TitleMessageFragment.Builder().setTitle("活动详情").setMsg(desc).build();
                        LogicUtil.showFragmentInActivity(fragment, getActivity());
                    }
                });
            }
        }
    }

    private void updateMoney(TextView orderAmountTv) {
        orderAmountTv.setVisibility(View.VISIBLE);
        BigDecimal amount = BaseData.originalAmount;

        // The first two characters are "¥" and a space, which is why the next span covers indexes
        // 0 to 2 and the amount span starts at index 2. For an amount of 12.50 the text is "¥
        // 12.50", with "¥ " at 22dp and "12.50" at 40dp (the true flag means dip units).
        SpannableString ss = new SpannableString("¥ " + amount);
        // 设置¥字号
        ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置金额字号
        ss.setSpan(new AbsoluteSizeSpan(40, true), 2, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        orderAmountTv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        orderAmountTv.setText(ss);

    }

    public void showFirstBindDesc(String desc) {
        TextView discountTipTv = (TextView) findV(R.id.tv_discount_tip);
        discountTipTv.setVisibility(View.VISIBLE);
        discountTipTv.setText(desc);
    }

    public void showDiscountChangeDialog() {
        TwoButtonMessageFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

            @Override
            public String getMsg() {
                // Only the right button has an action (continue via presenter.gotoNextStep); the
                // left cancel button just dismisses the dialog.
                return getString(R.string.epaysdk_pay_discount_changed_tip);
            }

            @Override
            public void rightClick() {
                if (presenter != null) {
                    presenter.gotoNextStep();
                }
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_cancel);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_pay_continue_pay);
            }
        });

        twoButtonMessageFragment.show(getFragmentManager(), "discountChange");
    }

    public void showDiscount(GetDeductionByBankMsg bankMsg) {
        // A null result hides the discount area; otherwise the presenter fills vsDisCount itself.
        if (bankMsg == null) {
            vsDisCount.setVisibility(View.GONE);
        } else {
            if (presenter != null) {
                presenter.showDiscount(vsDisCount, bankMsg);
            }
        }
    }

    public void setBankCardNumber(String number) {
        if (cardLayout != null) {
            cardLayout.getEditText().setText(number);
        }
        if (presenter != null) {
            // The BIN is queried directly for the supplied number, whatever its length, instead of
            // waiting for the 12-digit rule in the input listener.
            presenter.queryCardBin(number);
        }
    }

    public void showSoftInput() {
        if (cardLayout != null) {
            LogicUtil.showSoftInput(cardLayout.getEditText());
        }
    }

    private void rootViewObserver() {
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        // Global layout fires on every layout pass, so the body only acts when the visible frame
        // height really changes, for example when the soft keyboard opens or closes (1920 to 1100
        // and back). Each such change, if the card field has content, sends one cardNoInput event.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself once the activity is gone or finishing, so it stops
                // firing for a finished screen.
                if (getActivity() == null || getActivity().isFinishing()){
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                // A hidden fragment returns without updating contentHeight, so a height change
                // that happens while hidden is still detected after the fragment becomes visible.
                if (!isVisible()){
                    return;
                }
                try {
                    View decorView = getActivity().getWindow().getDecorView();
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    int realHeight = rect.bottom - rect.top;
                    if (realHeight == contentHeight) {
                        return;
                    }
                    contentHeight = realHeight;
                    if (cardLayout != null && !TextUtils.isEmpty(cardLayout.getContent())) {
                        Map<String, String> trackParams = new HashMap<>();
                        String cardNo = cardLayout.getContent();
                        int inputCount = cardNo.length();
                        trackParams.put("cardNum", String.valueOf(inputCount));
                        // Tracks the content length plus at most its first 6 characters (the
                        // BIN). For example, a 19-character entry sends cardNum "19" and the first
                        // 6 characters as cardPrefix.
                        trackParams.put("cardPrefix", inputCount > 6 ? cardNo.substring(0, 6) : cardNo);
                        trackData("normalBind",
                                "cardNoInput",
                                "input",
                                trackParams);
                    }
                } catch (Exception e){
                    // Any failure while measuring or tracking is reported under code EP0412 and
                    // never reaches the layout pass.
                    ExceptionUtil.handleException(e, "EP0412");
                }
            }
        });
    }

    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    public void show(ArrayList<SupportCardTypeObj> frontCardList, final String parentResp) {

        // The clickable span opens the full supported-bank list, built from parentResp, but only
        // when the host is a FragmentLayoutActivity; in other hosts the click does nothing.
        UiUtil.makeSupportBanksShortDisplay(frontCardList, tvSupportBankWarming, tvSupportBankTip,
                new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_text_link)) {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof FragmentLayoutActivity) {
                            FragmentLayoutActivity layoutActivity = (FragmentLayoutActivity) activity;
                            ChooseCardBankFragment chooseCardBankFragment = ChooseCardBankFragment.getInstance_ShowMode(parentResp);
                            layoutActivity.setContentFragment(chooseCardBankFragment);
                        }
                    }
                });
    }

    public void updateAgreementAndButton(BankPayGateInfo payGateInfo) {
        // A null gate info leaves the agreement area and button text as they are.
        if (payGateInfo == null) {
            return;
        }
        // When an auth code can be sent, the signing agreements are shown and the button text says
        // the user agrees and continues; otherwise the agreements are hidden and the text goes
        // back to "下一步".
        if (presenter != null && presenter.canSendAuthCode()) {
            llAgreement.setVisibility(View.VISIBLE);
            tvAgreement.setAgreementList(payGateInfo.signAgreementInfos);
            btnNext.setText("同意协议并继续");
        } else {
            llAgreement.setVisibility(View.GONE);
            btnNext.setText("下一步");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // The keyboard is hidden first so any toast or next screen is not covered by it.
            LogicUtil.hideSoftInput(getActivity());
            if (TextUtils.isEmpty(cardInfo)) {
                ToastUtil.show(getActivity(), "请选择银行卡类型");
                return;
            }
            if (presenter != null) {
                // The button is disabled before submitting so repeated taps don't send the card
                // number again; setButtonEnable is how it gets turned back on.
                btnNext.setEnabled(false);
                presenter.nextClick(cardLayout.getContent());
            } else {
                // A missing presenter is reported under code EP1922_P and the user sees a generic
                // error toast.
                ExceptionUtil.uploadSentry("EP1922_P");
                ToastUtil.show(getActivity(), "出错了");
            }

        } else if (v.getId() == R.id.tv_query_card_num) {
            // The card-number help page opens only when a guide URL is configured, but the click
            // is tracked either way.
            if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                WebViewDialogActivity.startActivity(getActivity(), BaseData.queryCardGuideUrl);
            }
            trackData("normalBind", "cardNoSelect", "click", null);
        }
    }

    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    public void showCardInfo(String result) {
        // Storing result here unlocks the Next button check; an empty result shows the placeholder
        // "选择银行和卡类型" and leaves cardInfo empty, so Next still asks for a card type.
        cardInfo = result;
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeLayout.setContent(TextUtils.isEmpty(result) ? "选择银行和卡类型" : result);
        // Tapping the card-type row asks the presenter to change the card.
        inputCardTypeLayout.setListener(v -> {
            if (presenter != null) {
                presenter.changeCard();
            } else {
                ToastUtil.show(getActivity(), "出错了");
            }
        });

        // Once a card type is shown, the first-bind discount tip and both supported-bank tips are
        // hidden.
        findV(R.id.tv_discount_tip).setVisibility(View.GONE);
        tvSupportBankTip.setVisibility(View.GONE);
        tvSupportBankWarming.setVisibility(View.GONE);
    }

    public void showPrefillMobilePhone(String mobile) {
        // 已经预填了，就不用管了
        if (!TextUtils.isEmpty(mobile) && TextUtils.equals(mobile, inputPhoneLayout.getContent())) {
            return;
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(mobile);

        // 重新设置需要校验的输入框：卡号和手机号
        util.clearEditTexts();
        util.addEditText(cardLayout.getEditText());
        util.addEditText(inputPhoneLayout.getEditText());
    }

    public void showOnceAddCardLayout(ArrayList<SupportAddBank> supportAddBankList) {
        // A null list leaves the screen unchanged. Each non-null call adds a new one-click layout
        // to the container, and the guide text switches to the one-key wording.
        if (supportAddBankList != null) {
            oneClickAddCardLayout = new PayOneClickAddCardLayout(getContext());
            oneClickAddCardLayout.update(supportAddBankList);
            llOneClickAddCard.addView(oneClickAddCardLayout, oneClickAddCardLayout.getAddCardLayoutParams());
            tvAddCardNumGuide.setText(R.string.epaysdk_onekey_addcard_num_tip);
        }
    }

    public void showAddCardView() {
        llAddCardView.setVisibility(View.VISIBLE);
    }

    /**
     * 弹出缺少限额提示框
     */
    public void showPromptLimitDialog(String prompt) {
        // Creating the dialog only when needed keeps one instance per fragment, so the prompt text
        // is fixed by the first call. A later call with a different prompt shows the same dialog
        // with the earlier text.
        initTitleMessageFragmentIfNeeded(prompt);
        titleMessageFragment.show(getActivity().getSupportFragmentManager(), titleMessageFragmentTag);
    }

    private void initTitleMessageFragmentIfNeeded(String prompt) {
        if (titleMessageFragment != null) {
            return;
        }
        // A dialog already in the activity's fragment manager under the tag is reused before a new
        // one is built.
        titleMessageFragment = (TitleMessageFragment) getActivity().getSupportFragmentManager().findFragmentByTag(titleMessageFragmentTag);

        if (titleMessageFragment == null) {
            titleMessageFragment = new TitleMessageFragment.Builder().setMsg(prompt).setLinkfyAll(true).setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                @Override
                public void doneClick() {
                    // Closing the prompt ends the card payment with a user-abort code, but only
                    // when the host is a CardPayActivity.
                    if (getActivity() instanceof CardPayActivity) {
                        getActivity().finish();
                        ((CardPayActivity) getActivity()).exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
                    }
                }
            }).build();
        }

    }

    public void setReSignCard(String cardNo, boolean isCompleteCard) {
        if (cardLayout != null) {
            // A complete card shows as a masked number ending in the given digits, for example
            // "**** **** **** 1234" for "1234", with editing disabled and the tips icon hidden.
            // Otherwise the digits only go into the hint, asking the user to enter the card ending
            // in them.
            if (isCompleteCard) {
                cardLayout.setContent("**** **** **** " + cardNo);
                cardLayout.disEnabledEditText();
                cardLayout.findViewById(R.id.ivTips).setVisibility(View.GONE);
            } else {
                cardLayout.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, cardNo));
            }
        }
    }

    public void setHint(String msg) {
        cardLayout.setHint(msg);
    }

    public void trackData(String pageName, String element, String eType, Map<String, String> others) {
        // A null map is replaced by a new one; a caller's map is modified in place, since bizNo
        // and isRealName are added to it.
        if (others == null) others = new HashMap<>();
        others.put("bizNo", BaseData.getBus().orderId);
        others.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Every event from this screen is sent under the fixed "cardBind" category and "addCard"
        // page group, with the caller's page name, element and event type.
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", pageName, element, eType, others);
    }
}
