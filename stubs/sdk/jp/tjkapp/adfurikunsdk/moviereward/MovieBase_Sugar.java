/*
 * Stand-in for the Adfurikun SDK's generic worker whose subclasses only name their network (not
 * served by any registry; SDK internal, extended by the adapter MovieInter_6998): no network SDK
 * stands behind it, so it never has an ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieBase_Sugar extends AdnetworkWorker {
    protected String ADNETWORK_KEY;
    protected String ADNETWORK_NAME;
    protected MovieData mMovieData;

    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public MovieData getMovieData() {
        return mMovieData;
    }
}
