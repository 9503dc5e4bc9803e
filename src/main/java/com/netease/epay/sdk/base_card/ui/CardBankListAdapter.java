/*
 * The adapter holds its own list of banks, which setData replaces whole. Unless showAll is set,
 * the count stops at FEW, so the list asks only for the first rows. Each row is inflated once and
 * then reused through convertView. The row's texts and click listener are set again on every
 * getView, so a reused row reports the bank now at its position. Card types are read from each
 * bank's cards and written once each, in the order they first appear.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

import java.util.ArrayList;

/**
 * Rows of one-click banks: the bank's name and the card types it signs; a tap hands the bank on.
 */
public class CardBankListAdapter extends BaseAdapter {

    /** Banks shown when not all are. */
    public static final int FEW = 3;
    private final Context context;
    private final ArrayList<SupportAddBank> banks = new ArrayList<>();
    private boolean showAll;
    private OnItemClickListener listener;

    public CardBankListAdapter(Context context) {
        this.context = context;
    }

    /** The banks; {@code showAll} false shows only the first {@link #FEW}. */
    public void setData(ArrayList<SupportAddBank> data, boolean showAll) {
        banks.clear();
        if (data != null) {
            banks.addAll(data);
        }
        this.showAll = showAll;
        // This makes the list view ask again for the count and the rows.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With five banks and showAll false the count is min(3, 5) = 3. With two banks it is 2
        // either way.
        return showAll ? banks.size() : Math.min(FEW, banks.size());
    }

    @Override
    public SupportAddBank getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.epaysdk_ui_item_card_bank, parent, false);
        final SupportAddBank bank = getItem(position);
        ((TextView) row.findViewById(R.id.tv_bank_name)).setText(bank.bankName);
        ((TextView) row.findViewById(R.id.tv_bank_card_types)).setText(cardTypes(bank));
        // The lambda captures this position's bank, and it replaces the listener left from the
        // row's earlier use.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(bank);
            }
        });
        return row;
    }

    /** "储蓄卡/信用卡": the card types the bank signs. */
    private String cardTypes(SupportAddBank bank) {
        StringBuilder sb = new StringBuilder();
        if (bank.cards != null) {
            for (SupportBankCard card : bank.cards) {
                // Any cardType other than "credit", null included, is labelled as debit.
                String type = context.getString("credit".equals(card.cardType) ? R.string.epaysdk_ui_credit : R.string.epaysdk_ui_debit);
                // Searching the text built so far keeps each label once. Cards credit, debit,
                // credit give the credit label, then the debit label, joined by a single slash.
                if (sb.indexOf(type) < 0) {
                    sb.append(sb.length() > 0 ? "/" : "").append(type);
                }
            }
        }
        // A bank with a null or empty card list gives an empty string.
        return sb.toString();
    }

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank bank);
    }
}
