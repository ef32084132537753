/*
 * Reports clicks on a storage deco, either on the deco itself or on its info icon.
 */
package com.quatera.moo.scene.home_storage;

import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;

public interface HomeStorageDecoCallback {
    void onClickDeco(HomeStorageDeco deco);

    void onClickInfoIcon(HomeStorageDeco deco);
}
