// Stand-in for the ad SDK's global holder (the ad SDK is a service not rebuilt here): c is the
// SDK's host state, null until an SDK start sets it.
package com.bytedance.sdk.component.adexpress.a.a;

import android.content.Context;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public volatile Host c;

    public static a_2 a() {
        return INSTANCE;
    }

    /** The SDK's host: its init state (1 when ready) and its Context. */
    public static final class Host {
        private final int initState;
        private final Context context;

        public Host(int initState, Context context) {
            this.initState = initState;
            this.context = context;
        }

        public int i() {
            return initState;
        }

        public Context b() {
            return context;
        }
    }
}
