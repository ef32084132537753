/*
 * Receives the tab the player picked, so the scene can switch to it.
 */
package com.quatera.moo.scene.home_storage;

import com.quatera.moo.scene.home_storage.layout.HomeStorageTab;

public interface HomeStorageTabCallback {
	void onTabSwitch(HomeStorageTab tab);
}
