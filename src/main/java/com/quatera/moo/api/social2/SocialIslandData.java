/*
 * Fetches island tile data by POSTing a SocialIslandDataReq with a code and a friendCode, and
 * decodes the reply into a SocialIslandDataRes carrying one islandTiles string. Its flow matches
 * SocialHomeData apart from the model types: serialize and log in the constructor, read the
 * session id and key in connect, decode with the session key, then store the reply's id and key.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.SocialIslandDataReq;
import com.quatera.moo.api.social2.model.SocialIslandDataRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class SocialIslandData extends AbstractHttp<SocialIslandDataRes> {
    final SessionData session;

    public SocialIslandData(String url, final SocialIslandDataReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected SocialIslandDataRes convertResponse(Net.HttpResponse res) throws Exception {
        // If another request on the same session changed the key after connect, that newer key is
        // the one used here.
        return convertRes(res, session.cryptoKey, SocialIslandDataRes.class);
    }

    @Override
    public void onSuccess(SocialIslandDataRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {

    }
}
