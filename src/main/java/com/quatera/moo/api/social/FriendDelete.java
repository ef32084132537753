/*
 * Sends a FriendDeleteReq by POST and rotates the session credentials. Each call reads sessionId
 * and cryptoKey from the shared SessionData when it connects and decodes with the key still held
 * there; only onSuccess overwrites them, so calls on one session chain through the values the last
 * success left.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendDeleteReq;
import com.quatera.moo.api.social.model.FriendDeleteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendDelete extends AbstractHttp<FriendDeleteRes> {

private SessionData session;

public FriendDelete(final String url, final FriendDeleteReq req, final SessionData sessionData) {
	this.url = url;
	this.session = sessionData;
	// Only the json form of req is kept, so edits to req after construction are not sent.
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
protected FriendDeleteRes convertResponse(final Net.HttpResponse res) throws Exception {
	return convertRes(res, session.cryptoKey, FriendDeleteRes.class);
}

@Override
public void onSuccess(final FriendDeleteRes response) {
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug(url + " RES:" + response);
}

@Override
public void onFailure(final int status, final byte[] response) {
}
}
