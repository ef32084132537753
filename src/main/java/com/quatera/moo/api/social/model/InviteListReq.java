/*
 * Carries one code string; nothing else is sent with it.
 */
package com.quatera.moo.api.social.model;

/**
 * 招待ユーザリストリクエスト
 */
public class InviteListReq {
public String code;
}
