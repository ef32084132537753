/*
 * Stand-in for an AdColony interstitial (AdColony SDK, not served by any registry); none is ever
 * filled, and one that did exist would be expired and show nothing.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    public boolean show() {
        return false;
    }

    public boolean isExpired() {
        return true;
    }

    public boolean destroy() {
        return true;
    }
}
