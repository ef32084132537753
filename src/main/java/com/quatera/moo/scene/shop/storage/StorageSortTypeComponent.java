/*
 * Sets up the shared sort selector for the storage list, offering the six storage orderings in the
 * order passed here and starting from the given default; the class stays abstract, so it is used
 * through a subclass.
 */
package com.quatera.moo.scene.shop.storage;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.framework.RootStage;

public abstract class StorageSortTypeComponent extends SortTypeComponent<StorageDecoSortType> {

    public StorageSortTypeComponent(RootStage rootStage, StorageDecoSortType defaultType) {
        super(rootStage, defaultType, new StorageDecoSortType[]{
                StorageDecoSortType.NORMAL, StorageDecoSortType.NORMAL_REVERSE,
                StorageDecoSortType.KIND, StorageDecoSortType.KIND_REVERSE,
                StorageDecoSortType.NAME, StorageDecoSortType.NAME_REVERSE
        }, 17);
    }

}
