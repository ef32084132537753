package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the game's server: the wire format of api/AbstractHttp (zlib JSON, under AES-CFB with the
 * session key for c/*), the error answer {code, msg}, and small JSON builders for the handlers.
 */
final class Wire {
    static final ObjectMapper JSON = new ObjectMapper();

    private Wire() {
    }

    /** One endpoint: computes the answer from the call; c/* answers get sessionId and cryptoKey added. */
    interface Api {
        ObjectNode call(Call c) throws ApiError;
    }

    /** Answered as a non-200 status with the plain JSON body {code, msg} (api/common/model/ErrorRes). */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        static ApiError bad(String msg) {
            return new ApiError(400, "400", msg);
        }
    }

    /** The request: the session's player (null for x/*), the request JSON and the host the client named. */
    static final class Call {
        final Store.Player me;
        final JsonNode req;
        final String host;

        Call(Store.Player me, JsonNode req, String host) {
            this.me = me;
            this.req = req;
            this.host = host;
        }

        String text(String key) {
            return req.path(key).asText("");
        }

        int num(String key) {
            return req.path(key).asInt();
        }

        byte[] bytes(String key) throws ApiError {
            return Wire.bytes(req.get(key));
        }

        List<String> texts(String key) {
            List<String> list = new ArrayList<>();
            req.path(key).forEach(n -> list.add(n.asText()));
            return list;
        }
    }

    /** byte[] fields travel as standard base64 strings; null or missing stays null. */
    static byte[] bytes(JsonNode n) throws ApiError {
        try {
            return n == null || n.isNull() ? null : n.binaryValue();
        } catch (IOException e) {
            throw ApiError.bad("not base64");
        }
    }

    static JsonNode read(byte[] body, byte[] key) throws IOException, DataFormatException {
        return JSON.readTree(ZlibUtils.inflate(key == null ? body : CryptoUtil.decryptByAesCfbNoPadding(body, key)));
    }

    static byte[] write(JsonNode res, byte[] key) throws IOException {
        byte[] out = ZlibUtils.deflate(JSON.writeValueAsBytes(res));
        return key == null ? out : CryptoUtil.encryptByAesCfbNoPadding(out, key);
    }

    /** An object from key/value pairs; values go through Jackson (byte[] becomes base64, null stays null). */
    static ObjectNode o(Object... kv) {
        ObjectNode n = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            n.set((String) kv[i], JSON.valueToTree(kv[i + 1]));
        }
        return n;
    }

    static ArrayNode arr(Object... items) {
        ArrayNode a = JSON.createArrayNode();
        for (Object item : items) {
            a.add(JSON.<JsonNode>valueToTree(item));
        }
        return a;
    }

    static byte[] deflateText(String text) {
        return ZlibUtils.deflate(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String inflateText(byte[] data) {
        try {
            return data == null ? "" : new String(ZlibUtils.inflate(data), java.nio.charset.StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            return "";
        }
    }
}
