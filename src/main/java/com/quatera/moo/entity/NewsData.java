/*
 * Keeps the last news update time and last viewed time, both starting at 0.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsData {
    /** 最終更新日時 */
    public long last_modified = 0;
    /** 最終お知らせ閲覧日時 */
    public long last_show = 0;
}
