/*
 * Purchase model for the regular welcome package: it lists the entries for its type and decides
 * whether buying is allowed from payment support and token status.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class PackagePurchaseModel {

    protected final GameData gameData;
    public final WelcomePackageManager.Type type;
    private final boolean iapAvailability;

    public PackagePurchaseModel(GameData gameData, IapManager iapManager, WelcomePackageManager.Type type) {
        this.gameData = gameData;
        this.type = type;
        // Payment support is read once here, so canMakePayment() reports this value for the
        // model's whole lifetime.
        this.iapAvailability = iapManager.canMakePayment();
    }

    public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
        Array<WelcomePackageItemIcon.IWelcomePackage> packages = new Array<>();
        for (WelcomePackageItemIcon.IWelcomePackage item : WelcomePackageManager.getPackages(this.gameData, this.type)) {
            packages.add(item);
        }
        return packages;
    }

    public boolean canMakePayment() {
        return this.iapAvailability;
    }

    public boolean isUnderTransfer() {
        // Any status other than 2 counts as under transfer, including 1, which
        // PackageAnnounceModel treats as fixed.
        return this.gameData.sessionData.tokenStatus != 2;
    }

    public boolean canPurchase() {
        return canMakePayment() && !isUnderTransfer();
    }


}
