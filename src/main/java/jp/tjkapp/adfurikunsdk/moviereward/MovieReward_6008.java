/*
 * Inherits all behavior, reporting one static reward movie data shared by every instance.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieReward_6008 extends MovieBase_6008 {
    private static final MovieRewardData mRewardData = new MovieRewardData("6008", "Five");

    @Override
    public MovieRewardData getMovieData() {
        return mRewardData;
    }
}
