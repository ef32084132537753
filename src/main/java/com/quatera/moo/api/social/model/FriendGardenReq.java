/*
 * FriendGarden's body: code, uuid and friendCode strings sent as json.
 */
package com.quatera.moo.api.social.model;

public class FriendGardenReq {
public String code;
public String uuid;
public String friendCode;
}
