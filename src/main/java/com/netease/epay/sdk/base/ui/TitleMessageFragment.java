/*
 * Shows a one-button message dialog. Its title, message and link flag travel in the fragment's
 * arguments, packed by the static args helper that the Builder and subclasses share. onCreateView
 * reads them back, shows the title only when it is non-empty, hides the left button and wires the
 * right one to dismiss the dialog, then run the callback. The callback is a plain field and is not
 * kept in the arguments, so a dialog the system recreates has none, and its button only closes it.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * Dialog with an optional title, a message and one "我知道了" button.
 */
public class TitleMessageFragment extends SdkFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";
    private static final String KEY_LINKIFY = "linkify";

    ITitleMsgCallback callback;

    /**
     * A null title or message is stored as null; onCreateView copes with both.
     */
    static Bundle args(String title, String msg, boolean linkify) {
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, title);
        b.putString(KEY_MSG, msg);
        b.putBoolean(KEY_LINKIFY, linkify);
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_ui_frag_msg, container, false);
        // Without arguments, an empty bundle makes every key read as null or false, so the dialog
        // shows no title and an empty message.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.tv_title);
        // A null or empty title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(args.getString(KEY_TITLE))) {
            title.setVisibility(View.VISIBLE);
            title.setText(args.getString(KEY_TITLE));
        }
        TextView msg = view.findViewById(R.id.tv_msg);
        msg.setText(args.getString(KEY_MSG));
        if (args.getBoolean(KEY_LINKIFY)) {
            // Phone numbers, mails and web addresses in the message become links.
            Linkify.addLinks(msg, Linkify.ALL);
        }
        view.findViewById(R.id.btn_left).setVisibility(View.GONE);
        TextView done = view.findViewById(R.id.btn_right);
        done.setText(R.string.epaysdk_ui_know);
        done.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so a callback that finishes the
            // activity (as SuggestActionFragment's does) runs with the dialog already gone.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.doneClick();
            }
        });
        return view;
    }

    /** Builds the dialog: {@code new Builder().setTitle(t).setMsg(m).build()}. */
    public static class Builder {
        private String title;
        private String msg;
        private boolean linkifyAll;
        private ITitleMsgCallback callback;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setLinkfyAll(boolean linkifyAll) {
            this.linkifyAll = linkifyAll;
            return this;
        }

        public Builder setCallback(ITitleMsgCallback callback) {
            this.callback = callback;
            return this;
        }

        public TitleMessageFragment build() {
            TitleMessageFragment fragment = new TitleMessageFragment();
            // Only the title, message and link flag go into the arguments; the callback is set on
            // this instance alone.
            fragment.setArguments(args(title, msg, linkifyAll));
            fragment.callback = callback;
            return fragment;
        }
    }

    /** Called when the button closes the dialog. */
    public interface ITitleMsgCallback {
        void doneClick();
    }
}
