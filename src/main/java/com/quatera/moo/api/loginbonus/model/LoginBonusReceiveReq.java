/*
 * Request body for claiming one day of a login bonus. It names the campaign by loginBonusId and
 * the day, and carries the client's core data, four raw byte arrays, log details and a save mode
 * alongside the code, uuid, version and target type.
 */
package com.quatera.moo.api.loginbonus.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.Arrays;
import java.util.List;

public class LoginBonusReceiveReq {
    public String code;
    public long loginBonusId;
    public int day;
    public String uuid;
    public String clientVersion;
    public int targetType;
    public CoreData coreData;
    public byte[] userData;
    public byte[] tiles;
    public byte[] homeData;
    public byte[] islandTiles;
    public List<ApiDetail> details;
    public int saveMode;

    @Override
    public String toString() {
        return "LoginBonusReceiveReq{" +
                "code='" + code + '\'' +
                ", loginBonusId=" + loginBonusId +
                ", day=" + day +
                ", uuid='" + uuid + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", targetType=" + targetType +
                ", coreData=" + coreData +
                ", userData=" + Arrays.toString(userData) +
                ", tiles=" + Arrays.toString(tiles) +
                ", homeData=" + Arrays.toString(homeData) +
                ", islandTiles=" + Arrays.toString(islandTiles) +
                ", details=" + details +
                ", saveMode=" + saveMode +
                '}';
    }
}
