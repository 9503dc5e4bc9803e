/*
 * Keeps its own list of agreements, set by the page, and acts on a tap according to its size. With
 * one entry it opens WebViewActivity at that entry's url. With two or more it builds a bottom
 * Dialog of titled rows plus a cancel row, and with none it does nothing. The dialog is kept in a
 * field so the page can ask whether it is showing and close it.
 */
package com.netease.epay.sdk.base.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The agreements line of a sign page. A tap opens the agreement, or with several of them a sheet
 * to pick one from.
 */
public class AgreementTextView extends TextView implements View.OnClickListener {

    private final List<SignAgreementInfo> agreements = new ArrayList<>();
    private Dialog sheet;

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAgreementList(List<SignAgreementInfo> list) {
        // A null list leaves the view with no agreements, so a tap then does nothing.
        agreements.clear();
        if (list != null) {
            agreements.addAll(list);
        }
    }

    @Override
    public void onClick(View v) {
        if (agreements.size() == 1) {
            WebViewActivity.launch(getContext(), agreements.get(0).url);
        } else if (agreements.size() > 1) {
            showSheet();
        }
    }

    /** A bottom sheet listing the agreements' titles. */
    private void showSheet() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final SignAgreementInfo info : agreements) {
            list.addView(sheetItem("《" + info.title + "》", v -> {
                // The sheet is closed before the chosen agreement's page is opened.
                disMissSheet();
                WebViewActivity.launch(getContext(), info.url);
            }));
        }
        list.addView(sheetItem(getContext().getString(R.string.epaysdk_ui_cancel), v -> disMissSheet()));
        // A new Dialog is built on each tap that opens a sheet, and it takes the place of the one
        // held in the field.
        sheet = new Dialog(getContext());
        sheet.setContentView(list);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.show();
    }

    private TextView sheetItem(String text, OnClickListener click) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        // The padding is in raw pixels: 40 above and 40 below each row.
        item.setPadding(0, 40, 0, 40);
        item.setOnClickListener(click);
        return item;
    }

    public boolean isActionSheetShow() {
        return sheet != null && sheet.isShowing();
    }

    public void disMissSheet() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }
}
