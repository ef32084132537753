/*
 * Holds one language's boss texts as read from JSON: a name, an array of normal texts and a clear
 * text; unknown JSON fields are skipped.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BossText {
    public String name;
    public String[] normals;
    public String clear;

    @Override
    public String toString() {
        return "BossText{" +
                "name='" + name + '\'' +
                ", normals=" + Arrays.toString(normals) +
                ", clear='" + clear + '\'' +
                '}';
    }
}
