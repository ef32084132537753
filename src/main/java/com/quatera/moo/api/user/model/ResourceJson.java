/*
 * Resource list decoded from JSON as Ruby entries, with unknown fields ignored. toString joins the
 * entries' texts with no separator and prints only braces when the list is null.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.remotedata.Ruby;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceJson {
    public List<Ruby> rubyList;

    @Override
    public String toString() {
        String s = " ResourceJson : {";
        if (rubyList != null) {
            for (Ruby ruby : rubyList) {
                s += ruby;
            }
        }
        s += " }";
        return s;
    }
}
