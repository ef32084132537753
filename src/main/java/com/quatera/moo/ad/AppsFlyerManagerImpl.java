/*
 * Reports AppsFlyer tracking to the shared AppsFlyerLib instance: the customer user id, and a
 * tutorial-completion event sent with the launcher as context.
 */
package com.quatera.moo.ad;

import com.appsflyer.AppsFlyerLib;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.ad.AppsFlyerManager;

import java.util.HashMap;

public class AppsFlyerManagerImpl implements AppsFlyerManager {

	private final AndroidLauncher launcher;

	public AppsFlyerManagerImpl(AndroidLauncher launcher) {
		this.launcher = launcher;

	}

	@Override
	public void setCustomerUserId(String customerUserId) {
		AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
	}

	@Override
    public void trackTutorialClear() {
		// The event carries an empty value map, so only the event name is recorded.
		AppsFlyerLib.getInstance().trackEvent(launcher, "af_tutorial_completion", new HashMap<String, Object>());
    }
}
