/*
 * FriendDelete's reply, reusing FriendApprovalRes fields; sessionId and cryptoKey refresh the
 * session.
 */
package com.quatera.moo.api.social.model;

public class FriendDeleteRes extends FriendApprovalRes {
}
