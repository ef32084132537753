/*
 * Stand-in for the Adfurikun SDK's interstitial video data (not served by any registry; SDK
 * internal, used by the adapters MovieBase_6002, MovieInter_6009 and MovieInter_6998).
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieInterData extends MovieData {
    MovieInterData(String adnetworkKey, String adnetworkName) {
        super(adnetworkKey, adnetworkName);
    }
}
