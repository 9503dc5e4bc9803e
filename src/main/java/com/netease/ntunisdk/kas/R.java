package com.netease.ntunisdk.kas;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int unikas_message = 2131559030;
        public static final int unikas_title = 2131559031;

        private string() {
        }
    }

    public static final class raw {
        public static final int orbit = 2131886080;

        private raw() {
        }
    }
}
