/*
 * Debug logging that stays silent unless PackageType reports a debug package. Output goes through
 * the libGDX logger when an application exists, and to standard output otherwise.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;

public class Logger {
    static String TAG = "MOO";

    public static void debug(String text) {
        if (PackageType.isDebugModePackage()) {
            if (Gdx.app == null) {
                System.out.println(text);
            } else {
                // Gdx.app.debug prints only when the application's log level allows debug output.
                Gdx.app.debug(TAG, text);
            }
        }
    }

    public static void debug(String text, Throwable t) {
        if (PackageType.isDebugModePackage()) {
            if (Gdx.app == null) {
                System.out.println(text);
                t.printStackTrace();
            } else {
                Gdx.app.debug(TAG, text, t);
            }
        }
    }
}
