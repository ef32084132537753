/*
 * Opens the AppDriver offer wall on the UI thread. It passes the launcher, a media id chosen by
 * package type, and the player's code from core data.
 */
package com.quatera.moo.ad;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.AppDriverManager;

import net.adways.appdriver.sdk.ADAService;

public class AppDriverManagerImpl implements AppDriverManager {
    private final AndroidLauncher androidLauncher;
    private final RootStage rootStage;

    public AppDriverManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
        this.androidLauncher = androidLauncher;
		this.rootStage = rootStage;
    }

    @Override
    public void showOffers() {
        // Debug-mode packages get one media id and other packages get another. The variable is
        // final so that the Runnable can capture it.
        final int mediaId;
        if(PackageType.isDebugModePackage()) {
            mediaId = 2790;
        } else {
            mediaId = 4158;
        }
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                ADAService.openOfferWall(androidLauncher, mediaId, rootStage.gameData.coreData.code);
            }
        });
    }
}
