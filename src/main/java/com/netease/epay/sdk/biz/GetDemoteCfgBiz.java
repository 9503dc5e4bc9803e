package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Fetches the server's degrade rules (get_demote_cfg.htm, answering the DemoteCfgData fields)
 * and keeps them in {@link BaseData#sCfgData}.
 */
public class GetDemoteCfgBiz {

    public interface Callback {
        void onSuccess(DemoteCfgData data);

        void onFail();
    }

    public void execute(FragmentActivity activity, Callback callback) {
        HttpClient.startRequest("get_demote_cfg.htm", new JsonBuilder().addBizType().build(), false, activity, new NetCallback<DemoteCfgData>() {
            @Override
            public void success(FragmentActivity act, DemoteCfgData data) {
                BaseData.sCfgData = data;
                callback.onSuccess(data);
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                // The page stays native: no message for a missing config.
                callback.onFail();
            }
        });
    }
}
