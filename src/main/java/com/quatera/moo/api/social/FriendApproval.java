/*
 * Posts a FriendApprovalReq and keeps a SessionData in step with the server. connect signs the
 * request with the session's current id and key, convertResponse decodes the reply with that key,
 * and onSuccess stores the id and key from the reply so the next call on this session uses them.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendApprovalReq;
import com.quatera.moo.api.social.model.FriendApprovalRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendApproval extends AbstractHttp<FriendApprovalRes> {

/**
 * The caller's object, not a copy: the writes in onSuccess are seen by every holder of it.
 */
private SessionData session;

public FriendApproval(final String url, final FriendApprovalReq req, final SessionData sessionData) {
	this.url = url;
	this.session = sessionData;
	this.json = asJson(req);
	Logger.debug("REQUEST JSON:" + json);
}

@Override
public void connect(final Environment env) {
	final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
	processReq(req, session.sessionId, session.cryptoKey);
	connectInternal(env, req);
}

@Override
protected FriendApprovalRes convertResponse(final Net.HttpResponse res) throws Exception {
	return convertRes(res, session.cryptoKey, FriendApprovalRes.class);
}

@Override
public void onSuccess(final FriendApprovalRes response) {
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug(url + " RES:" + response);
}

@Override
public void onFailure(final int status, final byte[] response) {
}
}
