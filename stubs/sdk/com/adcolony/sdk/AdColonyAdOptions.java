/*
 * Stand-in for AdColony ad options (AdColony SDK, not served by any registry); opaque to the app.
 */
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
