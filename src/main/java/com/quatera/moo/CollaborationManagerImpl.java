/*
 * Grants a one-time collaboration coupon when the partner app package is installed on the device.
 * It skips the check during the tutorial and when the collaboration list already holds the partner
 * key. Install detection asks the PackageManager for the package and treats a lookup failure as
 * not installed.
 */
package com.quatera.moo;

import android.content.pm.PackageManager;

import com.quatera.moo.framework.CollaborationManager;
import com.quatera.moo.framework.RootStage;

public class CollaborationManagerImpl implements CollaborationManager {

    private static final String PETER_PACKAGE = "com.quatera.android.peter";

    private AndroidLauncher androidLauncher;
    private RootStage rootStage;

    public CollaborationManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
        this.androidLauncher = androidLauncher;
        this.rootStage = rootStage;
    }

    @Override
    public void checkPeter() {
        if (isTutorial()) {//チュートリアル中なら何もしない
            return;
        }
        // The coupon is only granted while "peter" is absent from the user's collaboration list.
        if (rootStage.gameData.userData.collaboration.contains("peter")) {
            //既に報酬受け取り済
            return;
        }
        boolean isInstall = isInstall(PETER_PACKAGE);
        if (isInstall) {
            CollaborationManager.Logic.addCollaborationCoupon(rootStage.gameData, "peter");
        }
    }

    private boolean isInstall(String packageName) {
        boolean isInstall = true;
        try {
            PackageManager packageManager = androidLauncher.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // turns the result false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException exception) {
            isInstall = false;
        }
        return isInstall;
    }

    private boolean isTutorial() {
        // Only progress strictly between 0 and 100 counts as the tutorial; for example, 50 is in
        // the tutorial, while 0 or 100 is not.
        return rootStage.gameData.coreData.tutorial_progress > 0
                && rootStage.gameData.coreData.tutorial_progress < 100;
    }
}
