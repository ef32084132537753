/*
 * Sends a garden layout thumbnail request as a POST and decodes the reply into
 * GardenLayoutThumbnailRes. The request body becomes JSON in the constructor. The shared
 * SessionData supplies the session id and crypto key when the request is sent and the reply is
 * read, and it receives the new id and key from a successful reply.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutThumbnail extends AbstractHttp<GardenLayoutThumbnailRes> {
    private final SessionData session;

    public GardenLayoutThumbnail(String url, GardenLayoutThumbnailReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // Created on each connect call, so the id and key sent are the session's values at that
        // moment.
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);

        connectInternal(env, req);
    }

    @Override
    protected GardenLayoutThumbnailRes convertResponse(Net.HttpResponse res) throws Exception {
        // Decodes with the key the session holds when the reply arrives; onSuccess has not yet
        // replaced it.
        return convertRes(res, session.cryptoKey, GardenLayoutThumbnailRes.class);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GardenLayoutThumbnailRes response) {
        // Storing the returned id and key makes them the pair for the next request on this
        // session; onFailure leaves the session untouched.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }
}
