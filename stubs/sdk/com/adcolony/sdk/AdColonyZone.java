/*
 * Stand-in for an AdColony zone (AdColony SDK, not served by any registry); opaque to the app.
 */
package com.adcolony.sdk;

public class AdColonyZone {
}
