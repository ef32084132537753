/*
 * Request body for the deprecated mail list call; it has no toString.
 */
package com.quatera.moo.api.mailbox.model;

public class MailListReq {
    public String code;
    /** クライアントバージョン */
    public String clientVersion;
    /** 端末タイプ */
    public int targetType;
    /** 端末情報 */
    public String uuid;
}
