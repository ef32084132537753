/*
 * Localized name and detail for long-tap display; implementors may throw when they have none.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;

public interface LongTappable {
    String getName(Lang lang) throws UnsupportedOperationException;
    String getDetail(Lang lang) throws UnsupportedOperationException;
}
