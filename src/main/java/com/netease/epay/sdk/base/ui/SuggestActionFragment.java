package com.netease.epay.sdk.base.ui;

import java.util.List;

/**
 * Dialog for a server failure that came with suggested actions: shows the server's message (and
 * the title, if given); closing it may close the page too.
 */
public class SuggestActionFragment extends TitleMessageFragment {

    /**
     * @param suggestActions the server's suggested actions (the dialog is shown only when there are some)
     * @param exitOnDone     true also closes the page when the dialog is closed
     */
    public static SuggestActionFragment newInstance(String title, List suggestActions, String retcode, String retdesc, boolean exitOnDone) {
        SuggestActionFragment fragment = new SuggestActionFragment();
        fragment.setArguments(args(title, retdesc, false));
        if (exitOnDone) {
            fragment.callback = () -> {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            };
        }
        return fragment;
    }
}
