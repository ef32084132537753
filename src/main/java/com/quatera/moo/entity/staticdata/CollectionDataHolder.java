/*
 * Reports the highest star_number among the collection rows of one tab, scanning every row of the
 * singleton.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class CollectionDataHolder extends AbstractHolder<CollectionData> {
    public static final CollectionDataHolder INSTANCE = new CollectionDataHolder();

    public CollectionDataHolder() {
        super("collection", CollectionData.class);
    }

    public int findMaxStarByTabId(int tabId) {
        // The maximum starts at 0, so a tab with no rows, or only rows with zero or negative
        // stars, yields 0.
        int limit = 0;
        Array<CollectionData> all = INSTANCE.findAll();
        for (CollectionData collectionData : all) {
            if (collectionData.tab_id == tabId) {
                if (collectionData.star_number > limit) {
                    limit = collectionData.star_number;
                }
            }
        }
        return limit;
    }
}
