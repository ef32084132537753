/*
 * Sends a limited-package purchase as an authenticated POST. The constructor serializes the
 * request, including its save data, and logs it; connect passes the stored session id and key to
 * processReq before connectInternal, and convertResponse decodes the reply with the key the
 * session holds at that time.
 */
package com.quatera.moo.api.limitedpackage;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LimitedPackagePurchase extends AbstractHttp<LimitedPackagePurchaseRes> {
	private SessionData session;

	public LimitedPackagePurchase(String url, LimitedPackagePurchaseReq limitedPackageList, SessionData session) {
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
	protected LimitedPackagePurchaseRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, LimitedPackagePurchaseRes.class);
	}

	@Override
	public void onSuccess(LimitedPackagePurchaseRes response) {
		// Both values are replaced in the shared session object, so the next request from any
		// class holding it sends the new id and key.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;

		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
