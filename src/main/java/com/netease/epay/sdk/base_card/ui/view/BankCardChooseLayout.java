package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;

/**
 * The one-click bank's name and a choice between the card types it signs (debit/credit). The
 * first type starts chosen; every choice goes to the listener.
 */
public class BankCardChooseLayout extends LinearLayout {

    private final TextView tvBank;
    private final RadioGroup group;
    private SupportAddBank bank;
    private SupportBankCard selected;
    private OnCardSelectListener listener;

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.epaysdk_ui_view_card_choose, this);
        tvBank = findViewById(R.id.tv_choose_bank_name);
        group = findViewById(R.id.rg_card_type);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            if (bank == null || checkedId < 1 || checkedId > bank.cards.size()) {
                return;
            }
            selected = bank.cards.get(checkedId - 1);
            if (listener != null) {
                listener.onSelect(selected);
            }
        });
    }

    public void setOnItemSelectedListener(OnCardSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the bank and its card types, the first one chosen. */
    public void update(SupportAddBank bank) {
        this.bank = bank;
        selected = null;
        tvBank.setText(bank.bankName);
        group.clearCheck();
        group.removeAllViews();
        if (bank.cards == null) {
            return;
        }
        for (int i = 0; i < bank.cards.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // The id is the card's index + 1, so a check finds its card.
            button.setId(i + 1);
            button.setText("credit".equals(bank.cards.get(i).cardType) ? R.string.epaysdk_ui_credit : R.string.epaysdk_ui_debit);
            group.addView(button);
        }
        if (!bank.cards.isEmpty()) {
            group.check(1);
        }
    }

    public SupportBankCard getSelectedCard() {
        return selected;
    }

    public interface OnCardSelectListener {
        void onSelect(SupportBankCard card);
    }
}
