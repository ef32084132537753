/*
 * Game-begin response carrying a uuid and a code; unknown JSON properties are ignored, and
 * toString prints both.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameBeginRes {
    public String uuid;
    public String code;

    @Override
    public String toString() {
        return "GameBeginRes{ uuid:" + uuid + " code:" + code + " }";
    }
}
