/*
 * Holds billing constants for BillingManager: REQUEST_CODE tags the buy intent in buyProduct, and
 * getPackage returns the main activity's package name for every billing service call.
 */
package com.quatera.common.billing;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.RootStage;

public class BillingConfig {
	public static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
	public static final int REQUEST_CODE = 8765;

	public static String getPackage(RootStage rootStage) {
		AndroidLauncher context = AndroidLauncher.getMainActivity();
		return context.getPackageName();
	}
}
