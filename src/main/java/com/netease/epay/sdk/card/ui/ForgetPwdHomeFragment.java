/*
 * First step of password recovery. It lists the cards passed in the arguments together with an
 * "add new card" row, and on "next" opens ForgetPwdValidateFragment for the selected card.
 * onCreate reads config from the host activity before the views exist; without it initViews wires
 * nothing. More than five cards shows the first five plus a footer that expands the rest. The
 * selection lives in adapter.lastChecked, where -1 means the add-card row. Every tracked event
 * goes through trackData, which adds the real-name state.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.adapter.CardListAdapter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 忘记密码 step1 可支持代绑新卡
 */

public class ForgetPwdHomeFragment extends FullSdkFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView lvCardList;
    /**
     * newInstance stores the list only when it is non-empty, so an empty list arrives here as
     * missing.
     */
    public static final String KEY_BUNDLE_CARDS = "cards_list";
    private ImageView viewAddCardCheck;
    private View viewAddcard;
    private TextView tvAddCardItemTip;
    private CardListAdapter adapter;
    private AddCardConfig config;
    /**
     * Cards after the fifth, held back until the footer is clicked.
     */
    private List<Card> remainingCards;
    private View footerView;
    private TextView tvGuide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        return inflater.inflate(R.layout.epaysdk_actv_forget_pwd_home, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Config comes from onCreate, which runs before onViewCreated. A host that is not
        // ICardConfigMade leaves the page unwired.
        if (config == null) {
            return;
        }

        viewAddcard = findV(R.id.rl_addnew_card);
        viewAddcard.setOnClickListener(this);
        viewAddCardCheck = (ImageView) findV(R.id.iv_addcard_checked);
        tvAddCardItemTip = (TextView) findV(R.id.tv_addcard_tips);
        tvAddCardItemTip.setText(config.tipsFirstVerifyHomeAddCard);

        ((ActivityTitleBar) rootView.findViewById(R.id.atb)).setTitle(config.titleFirstPage);
        tvGuide = (TextView) findV(R.id.tv_forgetpwdhome_top_guide_x);
        tvGuide.setText(config.tipsFirstPage);
        lvCardList = (ListView) findV(R.id.lv_forgetpwdhome_card_list);
        lvCardList.setOnItemClickListener(this);
        findV(R.id.btn_forgetpwdhome_next_c).setOnClickListener(this);
        initCardList();
    }

    private void initCardList() {
        if (getArguments() == null) return;
        final List<Card> cards = getArguments().getParcelableArrayList(KEY_BUNDLE_CARDS);

        // No cards: the guide, list and divider are hidden, and the add-card row is shown as the
        // chosen option.
        if (cards == null) {
            tvGuide.setVisibility(View.GONE);
            lvCardList.setVisibility(View.GONE);
            findV(R.id.middle_divider).setVisibility(View.GONE);
            viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_choose);
        } else {
            final int size = cards.size();
            // With 8 cards, rows 0–4 go to the adapter and rows 5–7 to remainingCards. Both
            // sublists are views over the same argument list.
            if (size > 5) {
                remainingCards = cards.subList(5, size);
                final List<Card> subList = cards.subList(0, 5);
                adapter = new CardListAdapter(getActivity(), subList, true);
                lvCardList.setAdapter(adapter);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                footerView = inflater.inflate(R.layout.epaysdk_item_bank_card_footer, null);

                ImageView expandIV = footerView.findViewById(R.id.iv_expand);
                LightDarkSupport.handleSuffixTint(expandIV, ContextCompat.getColor(getContext(), R.color.epaysdk_v2_low_primary));

                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends the held-back cards and removes the footer, so they are only
                        // added once.
                        adapter.addData(remainingCards, false);
                        // 取消底部收缩View
                        lvCardList.removeFooterView(footerView);
                        // 延迟滚动，要不然滚动不到底部
                        lvCardList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With size 8, dy = (8 - 6) * 51 = 102 dp, converted to pixels and
                                // scrolled over 1500 ms.
                                int dy = (size - 6) * 51; //51为一个view的高度
                                lvCardList.smoothScrollBy(UiUtil.dp2px(getContext(), dy), 1500);
                            }
                        }, 160);
                    }
                });
                lvCardList.addFooterView(footerView);
            } else {
                adapter = new CardListAdapter(getActivity(), cards, false);
                lvCardList.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void back(View v) {
        super.back(v);
        // The back click is tracked after the base back handling runs.
        trackData(null, "back", "click", null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Redraws only when the selection changes, but the add-card row is always unchecked on a
        // card click.
        if (adapter.lastChecked != position) {
            adapter.lastChecked = position;
            adapter.notifyDataSetChanged();
        }
        viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_not_choose);
        Card card = (Card) adapter.getItem(position);
        Map<String, String> map = null;
        // Card details are attached to the click event only when the row resolves to a card.
        if (card != null) {
            map = new HashMap<>();
            map.put("bankId", card.bankId);
            map.put("cardType", card.cardType);
            map.put("bankName", card.bankName);
        }

        trackData(null, "bindCardList", "click", map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "enter" event is tracked before config is read, so it fires even when the host
        // supplies none.
        trackData(null, null, "enter", null);
        FragmentActivity activity = getActivity();
        // Config is only available from an ICardConfigMade host such as AddCardActivity.
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
    }

    @Override
    public void onClick(View v) {
        // Next resolves the card at lastChecked. When no card is resolved, a ValidateCardActivity
        // host switches to its no-card flow. Any other host shows a toast and reports "EP0409".
        if (v.getId() == R.id.btn_forgetpwdhome_next_c) {
            Card card = null;
            if (adapter != null) {
                card = (Card) adapter.getItem(adapter.lastChecked);
            }
            if (card != null) {
                // Only a cardType of exactly "credit" counts as credit; the flag and card details
                // are passed to the validate step.
                boolean isCredit = "credit".equals(card.cardType);
                boolean isSmsVerified = getArguments().getBoolean("isSmsVerified", false);
                addNextFragment2Activity(ForgetPwdValidateFragment.newInstance(
                        card.bankId, card.getBankQuickPayId(), isCredit, adapter.getCardInfoDesp(card), card.bankAccountName, isSmsVerified));
            } else if (getActivity() instanceof ValidateCardActivity) {
                ((ValidateCardActivity) getActivity()).gotoForgetPwdHasNoCard();
            } else {
                ToastUtil.show(getActivity(), "银行卡列表信息异常");
                ExceptionUtil.uploadSentry("EP0409");
            }

        } else if (v == viewAddcard) {
            if (adapter != null) {
                adapter.lastChecked = -1;
                adapter.notifyDataSetChanged();
            }
            viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_choose);
            trackData(null, "addCard", "click", null);
        }
    }

    /**
     * A null or empty card list is not stored, which makes initCardList take its no-cards branch.
     */
    public static ForgetPwdHomeFragment newInstance(ArrayList<Card> cards, boolean isSmsVerified) {
        Bundle bundle = new Bundle();
        if (cards != null && !cards.isEmpty()) {
            bundle.putParcelableArrayList(KEY_BUNDLE_CARDS, cards);
        }
        bundle.putBoolean("isSmsVerified", isSmsVerified);
        ForgetPwdHomeFragment fragment = new ForgetPwdHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds "isRealName" to the given map, so a caller's map is changed. It then logs under the
     * fixed "payPasswordFind" and "cardInfoVerify" names.
     */
    public void trackData(String subPage, String eventName, String eventType, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "cardInfoVerify", subPage, eventName, eventType, params);
    }

}
