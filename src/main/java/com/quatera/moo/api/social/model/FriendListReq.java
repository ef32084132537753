/*
 * Request holding a single code string, with no other fields.
 */
package com.quatera.moo.api.social.model;

/**
 * フレンドリストリクエスト
 */
public class FriendListReq {
public String code;
}
