/*
 * Stand-in for the Adfurikun SDK's worker for ad network 6008 (not served by any registry; SDK
 * internal, extended by the adapter MovieReward_6008): that network's SDK is absent, so it never
 * has an ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

abstract class MovieBase_6008 extends AdnetworkWorker {
    @Override
    public String getAdnetworkKey() {
        return "6008";
    }
}
