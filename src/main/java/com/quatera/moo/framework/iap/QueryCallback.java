/*
 * Receives the string-to-string map of prices from a price query, or a failure.
 */
package com.quatera.moo.framework.iap;

import com.badlogic.gdx.utils.ObjectMap;

public interface QueryCallback {
	void onResult(ObjectMap<String, String> priceStrings);
	void onFailure();
}
