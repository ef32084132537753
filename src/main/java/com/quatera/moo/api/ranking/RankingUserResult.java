/*
 * Posts the same RankingUserRankReq shape as RankingUserProgress but decodes the reply into
 * RankingUserResultRes, which adds point and received to rank. The session id and key flow the
 * same way: read in connect, used by convertResponse, then replaced in onSuccess.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingUserRankReq;
import com.quatera.moo.api.ranking.model.RankingUserResultRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingUserResult extends AbstractHttp<RankingUserResultRes> {

	private SessionData session;

	public RankingUserResult(String url, RankingUserRankReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, this.session.sessionId, this.session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected RankingUserResultRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, this.session.cryptoKey, RankingUserResultRes.class);
	}

	@Override
	public void onSuccess(RankingUserResultRes response) {
		// The response type reaches ApiResponse through RankingUserRankRes, which is where these
		// two fields come from.
		this.session.sessionId = response.sessionId;
		this.session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
