/*
 * Sends an encrypted JSON API request over libGDX networking and turns the reply into a typed
 * result or a failure code. A subclass sets json and url, prepares the request with processReq and
 * passes it to connectInternal. For a 200 reply the listener calls the subclass's convertResponse,
 * usually through convertRes, and then onSuccess. Other outcomes reach onFailure with an HTTP
 * status or a negative ApiConstants code; a transport failure below the retry limit instead only
 * ends the call. The call finishes through end(), which runs onEnd, where the owner can read
 * getResultState.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.api.exception.JsonConvertException;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.HttpUtil;
import com.quatera.moo.logic.ZlibUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

//その後のエラーハンドリングをしやすくするためのクラス
public abstract class AbstractHttp<S> implements HttpClient {
    /**
     * Number of transport failures that may ask for a retry. Starting from 0, three failures raise
     * the count to 1, 2 and 3, and each one asks for a retry; a fourth failure, with the count at
     * 3, sets networkError and reports ERROR_IO.
     */
    protected static final int MAX_RETRY_COUNT = 3;
    /**
     * Lives as long as the instance. connectInternal resets only ended and retry, so retryCount,
     * networkError and maintenanceRes carry over when the same object connects again.
     */
    private final AbstractHttp<S>.State state = new State();
    private static final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Request body text; must be set before processReq, since deflateJson calls getBytes on it.
     */
    protected String json;
    protected String url;

    private Runnable onEnd;

    protected final void connectInternal(Environment env, Net.HttpRequest req) {
        state.ended = false;
        state.retry = false;
        // Without a network nothing is sent: onFailure and end() run at once on the calling
        // thread.
        if (!HttpUtil.isNetworkAvailable(env)) {
            onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
            end();
        } else {
            Logger.debug("Start http request. hashCode:" + hashCode() + " URL:" + url);
            Net.HttpResponseListener reqListener = new HttpResponseListenerImpl();
            Gdx.net.sendHttpRequest(HttpUtil.toServer(req), reqListener);
        }
    }

    public abstract void connect(Environment env);

    /**
     * Seeds the retry counter, so a new instance can continue an earlier count; a value of 3 or
     * more makes the next transport failure final.
     */
    public void setRetryCount(int retryCount) {
        state.retryCount = retryCount;
    }

    /**
     * Jackson's checked exception is wrapped in JsonConvertException, which the method does not
     * declare, so callers need no try block.
     */
    protected String asJson(Object obj) {
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new JsonConvertException(e);
        }
    }

    protected <T> T fromJson(String resJson, Class<T> valueType) {
        try {
            return objectMapper.readValue(resJson, valueType);
        } catch (Exception e) {
            Logger.debug("resJson:" + resJson);
            throw new JsonConvertException(e);
        }
    }

    protected Net.HttpRequest setCryptoContent(Net.HttpRequest req, byte[] data, byte[] cryptoKey) {
        byte[] enc = CryptoUtil.encryptByAesCfbNoPadding(data, cryptoKey);
        req.setContent(new ByteArrayInputStream(enc), enc.length);
        return req;
    }

    /**
     * Undoes processReq in reverse order: it decrypts the whole body with the key, then inflates
     * it. A DataFormatException here is not a JsonConvertException, so the listener treats it as
     * an HTTP error and passes status 200 to onFailure.
     */
    protected byte[] getCryptoContent(Net.HttpResponse res, byte[] cryptoKey) throws DataFormatException {
        byte[] bytes = res.getResult();
        byte[] decData = CryptoUtil.decryptByAesCfbNoPadding(bytes, cryptoKey);
        return ZlibUtils.inflate(decData);
    }

    protected Net.HttpRequest processReq(Net.HttpRequest req, byte[] cryptoKey) {
        return processReq(req, null, cryptoKey);
    }

    /**
     * Deflates json before encrypting it, which mirrors getCryptoContent; the session header is
     * added only when sessionId is not null.
     */
    protected Net.HttpRequest processReq(Net.HttpRequest req, String sessionId, byte[] cryptoKey) {
        setUrlAndBaseHeaders(req, url);
        if (sessionId != null) {
            setSessionId(req, sessionId);
        }
        byte[] defBytes = deflateJson(json);
        setCryptoContent(req, defBytes, cryptoKey);
        return req;
    }

    @Override
    public void process() {
        // do nothing.
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Called only for status 200. A JsonConvertException becomes ERROR_CONVERT_RESPONSE; any other
     * exception sends the status and the raw body down the error path.
     */
    protected abstract S convertResponse(Net.HttpResponse response) throws Exception;

    /**
     * A null or unparseable body yields an empty ErrorRes instead of an exception, so the caller
     * can still compare errRes.code.
     */
    private ErrorRes createErrorRes(byte[] bytes) {
        String resJson = "";
        if (bytes != null) {
            resJson = new String(bytes, ApiConstants.UTF8);
        }

        ErrorRes errRes;
        try {
            errRes = objectMapper.readValue(resJson, ErrorRes.class);
        } catch (IOException e) {
            Logger.debug("Json parse error. json[" + resJson + "]");
            errRes = new ErrorRes();
        }
        return errRes;
    }

    public abstract void onSuccess(S result);

    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    private void end() {
        state.ended = true;
        if (onEnd != null) {
            onEnd.run();
        }
    }

    /**
     * Reports a retry only when the last transport failure asked for one and retryCount is at most
     * 3, the same limit as MAX_RETRY_COUNT.
     */
    @Override
    public ResultState getResultState() {
        return new ResultState(state.networkError, state.maintenanceRes,
                state.retry && state.retryCount <= 3, state.retryCount);
    }

    protected Net.HttpRequest setUrlAndBaseHeaders(Net.HttpRequest req, String url) {
        req.setUrl(url);
        req.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
        req.setHeader("Content-Type", "application/moo");
        if (PackageType.isDebugModePackage()) {
            req.setHeader("X-MOO-DEBUG", "TRUE");
        }

        return req;
    }

    protected Net.HttpRequest setSessionId(Net.HttpRequest req, String sessionId) {
        req.setHeader("sessionId", sessionId);
        return req;
    }

    protected byte[] deflateJson(String json) {
        byte[] data = json.getBytes(ApiConstants.UTF8);
        return ZlibUtils.deflate(data);
    }

    protected <T> T convertRes(Net.HttpResponse res, byte[] cryptoKey, final Class<T> valueType) throws Exception {
        byte[] data = getCryptoContent(res, cryptoKey);
        String resJson = new String(data, ApiConstants.UTF8);
        return fromJson(resJson, valueType);
    }

    private class HttpResponseListenerImpl implements Net.HttpResponseListener {
        @Override
        public void handleHttpResponse(Net.HttpResponse response) {
            Logger.debug("called AbstractHttp$HttpResponseListenerImpl#handleHttpResponse");
            Logger.debug("received http response. hashCode:" + AbstractHttp.this.hashCode() + " URL:" + url);
            try {
                final int status = response.getStatus().getStatusCode();
                Logger.debug("HTTP STATUS:" + status);
                final S result;
                try {
                    // Any status other than 200, including other 2xx codes, is forced into the
                    // generic catch so it shares the error path with conversion failures.
                    if (status != 200) throw new Exception();
                    result = convertResponse(response);
                } catch (JsonConvertException e) {
                    // Reports ERROR_CONVERT_RESPONSE with no body; the HTTP status is not passed
                    // on.
                    Logger.debug("Json convert エラー", e);
                    onFailure(ApiConstants.ERROR_CONVERT_RESPONSE, null);
                    return;
                } catch (Exception e) {
                    // Starts empty so onFailure still gets a non-null array if reading the body
                    // throws.
                    byte[] bytes = new byte[0];
                    try {
                        bytes = response.getResult();
                        ErrorRes errRes = createErrorRes(bytes);
                        Logger.debug("ErrorRes:" + errRes);
                        // 503 takes priority, and its body is parsed as maintenance info.
                        // Otherwise an error code equal to ERROR_CRYPTO marks a network error for
                        // getResultState.
                        if (status == ApiConstants.STATUSCODE_SERVER_MAINTENANCE) {
                            state.setMaintenanceRes(bytes);
                        } else if (ApiConstants.ERROR_CRYPTO.equals(errRes.code)) {
                            Logger.debug("Session Error url:" + url);
                            state.networkError = true;
                        }
                    } finally {
                        // Runs in finally so onFailure receives the real status even when reading
                        // or parsing the body throws.
                        Logger.debug("Error status:" + status);
                        onFailure(status, bytes);
                    }
                    return;
                }
                onSuccess(result);
            } finally {
                end();
            }
        }

        /**
         * Ignored once the call has ended. Below the limit it flags a retry and ends without
         * onFailure, so the owner can check getResultState and reconnect; at the limit it reports
         * ERROR_IO and a network error.
         */
        @Override
        public void failed(Throwable t) {
            Logger.debug("called AbstractHttp$HttpResponseListenerImpl#failed caused by : " + t.getMessage());
            Logger.debug("received http response. hashCode:" + AbstractHttp.this.hashCode() + " URL:" + url);

            if (!state.ended) {
                if (state.retryCount < MAX_RETRY_COUNT) {
                    state.retry = true;
                    state.retryCount++;
                    Logger.debug("retry:" + state.retryCount + "times...");
                    // retryを通知するために終了させる
                    end();
                } else {
                    state.networkError = true;
                    onFailure(ApiConstants.ERROR_IO, null);
                    end();
                }
            }
        }

        /**
         * A cancellation reports ERROR_IO but neither asks for a retry nor sets networkError.
         */
        @Override
        public void cancelled() {
            Logger.debug("called AbstractHttp$HttpResponseListenerImpl#cancelled");
            Logger.debug("received http response. hashCode:" + AbstractHttp.this.hashCode() + " URL:" + url);

            if (!state.ended) {
                onFailure(ApiConstants.ERROR_IO, null);
                end();
            }
        }
    }

    private class State {
        private int retryCount = 0;
        private boolean retry = false;
        private boolean ended;
        private boolean networkError = false;
        private MaintenanceRes maintenanceRes;

        /**
         * A null or unparseable body falls back to MaintenanceRes.createDefault, so a 503 still
         * leaves maintenance info set.
         */
        private void setMaintenanceRes(byte[] bytes) {
            String resJson;
            if (bytes != null) {
                resJson = new String(bytes, ApiConstants.UTF8);
            } else {
                resJson = "";
            }
            try {
                maintenanceRes = objectMapper.readValue(resJson, MaintenanceRes.class);
            } catch (IOException e) {
                Logger.debug("Json parse error. json[" + resJson + "]");
                maintenanceRes = MaintenanceRes.createDefault();
            }
        }
    }
}
