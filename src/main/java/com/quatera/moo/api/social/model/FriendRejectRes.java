/*
 * FriendReject's reply, reusing FriendRequestRes fields and its toString unchanged.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRejectRes extends FriendRequestRes {
}
