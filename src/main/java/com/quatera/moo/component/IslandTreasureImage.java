/*
 * Builds an image actor for an island treasure. Found treasures show their own region from the
 * island-treasure atlas, and unfound ones a shared "undiscovered" region from the possession
 * atlas. The two-argument constructor assumes the treasure is held.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;

/**
 * {@link IslandTreasure}の画像.
 */
public class IslandTreasureImage extends AtlasImage {

    public IslandTreasureImage(IslandTreasure islandTreasure, AssetManager assetManager) {
        this(islandTreasure, assetManager, true);
    }

    public IslandTreasureImage(IslandTreasure islandTreasure, AssetManager assetManager, boolean hasIslandTreasure) {
        // The region is chosen in a static helper because it must exist before the superclass
        // constructor runs.
        super(getAtlasRegion(islandTreasure, assetManager, hasIslandTreasure));
    }

    private static TextureAtlas.AtlasRegion getAtlasRegion(IslandTreasure islandTreasure, AssetManager assetManager, boolean hasIslandTreasure) {
        TextureAtlas.AtlasRegion region;
        if (hasIslandTreasure) {
            TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ISLAND_TREASURE, TextureAtlas.class);
            // The id is padded to three digits, e.g. id 7 gives "treasure007".
            String regionName = String.format("treasure%03d", islandTreasure.id);
            region = atlas.findRegion(regionName);
        } else {
            TextureAtlas atlas = assetManager.get(TextureAtlasConstants.POSSESSION_TREASURES, TextureAtlas.class);
            final String regionName = "undiscovered";
            region = atlas.findRegion(regionName);
        }
        return region;
    }
}
