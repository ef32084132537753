/*
 * Body FriendApproval serializes to json, holding code and friendCode strings.
 */
package com.quatera.moo.api.social.model;

public class FriendApprovalReq {
public String code;
public String friendCode;
}
