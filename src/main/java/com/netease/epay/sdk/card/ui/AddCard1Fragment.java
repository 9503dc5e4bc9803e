/*
 * First page of the add-card flow, where the user enters a card number, a bank and card type, and
 * a phone. onCreate reads an AddCardConfig from the hosting activity and picks a presenter by
 * config.type. Without a config it creates no presenter and reports an error event to the card
 * controller instead. The public initView binds views and listeners, and the presenter drives the
 * page through public methods such as showCardInfo, showPrefillMobilePhone and setReSignCard. In
 * the other direction, the fragment forwards card input, Next clicks and card-type taps back to
 * the presenter. Every tracked event passes through trackData, which adds shared fields.
 */
package com.netease.epay.sdk.card.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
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
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.ReSignCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardFirstPresenter;
import com.netease.epay.sdk.card.view.OnlyOneClickAddCardLayout;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCard1Fragment extends FullSdkFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; rootViewObserver and initView look views up under it.
     */
    private View rootView;
    /**
     * Null whenever no config was found, so every call to it is guarded.
     */
    private IAddCardFirstPresenter presenter;
    private Button btnNext;
    /**
     * Built while btnNext is still null; initView attaches the real button later through
     * setButton.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);
    //一键绑卡
    private OneClickAddCardLayout oneClickAddCardLayout;

    private LinearLayout llAddCardView, llOneClickAddCard;
    private LinearLayout llAgreement;
    private AgreementTextView tvAgreement;
    private TextView tvAddCardNumGuide, tvQueryCardNum, tvNoCard;

    private View inputCardTypeDivider;
    private InputItemLayout cardLayout;
    private InputItemLayout inputCardTypeLayout;
    TextView tvUpgradeTip;

    /**
     * Set only by showCardInfo; onClick refuses Next while it is empty.
     */
    private String cardInfo;
    private View inputPhoneDivider;
    private InputItemLayout inputPhoneLayout;

    private AddCardConfig config = null;

    /**
     * Start offset of the last change that altered the digit count, reset to 0 when the field is
     * emptied.
     */
    private int cardNumInputStart = 0;
    /**
     * Digit count of the card number without spaces as last seen by the watcher; it is compared
     * against to ignore changes that keep the same length.
     */
    private int cardNumLength = 0;
    TextView tvSupportBankTip, tvSupportBankWarming;

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.epaysdk_actv_addcard_num, null);
        return rootView;
    }

    @Override
    protected void back(View v) {
        super.back(v);
        trackData("topNavigationBar", "back", "click", null);
    }

    /**
     * Last visible window height seen by the layout listener; starting at 0 makes the first
     * measured layout count as a change.
     */
    private int contentHeight = 0;

    /**
     * Watches global layouts and sends a card-input tracking event each time the visible window
     * height changes (as when the soft keyboard opens or closes) while the card field holds text.
     */
    private void rootViewObserver() {
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // The listener removes itself once the activity is gone, so it does not
                    // outlive the page.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                // While hidden, contentHeight is left untouched, so the next visible layout is
                // compared with the last height seen while visible.
                if (!isVisible()) {
                    return;
                }
                try {
                    View content = getActivity().getWindow().getDecorView();
                    Rect rect = new Rect();
                    content.getWindowVisibleDisplayFrame(rect);
                    int currentContentHeight = rect.bottom - rect.top;
                    // An unchanged height sends nothing, so repeated layout passes do not repeat
                    // the event.
                    if (currentContentHeight == contentHeight) {
                        return;
                    }
                    contentHeight = currentContentHeight;

                    if (cardLayout != null && !TextUtils.isEmpty(cardLayout.getContent())) {
                        Map<String, String> ext = new HashMap<>();
                        String cardNo = cardLayout.getContent();
                        ext.put("cardNum", String.valueOf(cardNo.length()));
                        // Sends only the length and at most the first 6 digits (the bank's BIN),
                        // e.g. a 19-digit number gives cardNum "19" and its first 6 digits as
                        // cardPrefix.
                        ext.put("cardPrefix", cardNo.length() > 6 ? cardNo.substring(0, 6) : cardNo);
                        trackData("normalBind", "cardNoInput", "input", ext);
                    }
                } catch (Exception e) {
                    // Errors are reported with a code instead of escaping the layout callback.
                    ExceptionUtil.handleException(e, "EP0411");
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Config is found only when the activity implements ICardConfigMade; otherwise it stays
        // null.
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        // Config is already read here, so a re-sign page (type 8) gets bizNo on its enter event
        // too.
        trackData(null, null, "enter", null);
        if (config != null) {
            //判断是否是升级三要素
            switch (config.type) {
                // Type 4 gets the identity-upgrade presenter and type 8 the re-sign presenter;
                // every other type gets the default presenter.
                case 4:
                    presenter = new UpgradeIdentityAddCardFirstPresenter(this);
                    break;
                case 8:
                    presenter = new ReSignCardFirstPresenter(this);
                    break;
                default:
                    presenter = new AddCardFirstPresenter(this);
            }
        } else {
            // No presenter is created here, and initView also returns early, so the page stays
            // unbound while FC0503 is reported.
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }

    /**
     * 设置银行卡号
     */
    public void setBankCardNumber(String result) {
        // Queries the bin directly with the given number, regardless of the 12-digit rule the text
        // watcher applies to typed input.
        if (cardLayout != null) {
            cardLayout.getEditText().setText(result);
        }
        if (presenter != null) {
            presenter.queryCardBin(result);
        }
    }

    public void showSoftInput() {
        if (cardLayout != null) {
            LogicUtil.showSoftInput(cardLayout.getEditText());
        }
    }

    public void setButtonEnable(boolean buttonEnable) {
        btnNext.setEnabled(buttonEnable);
    }

    public void setHint(String hint) {
        cardLayout.setHint(hint);
    }

    /**
     * Contract the fragment calls on its presenter; destory is called from onDestroy.
     */
    public interface IAddCardFirstPresenter {

        void initView(boolean needName);

        void queryCardBin(String cardNum);

        void nextClick(String cardNo);

        void changeCard();

        boolean canSendAuthCode();

        void destory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView(config == null || config.isShowNameFirstPage);
        }
    }

    public String getMobilePhone() {
        return inputPhoneLayout.getContent();
    }

    /**
     * A complete card shows as "**** **** **** 1234" for tail "1234", with the field disabled and
     * its tip icon hidden, which is the content the re-sign presenter later checks against the
     * tail.
     */
    public void setReSignCard(String cardNoTail,boolean isComplete) {
        if (cardLayout != null) {
            if (isComplete) {
                cardLayout.setContent("**** **** **** " + cardNoTail);
                cardLayout.disEnabledEditText();
                cardLayout.findViewById(R.id.ivTips).setVisibility(View.GONE);
            } else {
                cardLayout.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, cardNoTail));
            }
        }
    }


    /**
     * A null list adds no layout and leaves oneClickAddCardLayout null, which the card-field touch
     * listener checks.
     */
    public void showOnceAddCardLayout(ArrayList<SupportAddBank> bankList) {
        if (bankList != null) {
            oneClickAddCardLayout = new OnlyOneClickAddCardLayout(getContext());

            oneClickAddCardLayout.update(bankList);
            llOneClickAddCard.addView(oneClickAddCardLayout, oneClickAddCardLayout.getAddCardLayoutParams());
            tvAddCardNumGuide.setText(R.string.epaysdk_onekey_addcard_num_tip);
        }
    }

    public void updateAgreementAndButton(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) {
            return;
        }
        // The agreement row and its button text appear only when the presenter says an auth code
        // can be sent; otherwise both go back to the plain state.
        if (presenter != null && presenter.canSendAuthCode()) {
            llAgreement.setVisibility(View.VISIBLE);
            tvAgreement.setAgreementList(bankPayGateInfo.signAgreementInfos);
            btnNext.setText("同意协议并继续");
        } else {
            llAgreement.setVisibility(View.GONE);
            btnNext.setText("下一步");
        }
    }

    //银行卡号Layout 监听
    private void addCardLayoutListener() {
        cardLayout.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping the card field collapses an open bank list; returning false lets the
                    // field still handle the touch.
                    if (oneClickAddCardLayout != null && oneClickAddCardLayout.isExpanded()) {
                        oneClickAddCardLayout.collapseBanksList();
                    }
                }
                return false;
            }
        });

        cardLayout.setOnInputTextChangeListener((content, start, count) -> {
            if (TextUtils.isEmpty(content)) {
                cardNumInputStart = 0;
                cardNumLength = 0;
                return;
            }
            // Spaces from formatting are dropped, so a change that only moves spaces leaves the
            // digit count equal and is ignored.
            String curinputNum = content.replace(" ", "");
            if (cardNumLength == curinputNum.length()) {
                return;//若输入长度没变，则不考虑
            }
            cardNumInputStart = start;//标记此次输入影响到的范围
            cardNumLength = curinputNum.length();
            //输入满12位，或从头输入且不少于12位时查询卡bin
            if (presenter != null && (cardNumLength == 12 || (cardNumInputStart == 0 && cardNumLength >= 12))) {
                presenter.queryCardBin(curinputNum);
            }
        });
    }

    public void initView() {
        // Returning here leaves every view field null, so later UI calls need a config to have
        // been present.
        if (config == null) {
            return;
        }
        rootViewObserver();

        llAddCardView = rootView.findViewById(R.id.ll_addcard_num_root);
        llOneClickAddCard = rootView.findViewById(R.id.ll_one_click_add_card);
        TextView tvTopGuide = (TextView) findV(R.id.tv_addcard_top_guide);
        tvTopGuide.setText(config.titleFirstPage);
        tvAddCardNumGuide = (TextView) findV(R.id.tv_addcardnum_guide);
        tvAddCardNumGuide.setText(config.tipsFirstPage);

        tvQueryCardNum = (TextView) findV(R.id.tv_query_card_num);
        tvQueryCardNum.setOnClickListener(this);

        llAgreement = (LinearLayout) findV(R.id.llAgreement);
        tvAgreement = (AgreementTextView) findV(R.id.tvAgreement);
        llAgreement.setVisibility(View.GONE);

        btnNext = (Button) findV(R.id.btn_next);
        btnNext.setText("下一步");
        btnNext.setOnClickListener(this);
        // Hands the now-found button to util, which was created before the button existed.
        util.setButton(btnNext);
        cardLayout = (InputItemLayout) findV(R.id.input_card);
        addCardLayoutListener();
        // Config types 5, 6 and 7 turn the card field's tip off.
        if (config.type == 6
                || config.type == 7
                || config.type == 5) {
            cardLayout.setTip(false);
        }
        cardLayout.bindButton(util);
        tvUpgradeTip = (TextView) findV(R.id.tvUpgradeTip);

        tvSupportBankTip = (TextView) findV(R.id.tv_support_bank_tip);
        tvSupportBankWarming = (TextView) findV(R.id.tv_support_bank_infos);
        inputCardTypeDivider = findV(R.id.divider_input_card_type);
        inputCardTypeLayout = (InputItemLayout) findV(R.id.input_card_type);

        inputPhoneDivider = findV(R.id.divider_input_phone);

        inputPhoneLayout = (InputItemLayout) findV(R.id.input_phone);
        inputPhoneLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when text is inserted at position 0 without replacing anything, as with
                // the first digit typed into an empty phone field.
                if (start == 0 && before == 0) {
                    trackData("normalBind", "mobileInput", "input", null);
                }
            }
        });

        initNoCardView();
    }

    private void initNoCardView() {
        tvNoCard = (TextView) findV(R.id.tv_no_card);
        // Only type 13 shows the no-card link; its click exits the flow with FC0000.
        if (config != null && config.type == 13) {
            tvNoCard.setVisibility(View.VISIBLE);
            tvNoCard.setOnClickListener(this);
        } else {
            tvNoCard.setVisibility(View.GONE);
        }
    }

    public void showPrefillMobilePhone(String phone) {
        // Redisplaying the phone already shown does nothing; an empty phone always goes through
        // and clears the field.
        if (!TextUtils.isEmpty(phone)) {
            if (TextUtils.equals(phone, inputPhoneLayout.getContent())) {
                return;
            }
        }
        inputPhoneDivider.setVisibility(View.VISIBLE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        inputPhoneLayout.setContent(phone);
        // Rebuilds util's list so it holds exactly the card and phone fields, without duplicates
        // from repeated calls.
        util.clearEditTexts();
        util.addEditText(cardLayout.getEditText());
        util.addEditText(inputPhoneLayout.getEditText());
    }

    public void showFirstBindDesc(String desc) {
        TextView tvDesc = (TextView) findV(R.id.tv_discount_tip);
        tvDesc.setVisibility(View.VISIBLE);
        tvDesc.setText(desc);
    }

    public void showAddCardView() {
        llAddCardView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destory();
        }
    }

    /**
     * The stored info gates Next in onClick; an empty value shows the placeholder text, and
     * tapping the row asks the presenter to change the card.
     */
    public void showCardInfo(String info) {
        this.cardInfo = info;
        inputCardTypeDivider.setVisibility(View.VISIBLE);
        inputCardTypeLayout.setVisibility(View.VISIBLE);
        inputCardTypeLayout.setContent(TextUtils.isEmpty(cardInfo) ? "选择银行和卡类型" : cardInfo);
        inputCardTypeLayout.setListener(view -> {
            if (presenter != null) {
                presenter.changeCard();
            } else {
                ToastUtil.show(getActivity(), "出错了");
            }
        });

        //隐藏支持的银行
        tvSupportBankTip.setVisibility(View.GONE);
        tvSupportBankWarming.setVisibility(View.GONE);
    }

    public void setUpgradeTip(String tip, String highLightWord) {
        if (!TextUtils.isEmpty(tip)) {
            tvUpgradeTip.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(highLightWord) && tip.contains(highLightWord)) {
                // Only the first occurrence is highlighted: for tip "verify now to upgrade" and
                // word "now", posStart is 7 and posEnd is 10.
                int posStart = tip.indexOf(highLightWord);
                int posEnd = posStart + highLightWord.length();
                SpannableString spannable = new SpannableString(tip);
                spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.epaysdk_upgrade_highlight), posStart, posEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvUpgradeTip.setText(spannable);
            } else {
                tvUpgradeTip.setText(tip);
            }
        } else {
            tvUpgradeTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            LogicUtil.hideSoftInput(getActivity());
            // Without a chosen bank and card type, Next only shows a toast.
            if (TextUtils.isEmpty(cardInfo)) {
                ToastUtil.show(getActivity(), "请选择银行卡类型");
                return;
            }
            if (presenter != null) {
                // The presenter must turn the button back on when it stops the flow, as the
                // re-sign presenter does on a tail mismatch.
                btnNext.setEnabled(false);//防止按钮被多次点击
                presenter.nextClick(cardLayout.getContent());
            } else {
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0403");
            }
        } else if (v.getId() == R.id.tv_query_card_num) {
            // The guide opens only when its URL is set, but the click is tracked either way.
            if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                WebViewDialogActivity.startActivity(getActivity(), BaseData.queryCardGuideUrl);
            }
            trackData("normalBind", "cardNoSelect", "click", null);
        } else if (v.getId() == R.id.tv_no_card) {
            //手动退出当前业务
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
            }
        }
    }

    public void show(ArrayList<SupportCardTypeObj> supportCardTypeObjs, final String respStr) {
        // The clickable part opens the bank list built from respStr, but only when the host is a
        // FragmentLayoutActivity.
        UiUtil.makeSupportBanksShortDisplay(supportCardTypeObjs, tvSupportBankWarming, tvSupportBankTip, new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_text_link)) {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentLayoutActivity) {
                    ChooseCardBankFragment acceptCardBankListFragment = ChooseCardBankFragment.getInstance_ShowMode(respStr);
                    ((FragmentLayoutActivity) getActivity()).setContentFragment(acceptCardBankListFragment);
                }
            }
        });
    }

    //埋点
    public void trackData(String area, String element, String action, Map<String, String> ext) {
        // A caller's ext map is reused rather than copied, so the fields added below also land in
        // that map.
        Map<String, String> data = ext == null ? new HashMap<String, String>() : ext;
        // Re-sign pages (type 8) tag events with the card's quick-pay id as bizNo when the
        // controller has a card.
        if (config != null && config.type == 8) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null && controller.reSignCard != null) {
                data.put("bizNo", controller.reSignCard.getBankQuickPayId());
            }
        }
        // isRealName and the app business type are added to every event before it is sent under
        // "cardBind"/"addCard".
        data.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(data);
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", area, element, action, data);
    }
}
