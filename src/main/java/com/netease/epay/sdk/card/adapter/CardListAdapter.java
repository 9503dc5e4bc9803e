package com.netease.epay.sdk.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.card.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cards on the forgot-password page, one checkable row each. {@link #lastChecked} is
 * the chosen row (-1: none, the "new card" row is chosen instead); the first card starts chosen.
 */
public class CardListAdapter extends BaseAdapter {
    public int lastChecked = 0;
    private final Context context;
    private final List<Card> cards = new ArrayList<>();
    /** More cards wait behind the list's footer, so the last row keeps its divider. */
    private boolean hasMore;

    public CardListAdapter(Context context, List<Card> cards, boolean hasMore) {
        this.context = context;
        addData(cards, hasMore);
    }

    /** Appends cards (the ones behind the footer once it is tapped). */
    public void addData(List<Card> more, boolean hasMore) {
        if (more != null) {
            cards.addAll(more);
        }
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /** "招商银行 储蓄卡(1234)": bank, card type and tail. */
    public String getCardInfoDesp(Card card) {
        String type = "credit".equals(card.cardType) ? "信用卡" : "储蓄卡";
        return card.bankName + " " + type + "(" + card.cardNoTail + ")";
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    /** Null for a position outside the list (e.g. -1, nothing chosen). */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.epaysdk_item_card_list, parent, false);
        ((TextView) row.findViewById(R.id.tv_card_desc)).setText(getCardInfoDesp(cards.get(position)));
        ((ImageView) row.findViewById(R.id.iv_card_checked)).setImageResource(
                position == lastChecked ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);
        row.findViewById(R.id.v_card_divider).setVisibility(
                position < cards.size() - 1 || hasMore ? View.VISIBLE : View.GONE);
        return row;
    }
}
