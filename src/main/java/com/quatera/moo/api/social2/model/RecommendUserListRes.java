/*
 * Reply for RecommendUserList with user codes, an enableTime and a type number.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class RecommendUserListRes extends ApiResponse {
    public static int TYPE_SUCCESS = 1;//更新に成功した
    public static int TYPE_NOT_CHANGED = 2;//更新情報無し
    /**
     * Null when the reply omits it, printed by toString as codes=null.
     */
    public String[] codes;
    public long enableTime;
    /**
     * Nothing in this class checks this value; a reply without type leaves it 0, which is neither
     * TYPE_SUCCESS nor TYPE_NOT_CHANGED.
     */
    public int type;

    @Override
    public String toString() {
        return "RecommendUserListRes{" +
                "codes=" + Arrays.toString(codes) +
                ", enableTime=" + enableTime +
                ", type=" + type +
                '}';
    }
}
