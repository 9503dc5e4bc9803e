package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;

import java.util.ArrayList;

/**
 * One-click add card on the first add-card page: a header that expands or collapses a few of the
 * banks that sign in one click, and "more banks" for the whole list. A tapped bank opens its
 * detail page. The card and pay pages subclass it to add their own steps.
 */
public abstract class OneClickAddCardLayout extends LinearLayout {

    private final LinearLayout llBanks;
    private final TextView tvMore;
    private final CardBankListAdapter adapter;
    private ArrayList<SupportAddBank> banks = new ArrayList<>();
    private boolean expanded = true;

    public OneClickAddCardLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.epaysdk_ui_view_one_click, this);
        llBanks = findViewById(R.id.ll_one_click_banks);
        tvMore = findViewById(R.id.tv_one_click_more);
        findViewById(R.id.tv_one_click_title).setOnClickListener(v -> {
            if (expanded) {
                collapseBanksList();
            } else {
                expandBanksList();
            }
        });
        tvMore.setOnClickListener(v -> onMoreBanksClick(banks));
        adapter = new CardBankListAdapter(context);
        adapter.setOnItemClickListener(this::onBankClick);
    }

    /** Shows these banks (the first few, "more" when there are others). */
    public void update(ArrayList<SupportAddBank> banks) {
        this.banks = banks != null ? banks : new ArrayList<>();
        adapter.setData(this.banks, false);
        llBanks.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            llBanks.addView(adapter.getView(i, null, llBanks));
        }
        expandBanksList();
    }

    public ViewGroup.LayoutParams getAddCardLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapseBanksList() {
        expanded = false;
        llBanks.setVisibility(GONE);
        tvMore.setVisibility(GONE);
    }

    private void expandBanksList() {
        expanded = true;
        llBanks.setVisibility(VISIBLE);
        tvMore.setVisibility(banks.size() > adapter.getCount() ? VISIBLE : GONE);
    }

    /** A bank was tapped: its detail page opens. */
    protected void onBankClick(SupportAddBank bank) {
        if (getContext() instanceof FragmentLayoutActivity) {
            new CardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getContext(), bank.toString());
        }
    }

    /** "More banks": the page with all of them. */
    protected void onMoreBanksClick(ArrayList<SupportAddBank> banks) {
        if (getContext() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getContext()).setContentFragment(CardBankListFragment.getInstance(new Gson().toJson(banks)));
        }
    }
}
