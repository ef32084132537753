/*
 * Posts a RecommendGardenListReq and decodes a RecommendGardenListRes holding RecommendGardenData
 * entries. As with the friend calls, the session's id and key go into the request at connect time,
 * the reply is decoded with the session key, and onSuccess replaces the session's id and key with
 * those the reply returns; the list itself is only logged.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.RecommendGardenListReq;
import com.quatera.moo.api.social.model.RecommendGardenListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RecommendGardenList extends AbstractHttp<RecommendGardenListRes> {
private SessionData session;

public RecommendGardenList(final String url, final RecommendGardenListReq req, final SessionData sessionData) {
	this.url = url;
	this.session = sessionData;
	// The body is fixed here from code and uuid; the request object is not kept.
	this.json = asJson(req);
	Logger.debug(url + " REQUEST JSON:" + json);
}

@Override
public void connect(final Environment env) {
	final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
	processReq(req, session.sessionId, session.cryptoKey);
	connectInternal(env, req);
}

@Override
protected RecommendGardenListRes convertResponse(final Net.HttpResponse res) throws Exception {
	return convertRes(res, session.cryptoKey, RecommendGardenListRes.class);
}

@Override
public void onSuccess(final RecommendGardenListRes response) {
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug(url + " RES:" + response);
}

@Override
public void onFailure(final int status, final byte[] response) {
}
}
