/*
 * Singleton that returns the box_table rows for one box type as a new Array, in findAll() order.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class BoxTableHolder extends AbstractHolder<BoxTable> {
    public static final BoxTableHolder INSTANCE = new BoxTableHolder();

    public BoxTableHolder() {
        super("box_table", BoxTable.class);
    }

    public Array<BoxTable> findByRare(boolean rare) {
        Array<BoxTable> result = new Array<>(BoxTable.class);
        // A true rare flag selects box_type 2 and false selects 1, so rows with any other box_type
        // are never returned by this lookup.
        int rareInt = rare ? 2 : 1;
        Array<BoxTable> array = findAll();
        for (BoxTable boxTable : array) {
            if (boxTable.box_type == rareInt) {
                result.add(boxTable);
            }
        }

        return result;
    }
}
