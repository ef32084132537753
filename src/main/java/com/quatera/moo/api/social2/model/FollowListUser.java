/*
 * One entry of a FollowListRes users array: a user code and a long created_at value.
 */
package com.quatera.moo.api.social2.model;

@SuppressWarnings("unused")
public class FollowListUser {
    public String code;
    public long created_at;

    @Override
    public String toString() {
        return "FollowListUser{" +
                "code='" + code + '\'' +
                ", created_at=" + created_at +
                '}';
    }
}
