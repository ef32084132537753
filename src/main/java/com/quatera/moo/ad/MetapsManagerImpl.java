/*
 * Takes a launcher and a stage but keeps neither, and showOffers has an empty body, so asking for
 * offers has no effect.
 */
package com.quatera.moo.ad;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.MetapsManager;

public class MetapsManagerImpl implements MetapsManager {

	public MetapsManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
	}

	@Override
	public void showOffers() {
	}
}
