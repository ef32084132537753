/*
 * Sends a garden layout delete request as a POST and decodes the reply into GardenLayoutDeleteRes.
 * The request is turned into JSON when the object is built. connect, convertResponse and onSuccess
 * each read the shared SessionData, so the id and key they use depend on what it holds at that
 * call.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutDelete extends AbstractHttp<GardenLayoutDeleteRes> {
    private final SessionData session;

    public GardenLayoutDelete(String url, GardenLayoutDeleteReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // A new request is built on each connect call, so the session id and crypto key are read
        // at send time, not at construction.
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);

        connectInternal(env, req);
    }

    @Override
    protected GardenLayoutDeleteRes convertResponse(Net.HttpResponse res) throws Exception {
        // Decoding uses the session's key as it stands when the reply arrives, before onSuccess
        // replaces it.
        return convertRes(res, session.cryptoKey, GardenLayoutDeleteRes.class);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GardenLayoutDeleteRes response) {
        // The returned id and key become the pair that later requests on this session send;
        // onFailure leaves them as they were.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }
}
