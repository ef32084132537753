/*
 * Stand-in for the Adfurikun SDK's log helper (not served by any registry; SDK internal, the type
 * of AdnetworkWorker.mLog).
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.util.Log;

class LogUtil {
    void debug(String tag, String message) {
        Log.d(tag, message);
    }

    void detail(String tag, String message) {
        Log.v(tag, message);
    }
}
