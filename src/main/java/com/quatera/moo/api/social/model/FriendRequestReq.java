/*
 * FriendRequest's body: code, friendCode and device_time, which stays 0 unless set.
 */
package com.quatera.moo.api.social.model;

/**
 * フレンドリクエスト
 */
public class FriendRequestReq {
public String code;
public String friendCode;
public long device_time = 0;
}
