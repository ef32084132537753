/*
 * Announcement model for a limited-time package. It wraps one LimitedPackage and answers the base
 * model's queries from it instead of from gameData: items become tile entries, and the deadline
 * comes from the package's own end date.
 */
package com.quatera.moo.scene.purchase.welcome.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class LimitedTimePackageAnnounceModel extends PackageAnnounceModel {

	private final LimitedPackage limitedPackage;

	public LimitedTimePackageAnnounceModel(GameData gameData, WelcomePackageManager.Type type) {
		// Rejects construction without a package, so every instance holds one.
		super(gameData, type);
		throw new UnsupportedOperationException(
			"must use: LimitedTimePackageAnnounceModel(GameData, Type, LimitedPackage )"
		);
	}

	public LimitedTimePackageAnnounceModel(GameData gameData, WelcomePackageManager.Type type,
		LimitedPackage limitedPackage) {
		super(gameData, type);
		this.limitedPackage = limitedPackage;
	}

	public int getId() {
		return limitedPackage.id;
	}

	@Override
	public long getTimeLimit() {
		// endDate is treated as seconds: 60 is added and the sum is converted to milliseconds,
		// matching the base class; an endDate of 1000 gives 1,060,000.
		return (limitedPackage.endDate + 60L) * 1000L;
	}

	public String getDisplayText(Lang lang) {
		return limitedPackage.getDisplayText(lang);
	}

	public LimitedPackage getEntiry() {
		return limitedPackage;
	}

	@Override
	public Array<WelcomePackageItemIcon.IWelcomePackage> getPackages() {
		final Array<WelcomePackageItemIcon.IWelcomePackage> packages = new Array<>();
		// A fresh Array is built on each call, holding the package items themselves.
		for (final LimitedPackageItem item : limitedPackage.items) {
			packages.add(item);
		}
		return packages;
	}
}
