/*
 * Sets up the inherited network key, name and interstitial movie data when constructed.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieInter_6998 extends MovieBase_Sugar {

    public MovieInter_6998() {
        ADNETWORK_KEY = "6998";
        ADNETWORK_NAME = "Adcorsa";
        mMovieData = new MovieInterData(ADNETWORK_KEY, ADNETWORK_NAME);
    }
}
