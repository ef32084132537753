/*
 * Game-begin request body; osDetail, lang and clientVersion have defaults, while os, userdata and
 * tiles start unset.
 */
package com.quatera.moo.api.user.model;

import com.quatera.moo.constant.Lang;

public class GameBeginReq {
    public String osDetail = "Android";
    public Lang lang = Lang.JA;
    public String clientVersion = "1.0.0";
    public int os;
    public byte[] userdata;
    public byte[] tiles;
}
