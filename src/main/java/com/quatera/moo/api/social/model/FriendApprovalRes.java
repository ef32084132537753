/*
 * Reply FriendApproval decodes; its sessionId and cryptoKey replace the session's.
 */
package com.quatera.moo.api.social.model;

public class FriendApprovalRes {
public String sessionId;
public byte[] cryptoKey;
public int returnCode;
public int maxFriends;
}
