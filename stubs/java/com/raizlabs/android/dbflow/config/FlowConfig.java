// Stand-in for DBFlow's FlowConfig: carries the application context to FlowManager.init.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class FlowConfig {
    final Context context;

    FlowConfig(Context context) {
        this.context = context;
    }

    /**
     * Only the application context is kept. DBFlow's builder also takes database configs and
     * holders.
     */
    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public FlowConfig build() {
            return new FlowConfig(context);
        }
    }
}
