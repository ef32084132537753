/*
 * Declares the Chartboost calls the platform must supply: rewarded-video caching with its
 * cache-time check, and interstitial display.
 */
package com.quatera.moo.framework.ad.chartboost;

public interface ChartboostManager {
  boolean shouldCacheRewardedVideo();

  void updateLastCacheRewardedVideo();

  void cacheRewardedVideo();

  void showInterstitial();
}
