/*
 * Posts a FriendRequestReq and decodes a FriendRequestRes whose returnCode, maxFriends and
 * maxRequest are not read here. The request carries the session's id and key, the reply is decoded
 * with the session key, and on success both are replaced by the reply's values.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendRequestReq;
import com.quatera.moo.api.social.model.FriendRequestRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendRequest extends AbstractHttp<FriendRequestRes> {

private SessionData session;

public FriendRequest(final String url, final FriendRequestReq req, final SessionData sessionData) {
	this.url = url;
	this.session = sessionData;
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
protected FriendRequestRes convertResponse(final Net.HttpResponse res) throws Exception {
	return convertRes(res, session.cryptoKey, FriendRequestRes.class);
}

@Override
public void onSuccess(final FriendRequestRes response) {
	// Written before the log line, whatever returnCode holds, since returnCode is not checked
	// anywhere in this class.
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug("/friend/req RES:" + response);

}

@Override
public void onFailure(final int status, final byte[] response) {

}
}
