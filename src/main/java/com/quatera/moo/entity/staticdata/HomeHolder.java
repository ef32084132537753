/*
 * Holder for home records that adds one query listing the items of a tab in ascending id order.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public class HomeHolder extends AbstractHolder<Home> {
    public static final HomeHolder INSTANCE = new HomeHolder();

    private HomeHolder() {
        super("home", Home.class);
    }

    /**
     * Scans every entry; a tab with no matches gives an empty Array.
     */
    public Array<Home> findByTabNumber(final int tabNo) {
        final Array<Home> result = new Array<>(Home.class);

        for (ObjectMap.Entry<Integer, Home> entry : map.entries()) {
            if (entry.value.tab_number == tabNo) {
                result.add(entry.value);
            }
        }

        // ObjectMap iteration follows no key order, so sorting by id gives a fixed order: ids 9
        // and 3 become 3 and 9.
        result.sort(new Comparator<Home>() {
            @Override
            public int compare(final Home o1, final Home o2) {
                return o1.id - o2.id;
            }
        });
        return result;
    }
}
