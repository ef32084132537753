/*
 * FriendFavorite's body: code, favId and an int cancel, serialized by asJson.
 */
package com.quatera.moo.api.social.model;

public class FriendFavoriteReq {
public String code;
public String favId;
public int cancel;
}
