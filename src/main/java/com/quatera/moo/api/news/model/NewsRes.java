/*
 * Holds the time the news resource last changed, in milliseconds; unknown JSON fields are ignored.
 */
package com.quatera.moo.api.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsRes {
    public long last_update;

    @Override
    public String toString() {
        return "NewsRes{" + "last_update=" + last_update + '}';
    }
}
