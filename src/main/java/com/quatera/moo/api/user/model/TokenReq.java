/*
 * Token request body carrying a code and a uuid.
 */
package com.quatera.moo.api.user.model;

public class TokenReq {
    public String code;
    public String uuid;

    @Override
    public String toString() {
        return "TokenReq { code:" + code + " uuid:" + uuid + " }";
    }
}
