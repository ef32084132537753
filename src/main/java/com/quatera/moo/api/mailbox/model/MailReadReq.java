/*
 * Request body for reading mail. It lists the coupon ids to take and sends the client's core data,
 * byte-array payloads, log details and save mode with them. It has no toString, so MailRead logs
 * its JSON form.
 */
package com.quatera.moo.api.mailbox.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.List;

public class MailReadReq {
    public String code;
    /** 受け取ったクーポンIDリスト */
    public List<String > couponIds;
    /** クライアントバージョン */
    public String clientVersion;
    /** 端末タイプ */
    public int targetType;
    /** 端末情報 */
    public String uuid;
    /** ユーザーデータ */
    public CoreData coreData;
    public byte[] userData;
    /** タイルデータ */
    public byte[] tiles;
    /** トレジャーアイランドデータ */
    public byte[] islandTiles;
    /** Homeデータ */
    public byte[] homeData;
    /** ログデータ */
    public List<ApiDetail> details;
    /** セーブモード */
    public int saveMode;

}
