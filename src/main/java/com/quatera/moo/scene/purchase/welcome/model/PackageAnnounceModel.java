/*
 * Announcement model for the regular welcome package: it reads the entries for its type from
 * WelcomePackageManager and derives token status and deadline from gameData.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

import java.util.concurrent.TimeUnit;

public class PackageAnnounceModel {

    private final GameData gameData;
    private final WelcomePackageManager.Type type;

    public PackageAnnounceModel(GameData gameData, WelcomePackageManager.Type type) {
        this.gameData = gameData;
        this.type = type;
    }

    public boolean isTokenStatusFixed() {
        // Only token statuses 1 and 2 count as fixed; any other value returns false.
        switch (this.gameData.sessionData.tokenStatus) {
            case 1:
            case 2:
                return true;
        }
        return false;
    }

    public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
        Array<WelcomePackageItemIcon.IWelcomePackage> packages = new Array<>();
        // A fresh Array is built on each call.
        for (WelcomePackageItemIcon.IWelcomePackage item : WelcomePackageManager.getPackages(this.gameData, this.type)) {
            packages.add(item);
        }
        return packages;
    }

    public WelcomePackageManager.Type getWelcomePackageType() {
        return this.type;
    }

    public long getTimeLimit() {
        // The offer ends seven days (604,800,000 ms) after welcome_package_start.
        return this.gameData.userData.welcome_package_start + TimeUnit.DAYS.toMillis(7);
    }
}
