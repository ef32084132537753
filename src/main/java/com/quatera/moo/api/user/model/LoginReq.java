/*
 * Login request body carrying code, uuid, target type, client and OS details, language and device
 * time.
 */
package com.quatera.moo.api.user.model;

import com.quatera.moo.constant.Lang;

public class LoginReq {
    public String code;
    public String uuid;
    public int targetType;
    public String clientVersion;
    public String osDetail;
    public Lang lang;
    /**
     * Stays 0 unless the caller sets it; toString prints it along with every other field.
     */
    public long deviceTime = 0;

    @Override
    public String toString() {
        return "LoginReq{" +
                "code='" + code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", targetType=" + targetType +
                ", clientVersion='" + clientVersion + '\'' +
                ", osDetail='" + osDetail + '\'' +
                ", lang=" + lang +
                ", deviceTime=" + deviceTime +
                '}';
    }
}
