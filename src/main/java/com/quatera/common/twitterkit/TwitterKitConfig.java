/*
 * Holds the activity request code used for Twitter login results.
 */
package com.quatera.common.twitterkit;

public class TwitterKitConfig {
  public static final int REQUEST_CODE = 1400;
}
