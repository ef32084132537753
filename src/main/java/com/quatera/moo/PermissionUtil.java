/*
 * Narrows a permission list to those not yet granted, ready for a runtime permission request.
 * shouldRequest returns true for any permission that is not granted; the rationale check only adds
 * a log line and never changes the result.
 */
package com.quatera.moo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;

public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * 未許可のパーミッションを取得.
     * permissionsの中で未許可で且つ、リクエストすべきものを抜き出す。
     */
    public static String[] getRequestingPermissions(final Activity activity, final String[] permissions) {
        // Typed as String so toArray returns a String[], and sized to the input; an empty input
        // gives an empty array.
        final Array<String> requesting = new Array<String>(false, permissions.length, String.class);
        for (String permission : permissions) {
            if (PermissionUtil.shouldRequest(activity, permission)) {
                requesting.add(permission);
            }
        }
        return requesting.toArray();
    }

    /**
     * パーミッションをリクエストすべきかの判定.
     */
    private static boolean shouldRequest(final Activity activity, final String permission) {
        boolean requesting;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // 許可済み
            requesting = false;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // これまで許可しないにした場合など
                Logger.debug("Show Permission Rationale for " + permission);
            }
            requesting = true;
        }
        return requesting;
    }
}
