/*
 * A tip record read from JSON with a required level and Japanese and English title and text,
 * ordered ascending by id; unknown fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tips implements Comparable<Tips> {
    public int id;
    public int required_lv;
    public String title_ja;
    public String title_en;
    public String text_ja;
    public String text_en;

    public String getTitle(final Lang lang) {
        // Any Lang other than JA, including null, selects English, and getText follows the same
        // rule.
        return lang == Lang.JA ? title_ja : title_en;
    }

    public String getText(final Lang lang) {
        return lang == Lang.JA ? text_ja : text_en;
    }

    @Override
    public int compareTo(final Tips o) {
        return this.id - o.id;
    }

}
