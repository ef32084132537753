/*
 * Sends a HEAD request to a fixed URL, setting only the URL and the shared timeout here, with no
 * body or encryption, and hands the raw reply to the subclass. Statuses from 200 to 399 go to
 * onSuccess and all others go to onFailure with an empty body. A transport failure reports
 * ERROR_IO and a network error without retrying, while a cancellation reports ERROR_IO only. end()
 * then runs the onEnd callback.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HttpUtil;

public abstract class HttpHead implements HttpClient {
    private final State state = new State();
    private final String url;
    private Runnable onEnd;

    public HttpHead(String url) {
        this.url = url;
    }

    @Override
    public void connect(Environment env) {
        // Only ended is reset; networkError from an earlier failure stays set when the instance is
        // reused.
        state.ended = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
            end();
        } else {
            final Net.HttpRequest req = new Net.HttpRequest("HEAD");
            req.setUrl(url);
            req.setTimeOut(ApiConstants.TIME_OUT_MILLIS);

            Net.HttpResponseListener reqListener = new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    try {
                        int status = response.getStatus().getStatusCode();
                        Logger.debug("HTTP status:" + status);
                        // Integer division: 200/200 and 399/200 both give 1, so any status from
                        // 200 to 399, including redirects and 304, counts as success; 404/200
                        // gives 2 and 199/200 gives 0.
                        if (status / 200 != 1) {
                            onFailure(status, StreamUtils.EMPTY_BYTES);
                            return;
                        }

                        onSuccess(response);
                    } finally {
                        end();
                    }
                }

                @Override
                public void failed(Throwable t) {
                    Logger.debug(url + " failed", t);
                    // Skipped once the call has ended, so the call never reports twice.
                    if (!state.ended) {
                        state.networkError = true;
                        onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
                        end();
                    }
                }

                @Override
                public void cancelled() {
                    Logger.debug(url + " cancelled");
                    if (!state.ended) {
                        onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
                        end();
                    }
                }
            };

            Gdx.net.sendHttpRequest(HttpUtil.toServer(req), reqListener);
        }
    }

    @Override
    public void process() {
        // do nothing.
    }

    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public ResultState getResultState() {
        // Never reports maintenance info or a retry; only networkError varies.
        return new ResultState(state.networkError, null, false, 0);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public abstract void onSuccess(Net.HttpResponse response);

    private void end() {
        state.ended = true;
        if (onEnd != null) {
            onEnd.run();
        }
    }

    private class State {
        private boolean networkError = false;
        private boolean ended;
    }
}
