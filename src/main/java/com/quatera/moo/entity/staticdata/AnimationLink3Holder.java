/*
 * Looks up AnimationLink3 rows keyed by home background id, character id, animation type and
 * animation mode, using a linear scan over the singleton's loaded map. findAnimationDeco narrows
 * find to character, type and mode all zero.
 */
package com.quatera.moo.entity.staticdata;

import com.quatera.moo.framework.Logger;

public class AnimationLink3Holder extends AbstractHolder<AnimationLink3> {
    public static final AnimationLink3Holder INSTANCE = new AnimationLink3Holder();

    public AnimationLink3Holder() {
        super("animation_link3", AnimationLink3.class);
    }

    /**
     * Scans INSTANCE's map even when called on another instance. The first entry matching all four
     * keys is returned; otherwise a debug line is logged and null comes back.
     */
    public AnimationLink3 find(int homeBgId, int charaId, int animationType, int animationMode) {
        for (AnimationLink3 entity : INSTANCE.map.values()) {
            if (entity.home_bg_id == homeBgId
                    && entity.chara_id == charaId
                    && entity.animation_type == animationType
                    && entity.animation_mode == animationMode) {
                return entity;
            }
        }
        Logger.debug("NOT FOUND LINK2:homeId=" + homeBgId
                + "/chara=" + charaId
                + "/type=" + animationType
                + "/mode:" + animationMode
        );
        return null;
    }

    // TYPE=0、MODE=0
    public AnimationLink3 findAnimationDeco(int homeBgId) {
        return find(homeBgId, 0, 0, 0);
    }
}
