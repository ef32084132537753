/*
 * Request body holding an id and a code, both as strings.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventUserRankReq {
    public String id;
    public String code;
}
