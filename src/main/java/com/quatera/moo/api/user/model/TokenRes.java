/*
 * Token response that adds a token string to ApiResponse; toString prints the inherited text
 * followed by the token.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRes extends ApiResponse {
    public String token;

    @Override
    public String toString() {
        String s = super.toString();
        return "TokenRes {" + s + " token:" + token + " }";
    }
}
