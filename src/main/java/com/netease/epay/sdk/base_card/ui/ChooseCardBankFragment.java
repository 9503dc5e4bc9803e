/*
 * Shows a bank-info JSON answer as a list screen. The factories pack the JSON, the current choice
 * and the mode into the fragment's arguments. onCreateView parses the JSON with Gson and builds
 * one label row per bank, in the same order as the parsed list. In select mode it checks the row
 * matching the given choice, and a tap broadcasts that bank's data before leaving the screen.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.netease.epay.sdk.base.model.QueryBankInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks and card types the account may add (from the query_bank_info.htm answer). Show mode
 * only lists them; select mode lets the user pick one, announces it with the local broadcast
 * {@code com.netease.epaysdk.addcard.change.bank} and goes back.
 */
public class ChooseCardBankFragment extends FullSdkFragment {

    /**
     * Receivers must register for this exact action to get the card type, bank id and bank name
     * extras sent on a tap.
     */
    public static final String ACTION_CHANGE_BANK = "com.netease.epaysdk.addcard.change.bank";
    private static final String KEY_JSON = "choose_bank_json";
    private static final String KEY_SELECTED = "choose_bank_selected";
    private static final String KEY_SELECT_MODE = "choose_bank_select_mode";

    public static ChooseCardBankFragment getInstance_ShowMode(String bankInfoJson) {
        return newInstance(bankInfoJson, null, false);
    }

    /** @param selected the current choice as "{@code <cardType>,<bankId>}", or null */
    public static ChooseCardBankFragment getInstance_SeclectMode(String bankInfoJson, String selected) {
        return newInstance(bankInfoJson, selected, true);
    }

    /**
     * Keeping the inputs in the arguments Bundle rather than in fields lets them come back when
     * Android re-creates the fragment.
     */
    private static ChooseCardBankFragment newInstance(String json, String selected, boolean selectMode) {
        Bundle args = new Bundle();
        args.putString(KEY_JSON, json);
        args.putString(KEY_SELECTED, selected);
        args.putBoolean(KEY_SELECT_MODE, selectMode);
        ChooseCardBankFragment fragment = new ChooseCardBankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_ui_frag_choose_bank, container, false);
        Bundle args = requireArguments();
        final boolean selectMode = args.getBoolean(KEY_SELECT_MODE);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle(getString(selectMode
                ? R.string.epaysdk_ui_choose_bank : R.string.epaysdk_ui_support_banks));

        // Gson returns null for a null JSON string, so this line and the next turn a missing
        // answer, or one without supportBanks, into an empty list.
        QueryBankInfo info = new Gson().fromJson(args.getString(KEY_JSON), QueryBankInfo.class);
        final List<SupportBanks> banks = info != null && info.supportBanks != null ? info.supportBanks : new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (SupportBanks bank : banks) {
            // The credit label is used only when cardType is exactly "credit"; any other value,
            // null included, gets the debit label.
            rows.add(bank.bankName + " " + getString("credit".equals(bank.cardType) ? R.string.epaysdk_ui_credit : R.string.epaysdk_ui_debit));
        }
        ListView list = view.findViewById(R.id.lv_choose_bank);
        // The single-choice row layout draws the radio marks that CHOICE_MODE_SINGLE below
        // toggles.
        list.setAdapter(new ArrayAdapter<>(requireContext(), selectMode
                ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, rows));
        if (selectMode) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            String selected = args.getString(KEY_SELECTED);
            for (int i = 0; i < banks.size(); i++) {
                // A bank with cardType "credit" and bankId "0102" matches the choice
                // "credit,0102". A null choice matches no row, and if several rows match,
                // single-choice mode leaves only the last one checked.
                if ((banks.get(i).cardType + "," + banks.get(i).bankId).equals(selected)) {
                    list.setItemChecked(i, true);
                }
            }
            list.setOnItemClickListener((parent, item, position, id) -> {
                // The position indexes banks directly because each row was built from the bank at
                // the same index.
                SupportBanks bank = banks.get(position);
                Intent intent = new Intent(ACTION_CHANGE_BANK);
                intent.putExtra("addcard_card_type", bank.cardType);
                intent.putExtra("addcard_bank_id", bank.bankId);
                intent.putExtra("addcard_bank_name", bank.bankName);
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
                // The screen closes only after the broadcast has been sent.
                back(item);
            });
        }
        return view;
    }
}
