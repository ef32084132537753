/*
 * Sends a garden layout rename request as a POST and decodes the reply into GardenLayoutRenameRes.
 * The JSON body is built once from the request object. The shared SessionData provides the id and
 * key for sending and decoding, and onSuccess stores the new pair from the reply.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutRename extends AbstractHttp<GardenLayoutRenameRes> {
    private final SessionData session;

    public GardenLayoutRename(String url, GardenLayoutRenameReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // Built per connect call, so the id and key are whatever the session holds when the
        // request is sent.
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);

        connectInternal(env, req);
    }

    @Override
    protected GardenLayoutRenameRes convertResponse(Net.HttpResponse res) throws Exception {
        // Uses the session's current key; it still holds the old value here because onSuccess runs
        // later.
        return convertRes(res, session.cryptoKey, GardenLayoutRenameRes.class);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GardenLayoutRenameRes response) {
        // Writing the returned pair back keeps later requests on this session in step with the
        // server; onFailure writes nothing.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }
}
