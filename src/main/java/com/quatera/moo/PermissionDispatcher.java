/*
 * Routes permission results by request code. For ADFURIKUN_ON_START, the environment's listener is
 * initialized and started only if no result in grantResults is a denial.
 */
package com.quatera.moo;

import android.content.pm.PackageManager;

public class PermissionDispatcher {

    public static void dispatch(final AndroidLauncher launcher, final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestCodes.ADFURIKUN_ON_START:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        return;
                    }
                }
                launcher.env.getAdfurikunListener().initialize();
                launcher.env.getAdfurikunListener().onStart();
                break;
        }
    }

    public interface RequestCodes {

        int ADFURIKUN_ON_START = 2001;
    }
}
