/*
 * Singleton holder for the nyorobox_table data set that picks the rows for either the rare or the
 * normal box type.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class NyoroBoxTableHolder extends AbstractHolder<NyoroBoxTable> {
    public static final NyoroBoxTableHolder INSTANCE = new NyoroBoxTableHolder();

    public NyoroBoxTableHolder() {
        super("nyorobox_table", NyoroBoxTable.class);
    }

    public Array<NyoroBoxTable> findByRare(boolean isRare) {
        Array<NyoroBoxTable> result = new Array<>(NyoroBoxTable.class);

        // Rare maps to box_type 2 and normal to 1.
        int rare;
        if (isRare) {
            rare = 2;
        } else {
            rare = 1;
        }
        // Keeps findAll order and returns an empty array if no row has the chosen box_type.
        for (NyoroBoxTable nt : findAll()) {
            if (nt.box_type == rare) result.add(nt);
        }
        return result;
    }
}
