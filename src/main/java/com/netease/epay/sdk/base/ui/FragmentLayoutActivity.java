package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.RedirectHandler;

/**
 * Activity that shows one content fragment at a time in {@code R.id.fragment_content}. Later
 * fragments go on the back stack; going back from the first one asks whether to leave the
 * business (the exit dialog) and reports a user abort.
 */
public abstract class FragmentLayoutActivity extends SdkActivity {

    /** Set once a content fragment was added, so the next ones go on the back stack. */
    private boolean hasContent;

    /** The page the business starts on. */
    public abstract Fragment getFirstFragment();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
    }

    /**
     * Shows the fragment as the page; a page already shown is hidden (its views and input kept) and
     * stays on the back stack, so going back shows it as the user left it.
     */
    public void setContentFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        if (findViewById(R.id.fragment_content) == null) {
            setContentView(R.layout.epaysdk_actv_full_fragment);
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fragment_content);
        if (!hasContent && current != null) {
            // A recreated screen got its pages back from the fragment manager: its first page is there.
            hasContent = true;
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().add(R.id.fragment_content, fragment);
        if (current != null) {
            ft.hide(current);
        }
        if (hasContent) {
            ft.addToBackStack(null);
        }
        hasContent = true;
        ft.commitAllowingStateLoss();
    }

    /** The back key goes to the page first; a page that doesn't take it goes back here. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof FullSdkFragment && ((FullSdkFragment) fragment).backKeyAction()) {
            return;
        }
        back(null);
    }

    /** Back one page, or from the first page the exit flow. */
    public void back(View v) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            interceptExit();
        }
    }

    /** Asks before leaving when {@link #getExitDialogMsg()} gives a message, else leaves. */
    public void interceptExit() {
        final String msg = getExitDialogMsg();
        if (TextUtils.isEmpty(msg)) {
            realExit();
            return;
        }
        TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getLeft() {
                return interceptExitDialogLeft();
            }

            @Override
            public String getRight() {
                return interceptExitDialogRight();
            }

            @Override
            public void leftClick() {
                exitDialogLeftClick();
            }

            @Override
            public void rightClick() {
                exitDialogRightClick();
            }
        }).show(getSupportFragmentManager(), "exitDialog");
    }

    /** Message of the exit dialog; null leaves without asking. */
    protected String getExitDialogMsg() {
        return null;
    }

    protected String interceptExitDialogLeft() {
        return getString(R.string.epaysdk_ui_exit);
    }

    protected String interceptExitDialogRight() {
        return getString(R.string.epaysdk_ui_stay);
    }

    /** Left button of the exit dialog: leave. */
    protected void exitDialogLeftClick() {
        realExit();
    }

    /** Right button of the exit dialog: stay on the page. */
    protected void exitDialogRightClick() {
    }

    /** Tells the business the user gave up, then closes the screen. */
    protected void realExit() {
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    /** Reports how the screen was left; the business screens pass it to their controller. */
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
    }

    /** The screen's redirect table (set by its RedirectHandlerImpl); null when it has none. */
    public RedirectHandler redirects;

    /** Whether a server code sends the user to another page, by the screen's redirect table. */
    public boolean isRedirectOccur(String code) {
        return redirects != null && redirects.isRedirectOccur(code);
    }

    /** A confirm dialog (e.g. before leaving the SMS page) driven by the callback. */
    protected TwoButtonMessageFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }
}
