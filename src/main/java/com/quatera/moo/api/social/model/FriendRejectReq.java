/*
 * FriendReject's body; same fields as FriendRequestReq, device_time defaulting to 0.
 */
package com.quatera.moo.api.social.model;

public class FriendRejectReq extends FriendRequestReq {
}
