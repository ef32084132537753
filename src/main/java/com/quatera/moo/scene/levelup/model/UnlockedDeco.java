/*
 * A deco unlocked at a level, backed by one shop entry: it supplies the entry's localized name and
 * unlock text for long tap and builds its display image.
 */
package com.quatera.moo.scene.levelup.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.levelup.layout.DecoImageWrapper;

public class UnlockedDeco implements LongTappable {

    private final Shop shop;

    private UnlockedDeco(Shop shop) {
        this.shop = shop;
    }

    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    public String getDetail(Lang lang) {
        return shop.getUnlockText(lang);
    }

    public DecoImageWrapper.Parent createImageWith(final RootStage rootStage) {
        final DecoImage image = DecoImage.create(rootStage.assetManager, shop.id);
        // Divides out the scale so that width times scale equals the created width: width 200 at
        // scaleX 0.5 becomes 400, which at that scale is 200 again.
        image.setSize(image.getWidth() / image.getScaleX(), image.getHeight() / image.getScaleY());
        return DecoImageWrapper.wrap(image);
    }

    @Override
    public String toString() {
        return "UnlockedItem[shop_id:" + shop.id +
                ", name:" + shop.getName(Lang.EN) +
                ", detail:" + shop.getPopupText(Lang.EN) + "]";
    }

    public static Array<UnlockedDeco> getAvailableDecos(int level) {
        Array<Shop> shops = ShopHolder.INSTANCE.findByUnlockLevel(level);
        // Capacity is the full shop count even though filtering may leave part of it unused; the
        // result can be empty.
        Array<UnlockedDeco> unlockedDecos = Array.of(true, shops.size, UnlockedDeco.class);
        for (Shop shop : shops) {
            // Shop entries whose effect is 10, 11 or 12 are left out of the unlocked deco list.
            if (shop.effect != 10 && shop.effect != 11 && shop.effect != 12) {
                unlockedDecos.add(new UnlockedDeco(shop));
            }
        }
        return unlockedDecos;
    }
}
