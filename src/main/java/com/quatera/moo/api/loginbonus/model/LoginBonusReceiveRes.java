/*
 * Reply to a login-bonus claim that holds only the session id and crypto key from ApiResponse;
 * LoginBonusReceive.onSuccess copies both into the session.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusReceiveRes extends ApiResponse {
    @Override
    public String toString() {
        return "LoginBonusReceiveRes{" +
                "cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
