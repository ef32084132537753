/*
 * Reply to the login-bonus list call. It holds the campaign list plus the session id and crypto
 * key inherited from ApiResponse, and unknown JSON properties are ignored.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusListRes extends ApiResponse {
    public List<LoginBonus> loginBonusList;

    @Override
    public String toString() {
        return "LoginBonusListRes{" +
                "loginBonusList=" + loginBonusList +
                ", cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
