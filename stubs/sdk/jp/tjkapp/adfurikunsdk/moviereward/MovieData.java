/*
 * Stand-in for the Adfurikun SDK's ad network data (not served by any registry): which network
 * played.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {
    public String adnetworkKey;
    public String adnetworkName;

    public MovieData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }
}
