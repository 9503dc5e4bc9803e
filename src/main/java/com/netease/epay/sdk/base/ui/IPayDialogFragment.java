package com.netease.epay.sdk.base.ui;

/**
 * A pay dialog that hears the answer of its payment (e.g. to clear the password it sent).
 */
public interface IPayDialogFragment {
    void payResponse(Boolean verified);
}
