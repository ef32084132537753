/*
 * Looks up AnimationLink rows by shop id, character id, animation type and animation mode, always
 * scanning the singleton INSTANCE's map linearly. getCharas collects the mode-1 rows for a shop
 * and sorts them. find is the exact four-key match that findActiveFunc, findTap and
 * findAnimationDeco call with fixed keys, while findStartFunc ignores the character id and
 * findPick calls it with type 0. Misses in find and findStartFunc are logged at debug level and
 * return null.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;

public class AnimationLinkHolder extends AbstractHolder<AnimationLink> {
    public static final AnimationLinkHolder INSTANCE = new AnimationLinkHolder();

    public AnimationLinkHolder() {
        super("animation_link", AnimationLink.class);
    }

    /**
     * Gathers every row for the shop with animation_mode 1 into a new typed Array, then sorts it
     * by the rows' natural ordering; an unknown shop gives an empty array, not null.
     */
    public Array<AnimationLink> getCharas(int shopId) {
        Array<AnimationLink> result = new Array<>(AnimationLink.class);
        for (AnimationLink entity : INSTANCE.map.values()) {
            if (entity.shop_id == shopId && entity.animation_mode == 1) {
                result.add(entity);
            }
        }
        result.sort();
        return result;
    }

    public AnimationLink find(int shopId, int charaId, int animationType, int animationMode) {
        for (AnimationLink entity : INSTANCE.map.values()) {
            if (entity.shop_id == shopId
                    && entity.chara_id == charaId
                    && entity.animation_type == animationType
                    && entity.animation_mode == animationMode) {
                return entity;
            }
        }
        Logger.debug("NOT FOUND LINK:shopId=" + shopId
                + "/chara=" + charaId
                + "/type=" + animationType
                + "/mode:" + animationMode
        );
        return null;
    }

    // TYPE=Funcの3段階、MODE=1
    public AnimationLink findStartFunc(int shopId, int func3lv) {
        for (AnimationLink entity : INSTANCE.map.values()) {
            if (entity.shop_id == shopId
                    && entity.animation_type == func3lv
                    && entity.animation_mode == 1) {
                return entity;
            }
        }
        Logger.debug("NOT FOUND LINK:shopId=" + shopId + "/type=" + func3lv);
        return null;
    }

    // TYPE=Funcの3段階、MODE=2
    public AnimationLink findActiveFunc(int shopId, int func3lv) {
        return find(shopId, 0, func3lv, 2);
    }

    // TYPE=0、MODE=1
    public AnimationLink findTap(int shopId) {
        return find(shopId, 0, 0, 1);
    }

    // TYPE=0、MODE=0
    public AnimationLink findAnimationDeco(int shopId) {
        return find(shopId, 0, 0, 0);
    }

    /**
     * The first mode-1, type-0 row for the shop, whatever its character. findTap also asks for
     * type 0 and mode 1 but additionally requires chara_id 0.
     */
    public AnimationLink findPick(int shopId) {
        return findStartFunc(shopId, 0);
    }
}
