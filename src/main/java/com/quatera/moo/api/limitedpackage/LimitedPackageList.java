/*
 * Fetches the limited-package list with an authenticated POST and keeps the shared session
 * current. The constructor serializes the request and logs it; connect passes the session id and
 * key to processReq before connectInternal, convertResponse decodes the reply using the session
 * key, and onSuccess writes the returned id and key back into the session.
 */
package com.quatera.moo.api.limitedpackage;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LimitedPackageList extends AbstractHttp<LimitedPackageListRes> {
	private SessionData session;

	public LimitedPackageList(String url, LimitedPackageListReq limitedPackageList, SessionData session) {
		this.url = url;
		this.session = session;
		json = asJson(limitedPackageList);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected LimitedPackageListRes convertResponse(Net.HttpResponse res) throws Exception {
		// Reads the key from the session at call time, so it uses whichever key the session holds
		// when the reply is converted.
		return convertRes(res, session.cryptoKey, LimitedPackageListRes.class);
	}

	@Override
	public void onSuccess(LimitedPackageListRes response) {
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;

		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
