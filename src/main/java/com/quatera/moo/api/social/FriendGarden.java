/*
 * Posts a FriendGardenReq and decodes a FriendGardenRes carrying userData, tiles and a CoreData.
 * The session's id and key sign the request, the same key decodes the reply, and onSuccess writes
 * the returned id and key back into the SessionData; the garden payload itself is only logged
 * here.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendGardenReq;
import com.quatera.moo.api.social.model.FriendGardenRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendGarden extends AbstractHttp<FriendGardenRes> {

private SessionData session;

public FriendGarden(final String url, final FriendGardenReq req, final SessionData sessionData) {
	this.url = url;
	this.session = sessionData;
	this.json = asJson(req);
	Logger.debug(url + " REQUEST JSON:" + json);
}

@Override
public void connect(final Environment env) {
	final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
	processReq(req, session.sessionId, session.cryptoKey);
	// connectInternal gets the request only after processReq has applied the session values to it.
	connectInternal(env, req);
}

@Override
protected FriendGardenRes convertResponse(final Net.HttpResponse res) throws Exception {
	return convertRes(res, session.cryptoKey, FriendGardenRes.class);
}

@Override
public void onSuccess(final FriendGardenRes response) {
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug(url + " RES:" + response);
}

@Override
public void onFailure(final int status, final byte[] response) {
}
}
