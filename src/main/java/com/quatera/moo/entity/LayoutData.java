/*
 * Holds two display flags, both off by default.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LayoutData {
    /** レイアウトモードフラグ */
    public boolean view_layout_mode = false;
    /** 続きから再生フラグ */
    public boolean view_continue_button = false;
}
