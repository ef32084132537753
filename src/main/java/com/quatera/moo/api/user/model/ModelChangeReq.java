/*
 * Model-change request body carrying code, token and client version; toString quotes each string
 * value.
 */
package com.quatera.moo.api.user.model;

public class ModelChangeReq {
    public String code;
    public String token;
    public String clientVersion;

    @Override
    public String toString() {
        return "ModelChangeReq{" +
                "code='" + code + '\'' +
                ", token='" + token + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
