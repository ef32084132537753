/*
 * Sends the game-start request without a session: the request is turned into JSON once, compressed
 * at connect time, and posted with base headers only. The reply is inflated, decoded as UTF-8 and
 * parsed into GameBeginRes. Unlike the session-bound calls, nothing is encrypted with a crypto key
 * and no SessionData is read or changed.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.exception.JsonConvertException;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

public class GameBegin extends AbstractHttp<GameBeginRes> {

    public GameBegin(final String url, final GameBeginReq req) {
        this.url = url;
        // A fresh ObjectMapper is built for each request instead of going through asJson.
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            final String json = objectMapper.writeValueAsString(req);
            this.json = json;
        } catch (final JsonProcessingException e) {
            // JsonConvertException is thrown without a throws clause, so it is unchecked and a
            // failed serialization aborts construction.
            throw new JsonConvertException(e);
        }

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        setUrlAndBaseHeaders(req, url);
        final byte[] defbytes = deflateJson(json);
        // The length passed is the size of the compressed bytes, not of the JSON string, so the
        // content length matches what is actually sent.
        req.setContent(new ByteArrayInputStream(defbytes), defbytes.length);
        connectInternal(env, req);
    }

    @Override
    protected GameBeginRes convertResponse(final Net.HttpResponse res) throws Exception {
        final byte[] bytes = res.getResult();
        // The raw body is inflated before decoding; there is no key step, because this call has no
        // session.
        final byte[] infBytes = ZlibUtils.inflate(bytes);

        final String resJson = new String(infBytes, ApiConstants.UTF8);
        return fromJson(resJson, GameBeginRes.class);
    }

    @Override
    public void onSuccess(final GameBeginRes response) {
        // Only logs the reply; no session state is kept from it.
        Logger.debug("/usr/begin RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] response) { /* do nothing*/ }
}
