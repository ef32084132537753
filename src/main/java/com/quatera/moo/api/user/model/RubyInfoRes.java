/*
 * Ruby-info response that adds core data to ApiResponse; toString joins the inherited text and the
 * core data's text with a space.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.entity.CoreData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RubyInfoRes extends ApiResponse {
    public CoreData coreData;

    @Override
    public String toString() {
        String s = super.toString();
        return "RubyInfoRes {" + s + " " + coreData + " }";
    }
}
