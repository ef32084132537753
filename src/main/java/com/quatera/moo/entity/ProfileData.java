/*
 * Tracks available icons as an id-to-value map and the set of newly obtained icon ids, both empty
 * by default.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileData {
    public Map<Integer, Integer> available_icons = new HashMap<>();
    public Set<Integer> new_icons = new HashSet<>();
}
