/*
 * Fetches a whole URL into memory with one GET request and hands the body bytes to the subclass
 * through onSuccess, or a status code through onFailure. connect first checks network
 * availability, then sends the request through libGDX's Gdx.net with a 90-second timeout, and the
 * response listener runs asynchronously. A shared State records whether the request has ended, so
 * late failed or cancelled callbacks are ignored, and whether a transport failure occurred, which
 * getResultState reports. Each reported outcome finishes with end(), which runs the registered
 * onEnd callback.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HttpUtil;

import java.util.concurrent.TimeUnit;

public abstract class OnMemoryDownloader implements HttpClient {
    private class State {
        private boolean ended;
        private boolean networkError = false;
    }

    private static final int DOWNLOAD_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(90);

    private final State state = new State();
    private final String url;
    private Runnable onEnd;

    public OnMemoryDownloader(String url) {
        this.url = url;
    }

    @Override
    public void connect(Environment env) {
        // Reset so that callbacks from this connection are not suppressed by an earlier run that
        // already ended.
        state.ended = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            // -1 marks no network, and the response here is null, unlike the other failure paths,
            // which pass an empty array.
            onFailure(-1, null);
            end();
        } else {
            Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
            req.setUrl(url);
            req.setTimeOut(DOWNLOAD_TIMEOUT);
            Net.HttpResponseListener reqListener = new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    try {
                        int status = response.getStatus().getStatusCode();
                        Logger.debug("HTTP status:" + status);
                        // Integer division accepts 200–399: 206/200 is 1 and passes, while 404/200
                        // is 2 and 199/200 is 0, and both fail.
                        if (status / 200 != 1) {
                            onFailure(status, StreamUtils.EMPTY_BYTES);
                            return;
                        }
                        onSuccess(response.getResult());
                    } finally {
                        end();
                    }
                }

                @Override
                public void failed(Throwable t) {
                    Logger.debug(url + " failed", t);
                    // Skips reporting if a response already ended this request, so onEnd does not
                    // run a second time.
                    if (!state.ended) {
                        state.networkError = true;
                        onFailure(-2, StreamUtils.EMPTY_BYTES);
                        end();
                    }
                }

                @Override
                public void cancelled() {
                    Logger.debug(url + " cancelled");
                    if (!state.ended) {
                        onFailure(-2, StreamUtils.EMPTY_BYTES);
                        end();
                    }
                }
            };
            Gdx.net.sendHttpRequest(HttpUtil.toServer(req), reqListener);
        }
    }

    public abstract void onSuccess(byte[] response);

    @Override
    public void process() {
        //do nothing
    }

    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public ResultState getResultState() {
        // Only networkError is carried, and it is set only by failed, not by status failures or
        // cancellation.
        return new ResultState(state.networkError, null, false, 0);
    }

    private void end() {
        state.ended = true;
        if (this.onEnd != null) {
            this.onEnd.run();
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

}
