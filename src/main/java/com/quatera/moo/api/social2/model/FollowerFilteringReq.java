/*
 * Request body for FollowerFiltering; toString prints targetIds through Arrays.toString, which
 * gives null for a null array.
 */
package com.quatera.moo.api.social2.model;

import java.util.Arrays;

public class FollowerFilteringReq {
    public String code;
    public String[] targetIds;

    @Override
    public String toString() {
        return "FollowerFilteringReq{" +
                "code='" + code + '\'' +
                ", targetIds=" + Arrays.toString(targetIds) +
                '}';
    }
}
