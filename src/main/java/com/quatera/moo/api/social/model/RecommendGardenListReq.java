/*
 * RecommendGardenList's body: code and uuid strings sent as json.
 */
package com.quatera.moo.api.social.model;

public class RecommendGardenListReq {

public String code;
public String uuid;
}
