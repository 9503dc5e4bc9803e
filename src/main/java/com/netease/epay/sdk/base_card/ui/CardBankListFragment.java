/*
 * Lists the banks that can be used for adding a card, parsed from a JSON string in the fragment
 * arguments, and opens the detail page for the bank the user taps. onCreate parses the JSON,
 * falling back to the bundle saved in onSaveInstanceState when there are no arguments, and sets
 * dataLost when the string is empty, which makes onCreateView go straight back. After layout, the
 * measured list height decides whether a fixed bottom logo is shown or a logo row is added as the
 * list footer. Page entry, taps and back navigation are tracked through trackData.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardBankListFragment extends FullSdkFragment {

    protected static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    /**
     * Key under which onSaveInstanceState stores the whole arguments bundle; onCreate reads it
     * back when getArguments returns null.
     */
    protected final static String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";

    private CardBankListAdapter adapter;
    private ArrayList<SupportAddBank> banks = null;

    // 参数中的银行数据是否丢失
    private boolean dataLost = false;

    public static CardBankListFragment getInstance(String bankJson) {
        CardBankListFragment fragment = new CardBankListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.epaysdk_frag_choose_card_bank, null);

        // Returns the inflated view after going back, without building the adapter, so banks is
        // never read in that case.
        if (dataLost) {
            // 数据丢失，返回上一页
            super.back(mainView.findViewById(R.id.ivBack));
            return mainView;
        }

        ListView listView = mainView.findViewById(R.id.lv_banks);

        adapter = new CardBankListAdapter(getActivity());
        adapter.setData(banks, true);
        adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportAddBank bank) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("bankName", bank.bankName);
                trackData(null, "noCardInputList", "click", attrs);
                // The bank's toString output is passed where jumpToCardBankDetail expects the bank
                // JSON.
                jumpToCardBankDetail(bank.toString());
            }
        });
        listView.setAdapter(adapter);

        // Posted so it runs after layout, when mainView and listView report real heights; during
        // onCreateView both still measure 0.
        listView.post(new Runnable() {
            @Override
            public void run() {
                showBottomLogo(mainView, listView);
                updateViews(getView());
            }
        });

        return mainView;
    }

    /**
     * 列表未填满页面时显示底部 logo，否则将 logo 添加为列表尾部
     */
    private void showBottomLogo(View mainView, ListView listView) {

        // 无法完全填满屏幕，绘制底部浮层logo
        int wholeHeight = mainView.getHeight();
        int listViewHeight = listView.getHeight();
        int toolbarHeight = UiUtil.dp2px(getContext(), 44);
        int bottomLogoHeight = UiUtil.dp2px(getContext(), 70);

        // Example: with mainView 1920px tall at 3x density, the toolbar counts 132px and the logo
        // 210px, so a list up to 1578px shows the fixed logo, and a taller list gets the logo as a
        // footer.
        if (listViewHeight + toolbarHeight + bottomLogoHeight <= wholeHeight) {
            View ivBottomLogo = findV(R.id.iv_bottom_logo);
            if (ivBottomLogo != null)
                ivBottomLogo.setVisibility(View.VISIBLE);

        } else {
            LinearLayout layout = new LinearLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setImageResource(R.drawable.epaysdk_actv_bg_withlogo);
            LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParam.gravity = Gravity.CENTER;
            int paddingTop = UiUtil.dp2px(getContext(), 25);
            image.setPadding(0, paddingTop, 0, 0);

            layout.addView(image, imageParam);
            listView.addFooterView(layout);
        }
    }

    @Override
    protected void back(View v) {
        super.back(v);
        trackData("topNavigationBar", "back", "click", null);
    }

    protected void jumpToCardBankDetail(String bankJson) {
        // The cast requires the host to be a FragmentLayoutActivity; any other activity causes a
        // ClassCastException.
        new CardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), bankJson);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked before the arguments are read, so it is sent even when the data turns out to be
        // lost.
        trackData(null, null, "enter", null);

        Bundle data = getArguments();

        if (data == null && savedInstanceState != null) {
            data = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        dataLost = false;

        if (data != null) {
            String bankJson = data.getString(KEY_BANK_JSON);
            // A missing or empty JSON string marks the data as lost; when no bundle is found at
            // all, dataLost stays false and banks stays null.
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
                return;
            }
            banks = LogicUtil.json2Array(bankJson, SupportAddBank.class);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments bundle itself, so onCreate can rebuild the list from it; null
        // arguments store a null bundle.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }


    /**
     * 数据埋点
     */
    public void trackData(String pageName, String elementName, String action, Map<String, String> attrs) {
        // Fills the caller's map in place when one is given; unlike the detail page, no bank
        // fields are added here.
        Map<String, String> attrsNew = (attrs != null) ? attrs : (new HashMap<String, String>());
        attrsNew.put("isRealName", String.valueOf(BaseData.isRealName()));
        appendAttrs(attrsNew);
        EpayDaTrackUtil.trackEvent("cardBind",
                "noCardInputList",
                pageName,
                elementName,
                action, attrsNew);
    }

    /**
     * Subclass hook for adding attributes before the event is sent.
     */
    protected void appendAttrs(Map<String, String> attrsNew) {

    }
}
