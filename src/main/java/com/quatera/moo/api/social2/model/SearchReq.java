/*
 * Request body for Search, carrying a code and an ids array; for ids {"a", "b"}, toString prints
 * ids=[a, b].
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SearchReq {
    public String code;
    public String[] ids;

    @Override
    public String toString() {
        return "SearchReq{" +
                "code='" + code + '\'' +
                ", ids=" + Arrays.toString(ids) +
                '}';
    }
}
