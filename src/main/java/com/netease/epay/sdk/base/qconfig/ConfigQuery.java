package com.netease.epay.sdk.base.qconfig;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's switches from the server (query_config.htm answers {"configs": {key: value}}). The
 * first query loads them in the background; until they arrive a key has no value (null).
 */
public class ConfigQuery {
    private static final ConfigQuery INSTANCE = new ConfigQuery();
    private final ConcurrentHashMap<String, String> configs = new ConcurrentHashMap<>();
    private boolean requested;

    public static ConfigQuery getInstance() {
        return INSTANCE;
    }

    /** The switch's value, or null while unknown. */
    public String query(String key) {
        load();
        return configs.get(key);
    }

    private synchronized void load() {
        if (requested) {
            return;
        }
        requested = true;
        HttpClient.startRequest("query_config.htm", new JSONObject(), false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                JSONObject values = ((JSONObject) response).optJSONObject("configs");
                if (values != null) {
                    for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                        String key = it.next();
                        configs.put(key, values.optString(key));
                    }
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // No switches: the callers' defaults apply; the next query asks again.
                synchronized (ConfigQuery.this) {
                    requested = false;
                }
            }
        });
    }
}
