/*
 * FriendDelete's body; inherits code and friendCode from FriendApprovalReq unchanged.
 */
package com.quatera.moo.api.social.model;

public class FriendDeleteReq extends FriendApprovalReq {
}
