/*
 * Shows the add-card form where the user picks a card type for a bank and, if not yet identified,
 * enters a name and ID number before going on. The fragment owns the views and their wiring, while
 * CardBankDetailPresenter, created in onCreate through the overridable initPresenter, supplies
 * verification state, agreements, the help address and the next step. onCreateView binds the views
 * and then calls presenter.initArguments, so the presenter must exist before the view is built.
 * The next button either sends the entered identity to check_identity_info.htm and, on success,
 * hands it to the presenter, or calls presenter.doneClick directly. Each user step is reported
 * through trackData, which adds the presenter's card fields when a card is set.
 */
package com.netease.epay.sdk.base_card.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.view.BankCardChooseLayout;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑卡信息输入页（手动输银行卡）
 */
public class CardBankDetailFragment extends FullSdkFragment implements View.OnClickListener {


    /**
     * Protected so a subclass overriding initPresenter can assign its own presenter; it stays null
     * until onCreate runs.
     */
    protected CardBankDetailPresenter presenter;


    private BankCardChooseLayout cardChooseLayout;
    private LinearLayout llRealname;
    private InputItemLayout inputName;
    private InputItemLayout inputIdCard;
    private AgreementTextView tvAgreement;
    private ActivityTitleBar titleBar;
    private Button btnNext;

    /**
     * Built while btnNext is still null; initView later binds the inflated button with setButton,
     * and initRealNameLayout registers the name and ID fields with it.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);

    /**
     * Factory that stores bankJson in the arguments under the addcard_support_banks key.
     */
    public static FullSdkFragment getInstance(String bankJson) {
        return setArguments(new CardBankDetailFragment(), bankJson);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.epaysdk_addcard_detail, null);
        initView(mainView);
        // Called after initView, so every view field is bound before the presenter works with the
        // arguments.
        presenter.initArguments();

        return mainView;
    }


    /**
     * 将支持银行的 json 放入 fragment 参数
     */
    public static FullSdkFragment setArguments(FullSdkFragment fragment, String bankJson) {
        // A null fragment gives back null rather than a fragment without arguments.
        if (fragment == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("addcard_support_banks", bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The enter event is tracked before initPresenter runs, so presenter is still null here
        // and trackData adds no bank fields to it.
        trackData(null, null, "enter");
        // 子类可重写 initPresenter 替换 presenter
        initPresenter();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the bank's app: the presenter queries the signing result.
        presenter.hostResume();
    }

    protected void initPresenter() {
        presenter = new CardBankDetailPresenter(this);
    }

    public void initView(View mainView) {

        initAgreementView(mainView);
        titleBar = mainView.findViewById(R.id.atb);
        titleBar.setTitle("添加银行卡");
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackData("topNavigationBar", "helpIcon", "click");
                // The help page opens only when the presenter returns a non-empty address;
                // otherwise the tap is tracked and nothing else happens.
                String helpAddress = presenter.getHelpAddress();
                if (!TextUtils.isEmpty(helpAddress)) {
                    WebViewActivity.launch(getContext(), helpAddress);
                }

            }
        });
        cardChooseLayout = mainView.findViewById(R.id.bankCardChooseLayout);
        cardChooseLayout.setOnItemSelectedListener(new BankCardChooseLayout.OnCardSelectListener() {
            @Override
            public void onSelect(SupportBankCard selectedCard) {
                // The presenter is updated before the agreement list is refreshed, because
                // updateAgreementInfos asks it for the agreements of the current card.
                presenter.setSelectedCard(selectedCard);
                updateAgreementInfos();
                trackData("cardTypeSelect", "cardType", "click");
            }
        });

        initRealNameLayout(mainView);

        btnNext = mainView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // Rebinds the util created at field initialisation to the button that has just been
        // inflated.
        util.setButton(btnNext);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            checkRealNameStatus();
        }
    }

    /**
     * 设置协议文案
     */
    private void initAgreementView(View mainView) {
        tvAgreement = mainView.findViewById(R.id.tvAgreement);
        CharSequence content = tvAgreement.getText();
        if (!TextUtils.isEmpty(content)) {
            String agreementText = content.toString();
            // The text resource must contain this marker, since indexOf would otherwise give -1 as
            // the span start; the clickable span then runs from the marker to the end of the text.
            int startIndex = agreementText.indexOf("《服务协议》");
            SpannableString span = new SpannableString(agreementText);
            span.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View view) {
                    // A click on the span is handed to the AgreementTextView's own click handling;
                    // the view listener is cleared below so only the span triggers it.
                    tvAgreement.onClick(view);
                }
            }, startIndex, agreementText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            startIndex = agreementText.indexOf("本人姓名、证件类型和证件号码");
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.epaysdk_v2_high_primary)), startIndex, startIndex + "本人姓名、证件类型和证件号码".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvAgreement.setText(span);
            // LinkMovementMethod lets the clickable span receive touches, and the transparent
            // highlight hides the pressed-link background.
            tvAgreement.setOnClickListener(null);
            tvAgreement.setHighlightColor(Color.TRANSPARENT);
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 初始化实名状态视图
     */
    private void initRealNameLayout(View mainView) {
        llRealname = mainView.findViewById(R.id.ll_realname);
        inputName = mainView.findViewById(R.id.input_name);
        inputIdCard = mainView.findViewById(R.id.input_idcard);

        // The name and ID section is shown and tied to the button util only when the presenter
        // reports the user as not identified; identified users never see it.
        if (!presenter.isIdentified()) {
            llRealname.setVisibility(View.VISIBLE);
            util.clearEditTexts();
            util.addEditText(inputName.getEditText());
            inputName.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An insertion at position 0 that replaces nothing, such as the first
                    // character typed into an empty field, triggers the name-input event.
                    if (start == 0 && before == 0) {
                        trackData("twoElementsVerify",
                                "nameInput",
                                "input");
                    }
                }
            });
            util.addEditText(inputIdCard.getEditText());
            inputIdCard.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Fires whenever the ID text becomes exactly one character long, for example
                    // after the first digit or after deleting back to one character.
                    if (s != null && s.length() == 1) {
                        trackData("twoElementsVerify",
                                "identityNoInput",
                                "input");
                    }
                }
            });


        } else {
            llRealname.setVisibility(View.GONE);
        }


    }

    /**
     * 根据实名状态决定下一步执行流程
     */
    protected void checkRealNameStatus() {
        //未实名状态，校验输入并请求实名接口
        if (!presenter.isIdentified())
            checkRealNameInfo();
            //已实名情况直接进入下一步
        else {
            handleDoneClick();
        }
    }

    /**
     * 校检本地输入姓名与身份证号
     */
    protected void checkRealNameInfo() {
        //校验姓名
        String name = inputName.getContent();
        // Only emptiness is checked locally before the identity request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getActivity(), "请填写本人姓名");
            return;
        }
        //校验身份证号
        String idCard = inputIdCard.getContent();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show(getActivity(), "请输入身份证号");
            return;
        }
        requestCheckIdentityInfo(name, idCard);
    }

    private void handleDoneClick() {
        // When no presenter exists, EP1505 is reported and a generic error toast is shown instead
        // of going on.
        if (presenter != null) {
            trackData("cardTypeSelect",
                    "nextButton",
                    "click");
            presenter.doneClick();
        } else {
            ExceptionUtil.uploadSentry("EP1505");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    protected void back(View v) {
        super.back(v);
        trackData("topNavigationBar", "back", "click");
    }

    @Override
    public boolean backKeyAction() {
        // The back key first closes an open agreement action sheet and consumes the event;
        // otherwise the default back handling runs.
        if (tvAgreement != null) {
            if (tvAgreement.isActionSheetShow()) {
                tvAgreement.disMissSheet();
                return true;
            } else {
                return super.backKeyAction();
            }
        } else {
            return super.backKeyAction();
        }
    }

    public void setRightShow(boolean isShow) {
        titleBar.setRightShow(isShow);
    }

    /**
     * 更新银行信息
     */
    public void updateCardChooseLayout(SupportAddBank data) {
        if (data == null) {
            return;
        }
        cardChooseLayout.update(data);
        // The button is enabled here only when a card is already selected and the presenter
        // reports the user as identified, so no identity input is needed.
        if (getSelectedCard() != null && presenter.isIdentified()) {
            setButtonEnable(true);
        }
    }

    public SupportBankCard getSelectedCard() {
        return cardChooseLayout.getSelectedCard();
    }

    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    public void updateAgreementInfos() {
        tvAgreement.setAgreementList(presenter.getCurrentSignAgreementInfos());
    }


    protected void requestCheckIdentityInfo(String name, String certNo) {

        // The request is sent even when name or certNo is empty, and the body then holds only what
        // JsonBuilder builds; checkRealNameInfo normally rules that case out.
        JSONObject jo = new JsonBuilder().build();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(certNo)) {
            //姓名与证件号经 AES 加密后再 Base64 编码
            String secret = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            //name
            String newName = SdkBase64.encode(AES.encode(name, secret));
            //cert_no
            String newCertNo = SdkBase64.encode(AES.encode(certNo, secret));

            //组装请求参数
            LogicUtil.jsonPut(jo, "trueName", newName);
            LogicUtil.jsonPut(jo, "certNo", newCertNo);
        }

        HttpClient.startRequest("check_identity_info.htm", jo, false, getActivity(), new NetCallback<Object>() {

            @Override
            public void success(FragmentActivity activity, Object userBean) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "SUCCESS");
                // clientRequestId comes from the callback and links the tracking event to this
                // request.
                attrs.put("frid", clientRequestId);
                trackData("cardTypeSelect",
                        "nextButton",
                        "callResult",
                        attrs);
                if (presenter != null) {
                    // The unencrypted values go to the presenter in the order certNo, name before
                    // the flow continues through handleDoneClick.
                    presenter.initRealNameInfo(certNo, name);
                }
                handleDoneClick();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "FAILED");
                attrs.put("errorSource", "after");
                attrs.put("errorCode", response.retcode);
                attrs.put("errorMsg", response.retdesc);
                attrs.put("frid", clientRequestId);
                trackData("cardTypeSelect",
                        "nextButton",
                        "callResult",
                        attrs);

                // Only records the failure; returning the super result keeps the default failure
                // handling.
                return super.parseFailureBySelf(response);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // For retcode 069124 the default handling runs first and then the dealError hook,
                // which does nothing here unless a subclass overrides it.
                if ("069124".equals(response.retcode)) {
                    dealError(response);
                }
            }

        });

    }

    protected void dealError(NewBaseResponse response) {

    }

    /**
     * 数据埋点
     */
    public void trackData(String pageName, String elementName, String action) {
        trackData(pageName, elementName, action, null);
    }

    public void trackData(String pageName, String elementName, String action, Map<String, String> attrs) {
        // A map passed in by the caller is filled in place, so the attributes added here are also
        // visible to the caller.
        Map<String, String> attrsNew = (attrs != null) ? attrs : (new HashMap<>());
        // Bank fields are added only once the presenter holds a card, so the enter event from
        // onCreate never carries them.
        if (presenter != null && presenter.card != null) {
            attrsNew.put("bankId", presenter.card.bankId);
            attrsNew.put("bankName", presenter.card.bankName);
            attrsNew.put("cardType", presenter.card.cardType);
        }
        attrsNew.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Subclass hook for adding attributes before the event is sent.
        appendAttrs(attrsNew);
        EpayDaTrackUtil.trackEvent("cardBind",
                "noCardInputAddCard",
                pageName,
                elementName,
                action, attrsNew);
    }

    protected void appendAttrs(Map<String, String> attrsNew) {

    }


}
