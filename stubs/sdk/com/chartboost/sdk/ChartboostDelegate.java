/*
 * Stand-in for the Chartboost SDK's delegate base class (not served by any registry); the app's
 * delegate overrides nothing.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
