/*
 * A quest record read from JSON, with Japanese and English name and hint fields and an ordering by
 * id; unknown JSON fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quest implements Comparable<Quest> {
    public int id;
    public String name_ja;
    public String name_en;
    public int quest_type;
    public int unlocked_lv;
    public int unlocked_quest_id;
    public int quest_place;
    public int reward_shell;
    public int reward_xp;
    public int invisible_flag;
    public int orders;
    public int id_specified;
    public int value_specified;
    public String hint_ja;
    public String hint_en;

    @JsonIgnoreProperties
    public String getName(final Lang lang) {
        // Japanese is chosen only for Lang.JA; any other value, including null, gives the English
        // text, and getHint below follows the same rule.
        return lang == Lang.JA ? name_ja : name_en;
    }

    @JsonIgnoreProperties
    public String getHint(final Lang lang) {
        return lang == Lang.JA ? hint_ja : hint_en;
    }

    @Override
    public int compareTo(final Quest o) {
        // Sorts ascending by id.
        return this.id - o.id;
    }

}
