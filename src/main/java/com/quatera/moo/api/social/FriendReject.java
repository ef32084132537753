/*
 * Posts a FriendRejectReq and updates the session with the credentials in the FriendRejectRes.
 * connect applies the current session id and key, convertResponse decodes with the session key,
 * and onSuccess stores the reply's sessionId and cryptoKey.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendRejectReq;
import com.quatera.moo.api.social.model.FriendRejectRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendReject extends AbstractHttp<FriendRejectRes> {

private SessionData session;

public FriendReject(final String url, final FriendRejectReq req, final SessionData sessionData) {
	this.url = url;
	this.session = sessionData;
	this.json = asJson(req);
	Logger.debug("REQUEST JSON:" + json);
}

@Override
public void connect(final Environment env) {
	final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
	// The id and key are read here at send time, not in the constructor, so a success on the same
	// session between construction and connect is picked up.
	processReq(req, session.sessionId, session.cryptoKey);
	connectInternal(env, req);
}

@Override
protected FriendRejectRes convertResponse(final Net.HttpResponse res) throws Exception {
	return convertRes(res, session.cryptoKey, FriendRejectRes.class);
}

@Override
public void onSuccess(final FriendRejectRes response) {
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug(url + " RES:" + response);
}

@Override
public void onFailure(final int status, final byte[] response) {
}
}
