/*
 * Stand-in for the Tapjoy SDK (not served by any registry): there is no offer server, so connect
 * reports onConnectFailure and Tapjoy never counts as connected.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<?, ?> connectFlags, TJConnectListener listener) {
        if (listener != null) {
            // The listener runs inside connect, where real Tapjoy reports the result later.
            listener.onConnectFailure();
        }
        return false;
    }

    public static boolean isConnected() {
        return false;
    }

    public static void setDebugEnabled(boolean enable) {
    }

    public static void setGcmSender(String senderId) {
    }

    public static void setUserID(String userId) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
