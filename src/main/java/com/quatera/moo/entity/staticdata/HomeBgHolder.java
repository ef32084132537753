/*
 * Holder for home_bg records that adds one query listing the backgrounds of a tab in ascending id
 * order.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public class HomeBgHolder extends AbstractHolder<HomeBg> {
    public static final HomeBgHolder INSTANCE = new HomeBgHolder();

    private HomeBgHolder() {
        super("home_bg", HomeBg.class);
    }

    public Array<HomeBg> findByTabNumber(final int tabNo) {
        final Array<HomeBg> result = new Array<>(HomeBg.class);

        // Scans every loaded entry; a tab with no matches yields an empty Array.
        for (ObjectMap.Entry<Integer, HomeBg> entry : map.entries()) {
            if (entry.value.tab_number == tabNo) {
                result.add(entry.value);
            }
        }

        // ObjectMap iteration follows no key order, so the result is sorted here: ids 7, 2 and 5
        // come out as 2, 5 and 7.
        result.sort(new Comparator<HomeBg>() {
            @Override
            public int compare(final HomeBg o1, final HomeBg o2) {
                return o1.id - o2.id;
            }
        });
        return result;
    }
}
