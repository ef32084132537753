/*
 * Holds box draw state: the recommended draw's date, shown flag and card detail, open date and
 * count, and friend entries keyed by string. MboxFriend extends MboxDetail with a start and end
 * time and a show flag, and each class overrides toString for logging.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MBoxData {
    public boolean mbox_osusume_show;
    public int mbox_osusume_date;//おすすめガチャを引いた日付
    public MboxDetail mbox_osusume;//おすすめガチャで出たカードの情報
    public int old_table_type;
    public int open_date;
    public int open_count;
    public Map<String, MboxFriend> friend_visible;

    public MBoxData() {
        this.friend_visible = new HashMap<>();
    }

    /**
     * Prints open date, open count, the friend map under the label next_visible, and the
     * recommended date and detail; the shown flag and old_table_type are left out.
     */
    @Override
    public String toString() {
        return "MBoxData{" +
                "open_date=" + open_date +
                ", open_count=" + open_count + ", next_visible=" + friend_visible +
                ", mbox_osusume_date=" + mbox_osusume_date +
                ", mbox_osusume_reward=" + mbox_osusume +
                '}';
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MboxDetail {
        public int rare;
        public String code;
        public int position;

        /**
         * The no-argument constructors leave code null and let JSON binding fill the fields.
         */
        public MboxDetail() {
        }

        public MboxDetail(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "MboxDetail{" +
                    "code=" + code +
                    ", rare=" + rare +
                    ", position=" + position +
                    '}';
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MboxFriend extends MboxDetail {
        public long start_time;
        public long end_time;
        public boolean show;

        public MboxFriend() {
        }

        /**
         * Passes the code to MboxDetail; rare, position and the times stay zero.
         */
        public MboxFriend(String code) {
            super(code);
        }

        @Override
        public String toString() {
            return "MboxFriend{" +
                    "code=" + code +
                    ", rare=" + rare +
                    ", start_time=" + start_time +
                    ", end_time=" + end_time +
                    ", position=" + position +
                    '}';
        }
    }
}
