/*
 * One user in a SearchRes users array; unknown JSON properties are ignored when decoding.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SocialUser {
    public String code;
    public String name;
    public int lv;
    public int iconId;
    /**
     * A long, so a reply without lastLogin leaves 0; lv and iconId likewise default to 0.
     */
    public long lastLogin;

    @Override
    public String toString() {
        return "SocialUser{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", lv=" + lv +
                ", iconId=" + iconId +
                ", lastLogin=" + lastLogin +
                '}';
    }
}
