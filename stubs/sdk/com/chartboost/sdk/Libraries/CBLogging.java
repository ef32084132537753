/*
 * Stand-in for the Chartboost SDK's logging levels (not served by any registry).
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level {
        NONE, ALL
    }

    private CBLogging() {
    }
}
