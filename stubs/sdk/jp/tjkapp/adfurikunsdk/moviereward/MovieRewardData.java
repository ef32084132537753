/*
 * Stand-in for the Adfurikun SDK's reward video data (not served by any registry).
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData extends MovieData {
    public MovieRewardData(String adnetworkKey, String adnetworkName) {
        super(adnetworkKey, adnetworkName);
    }
}
