/*
 * Asks the server for the garden layout list with a POST and decodes the reply into
 * GardenLayoutListRes. The request body is turned into JSON in the constructor. The session id and
 * crypto key are taken from the shared SessionData when sending and decoding, and are then
 * refreshed from the reply.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutList extends AbstractHttp<GardenLayoutListRes> {
    private final SessionData session;

    public GardenLayoutList(String url, GardenLayoutListReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // The session values are read here, at send time, so a session updated by an earlier reply
        // is picked up.
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);

        connectInternal(env, req);
    }

    @Override
    protected GardenLayoutListRes convertResponse(Net.HttpResponse res) throws Exception {
        // Decodes with the key the session holds now; onSuccess swaps it only after this returns a
        // result.
        return convertRes(res, session.cryptoKey, GardenLayoutListRes.class);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GardenLayoutListRes response) {
        // Copying both fields keeps the id and key paired for the next call; a failure changes
        // neither.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }
}
