/*
 * Fetches the friend list with an authenticated POST, using the request and response models from
 * the social package. connect sends the session id and key, convertResponse decodes with the key
 * the shared session holds at that moment, and onSuccess stores the returned id and key in that
 * session so the next call uses them.
 */
package com.quatera.moo.api.list;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendListReq;
import com.quatera.moo.api.social.model.FriendListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendList extends AbstractHttp<FriendListRes> {

	private SessionData session;

	public FriendList(String url, FriendListReq list, SessionData session) {
		this.url = url;
		this.session = session;
		json = asJson(list);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected FriendListRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, FriendListRes.class);
	}

	@Override
	public void onSuccess(FriendListRes response) {
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;

		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
