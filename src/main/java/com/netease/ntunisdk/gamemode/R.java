package com.netease.ntunisdk.gamemode;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int game_mode_config = 2131755012;

        private xml() {
        }
    }
}
