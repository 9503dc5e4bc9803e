/*
 * Holds one diagnostic record: a Builder gathers an action and key-value extras through chained
 * calls, and build turns them into a Watch whose fields are read when the record is kept.
 */
package com.netease.epay.sdk.datac.soldier;

import java.util.HashMap;
import java.util.Map;

/** One diagnostic record: an action and its extra values. */
public class Watch {
    public final String action;
    public final Map<String, String> extras;

    Watch(String action, Map<String, String> extras) {
        this.action = action;
        this.extras = extras;
    }

    /** Builds a Watch step by step. */
    public static class Builder {
        private String action;
        private final Map<String, String> extras = new HashMap<>();

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder extra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Watch build() {
            // A new map each build, so later extra calls on this builder leave built Watches
            // unchanged.
            return new Watch(action, new HashMap<>(extras));
        }
    }
}
