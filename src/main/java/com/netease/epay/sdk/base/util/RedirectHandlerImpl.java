package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;

/**
 * Redirects by a table the subclass gives ({@link #getRedirectPageByCode}): a fragment page
 * becomes the activity's content again (the one the user passed, else a new one), an activity
 * page is started.
 */
public abstract class RedirectHandlerImpl implements RedirectHandler {
    private final FragmentActivity activity;

    public RedirectHandlerImpl(FragmentActivity activity) {
        this.activity = activity;
        // A screen that inherits isRedirectOccur (CardPayActivity) answers by this table.
        if (activity instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) activity).redirects = this;
        }
    }

    /** The page (a Fragment or Activity class) for the code, or null when it does not redirect. */
    protected abstract Class<?> getRedirectPageByCode(String errorCode);

    @Override
    public boolean isRedirectOccur(String errorCode) {
        return errorCode != null && getRedirectPageByCode(errorCode) != null;
    }

    @Override
    public void handleRedirect(String code, String desc) {
        Class<?> page = code == null ? null : getRedirectPageByCode(code);
        if (page == null || activity.isFinishing()) {
            return;
        }
        ToastUtil.show(activity, desc);
        if (Activity.class.isAssignableFrom(page)) {
            activity.startActivity(new Intent(activity, page));
        } else if (Fragment.class.isAssignableFrom(page) && activity instanceof FragmentLayoutActivity) {
            // Back to that page when the user came through it: the pages above it are closed.
            FragmentManager fm = activity.getSupportFragmentManager();
            boolean passed = false;
            for (Fragment f : fm.getFragments()) {
                passed |= page.isInstance(f);
            }
            while (passed && !page.isInstance(fm.findFragmentById(R.id.fragment_content)) && fm.popBackStackImmediate()) {
            }
            if (page.isInstance(fm.findFragmentById(R.id.fragment_content))) {
                return;
            }
            try {
                ((FragmentLayoutActivity) activity).setContentFragment((Fragment) page.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                ExceptionUtil.handleException(e, "EP_REDIRECT");
            }
        }
    }
}
