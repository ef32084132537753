/*
 * Purchase model for a limited-time package: it wraps one LimitedPackage, reports its price and
 * texts, and runs the purchase through WelcomePackageManager. purchase() first starts the flow,
 * then hands the package to the manager with wrapped callbacks, and the success wrapper completes
 * the purchase before the caller's code runs. toCoupons() and getPackages() turn the package items
 * into coupons or tile entries.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class LimitedTimePackagePurchaseModel extends PackagePurchaseModel {

    private final LimitedPackage limitedPackage;

    public LimitedTimePackagePurchaseModel(GameData gameData, IapManager iapManager, WelcomePackageManager.Type type) {
        super(gameData, iapManager, type);
        // Always throws, so every instance is built with a package through the other constructor.
        throw new UnsupportedOperationException("must use: LimitedTimePackageAnnounceModel(GameData, Type, LimitedPackage )");
    }

    public LimitedTimePackagePurchaseModel(
            GameData gameData,
            IapManager iapManager,
            WelcomePackageManager.Type type,
            LimitedPackage limitedPackage) {
        super(gameData, iapManager, type);
        this.limitedPackage = limitedPackage;
    }

    public int getId() {
        return this.limitedPackage.id;
    }

    public String getValue() {
        return this.limitedPackage.value;
    }

    public String getConfirmText(Lang lang) {
        return this.limitedPackage.getConfirmText(lang);
    }

    public String getCautionText(Lang lang) {
        return this.limitedPackage.getCautionText(lang);
    }

    public int getShortRuby() {
        // Rubies still needed: the package value parsed as an integer, minus the player's rubies,
        // floored at 0. A value of "500" with 320 rubies gives 180, and with 600 rubies gives 0; a
        // value that is not a number counts as 0, so the result is 0.
        int value = 0;
        try {
            value = Integer.valueOf(this.limitedPackage.value);
        } catch (NumberFormatException e) {
        }
        return Math.max(value - this.gameData.coreData.ruby, 0);
    }

    public void purchase(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        // The start call is made before the purchase request is handed to the manager.
        WelcomePackageManager.startLimitedTimePackagePurchase(rootStage);
        WelcomePackageManager.purchaseLimitedTimePackage(
                rootStage,
                this.limitedPackage,
                newOnSuccessRunnable(rootStage, onSuccess),
                newOnFailureRunnable(rootStage, onFailure)
        );
    }

    /**
     * 購入成功後にcomplete
     */
    private Runnable newOnSuccessRunnable(final RootStage rootStage, final Runnable onSuccess) {
        return new Runnable() {
            @Override
            public void run() {
                // Completion runs before onSuccess, so the caller's code follows a completed
                // purchase.
                WelcomePackageManager.completePackagePurchase(rootStage);
                onSuccess.run();
            }
        };
    }

    private Runnable newOnFailureRunnable(RootStage rootStage, final Runnable onFailure) {
        return new Runnable() {
            @Override
            public void run() {
                onFailure.run();
            }
        };
    }

    public Coupon[] toCoupons() {
        // One coupon per package item, in the same order, each copying only the present type, code
        // and value.
        Coupon[] coupons = new Coupon[limitedPackage.items.size()];
        for (int i = 0; i < limitedPackage.items.size(); i++) {
            LimitedPackageItem item = limitedPackage.items.get(i);
            coupons[i] = toCoupon(item);
        }
        return coupons;
    }

    private Coupon toCoupon(LimitedPackageItem item) {
        Coupon instance = new Coupon();
        instance.presentType = item.presentType;
        instance.presentCode = item.presentCode;
        instance.value = item.value;
        return instance;
    }

    @Override
    public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
        Array<WelcomePackageItemIcon.IWelcomePackage> packages = new Array<>();
        for (LimitedPackageItem item : this.limitedPackage.items) {
            packages.add(item);
        }
        return packages;
    }
}
