/*
 * Request body for the login-bonus list call, carrying a code and the client version; toString
 * prints both in quotes.
 */
package com.quatera.moo.api.loginbonus.model;

public class LoginBonusListReq {
    public String code;
    public String clientVersion;

    @Override
    public String toString() {
        return "LoginBonusListReq{" +
                "code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
