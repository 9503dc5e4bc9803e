package com.netease.epay.sdk.base.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;

import java.util.Collections;
import java.util.List;

/**
 * Base of the full-screen pages shown in a {@link FragmentLayoutActivity}: view lookup, the back
 * button ({@code R.id.ivBack}, e.g. the title bar's) and the page background with the logo.
 */
public class FullSdkFragment extends Fragment {

    /** pay.htm codes that mean a short password must be set before the order can be paid. */
    public static final List<String> errorCodeForSetShortPwd = Collections.singletonList("016216");

    /** The page's view, set once it is created. */
    protected View rootView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        View back = view.findViewById(R.id.ivBack);
        if (back != null) {
            back.setOnClickListener(this::back);
        }
        updateViews(view);
    }

    /** The view with that id in this page, or null. */
    public View findV(int id) {
        View view = rootView != null ? rootView : getView();
        return view == null ? null : view.findViewById(id);
    }

    /** The logo drawn at the bottom of the page's background; 0 for none. */
    protected int epayLogoBg() {
        return R.drawable.epaysdk_actv_bg_withlogo;
    }

    /** Adds the {@link #epayLogoBg()} logo at the bottom of the view's background (once). */
    public void updateViews(View view) {
        int logo = epayLogoBg();
        if (view == null || logo == 0 || view.getBackground() instanceof LayerDrawable) {
            return;
        }
        Drawable bg = view.getBackground() != null ? view.getBackground() : new ColorDrawable(Color.TRANSPARENT);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{bg, ContextCompat.getDrawable(view.getContext(), logo)});
        layers.setLayerGravity(1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layers.setLayerInsetBottom(1, (int) (24 * view.getResources().getDisplayMetrics().density));
        view.setBackground(layers);
    }

    /** Back from this page: the host goes back one page or into its exit flow. */
    protected void back(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) activity).back(v);
        } else if (activity != null) {
            activity.finish();
        }
    }

    /** The back key; true when the page took it (by default it goes back like the back button). */
    public boolean backKeyAction() {
        back(null);
        return true;
    }

    /** Shows the next page of the flow in the host. */
    public void addNextFragment2Activity(Fragment fragment) {
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
        }
    }
}
