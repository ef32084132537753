/*
 * Cropland reward: the amount is the cropland count, the image is region "10001" of the deco atlas
 * at width 100, and it has no name, detail, new-item flag or pop.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;

public class RewardCropLand implements Reward {

    private final int crop;

    public RewardCropLand(int crop) {
        this.crop = crop;
    }

    @Override
    public boolean canShow() {
        // Hidden when the count is zero or below, which LevelUp passes along unfiltered.
        return crop > 0;
    }

    @Override
    public String getAtlas() {
        return TextureAtlasConstants.DECO;
    }

    @Override
    public String getRegion() {
        return "10001";
    }

    @Override
    public float getWidth() {
        return 100;
    }

    @Override
    public int getAmount() {
        return crop;
    }

    @Override
    public boolean isNewItem() {
        return false;
    }

    @Override
    public boolean hasPop() {
        return false;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        // Throws instead of returning text, so long-tap handling cannot get a name from this
        // reward.
        throw new UnsupportedOperationException("crop has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("crop has no description");
    }

    @Override
    public int getType() {
        return CROPLAND;
    }

    @Override
    public boolean isGetEffect() {
        return false;
    }

    @Override
    public int getId() {
        return 10001;
    }
}
