package com.netease.epay.sdk.base.core;

/** The kind of business running, as the host's route JSON gives it. */
public class CoreData {
    /** Set by the running controller; type 0 until then. */
    public static Biz biz = new Biz(0);

    /** A business kind by its numeric type (e.g. 802: a pay with no order amount to show). */
    public static class Biz {
        private final int type;

        public Biz(int type) {
            this.type = type;
        }

        public int type() {
            return type;
        }
    }
}
