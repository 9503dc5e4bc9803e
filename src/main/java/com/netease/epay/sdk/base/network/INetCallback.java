package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

/**
 * What {@link HttpClient} calls on the main thread when a request's answer arrives:
 * {@link #onResponseArrived()} always, then {@link #success} or the failure chain
 * ({@link #parseFailureBySelf}, and if that returns false {@link #onUnhandledFail}).
 *
 * @param <T> the answer's model type
 */
public interface INetCallback<T> {
    void onResponseArrived();

    void success(FragmentActivity activity, T response);

    /** Returns true when the callback handled the failure itself. */
    boolean parseFailureBySelf(NewBaseResponse response);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);
}
