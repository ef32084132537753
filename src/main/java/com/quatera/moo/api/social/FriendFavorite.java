/*
 * Posts a FriendFavoriteReq and refreshes the session from the reply. The request is built with
 * the session's id and key at connect time, the reply is decoded with the session key, and
 * onSuccess copies the returned sessionId and cryptoKey into the SessionData for later calls.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendFavoriteReq;
import com.quatera.moo.api.social.model.FriendFavoriteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendFavorite extends AbstractHttp<FriendFavoriteRes> {
private SessionData session;

public FriendFavorite(final String url, final FriendFavoriteReq req, final SessionData sessionData) {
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
protected FriendFavoriteRes convertResponse(final Net.HttpResponse res) throws Exception {
	// This conversion runs on the key still in session; onSuccess replaces it only after the
	// decoded response exists.
	return convertRes(res, session.cryptoKey, FriendFavoriteRes.class);
}

@Override
public void onSuccess(final FriendFavoriteRes response) {
	session.sessionId = response.sessionId;
	session.cryptoKey = response.cryptoKey;
	Logger.debug("/c/social/fav RES:" + response);

}

@Override
public void onFailure(final int status, final byte[] response) {

}
}
