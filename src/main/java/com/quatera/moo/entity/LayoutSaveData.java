/*
 * Keeps unlocked frame ids; adding an id twice leaves one entry.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LayoutSaveData {
    /** アンロック済みのフレームID */
    public Set<Integer> unlocked_frame_ids = new HashSet<>();
}
