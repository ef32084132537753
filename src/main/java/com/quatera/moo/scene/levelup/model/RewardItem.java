/*
 * Item reward wrapping an Option of the item unlocked at a level. When present, it shows the
 * item's icon region from the item atlas, its localized name and unlock text, and flags itself new
 * with a pop and a get effect. Every getter that reads the item goes through map then get, so with
 * an empty Option it throws NoSuchElementException. canShow is the check callers have before
 * reading.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.scene.levelup.LevelUpMainComponent;

public class RewardItem implements Reward {

    private final Option<Item> item;

    public RewardItem(Option<Item> item) {
        this.item = item;
    }

    @Override
    public boolean canShow() {
        return !item.isEmpty();
    }

    @Override
    public String getAtlas() {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item in) {
                return TextureAtlasConstants.ITEM;
            }
        }).get();
    }

    @Override
    public String getRegion() {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item in) {
                // The region is "item" followed by the id; for example, id 42 gives "item42".
                return String.format("item%d", in.id);
            }
        }).get();
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        return 3;
    }

    @Override
    public boolean isNewItem() {
        return true;
    }

    @Override
    public boolean hasPop() {
        return true;
    }

    @Override
    public String getName(final Lang lang) throws UnsupportedOperationException {
       return item.map(new Option.Function<Item, String>() {
           @Override
           public String apply(Item in) {
               return in.getName(lang);
           }
       }).get();
    }

    @Override
    public String getDetail(final Lang lang) throws UnsupportedOperationException {
        return item.map(new Option.Function<Item, String>() {
            @Override
            public String apply(Item in) {
                return in.getUnlockText(lang);
            }
        }).get();
    }

    @Override
    public int getType() {
        return ITEM;
    }

    @Override
    public boolean isGetEffect() {
        return true;
    }

    @Override
    public int getId() {
        // Reads the item directly, so an empty Option throws NoSuchElementException here as well.
        return item.get().id;
    }
}
