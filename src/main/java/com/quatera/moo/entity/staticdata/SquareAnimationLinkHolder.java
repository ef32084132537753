/*
 * Finds the animation links of a square shop item, either all of its scenes sorted by id or the
 * single link for one scene.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class SquareAnimationLinkHolder extends AbstractHolder<SquareAnimationLink> {
    public static final SquareAnimationLinkHolder INSTANCE = new SquareAnimationLinkHolder();

    public SquareAnimationLinkHolder() {
        super("square_animation_link", SquareAnimationLink.class);
    }

    public Array<SquareAnimationLink> findBySquareShopId(int squareShopId) {
        Array<SquareAnimationLink> result = new Array<SquareAnimationLink>(SquareAnimationLink.class);
        for (SquareAnimationLink link : findAll()) {
            if (squareShopId == link.square_id) {
                result.add(link);
            }
        }
        // Sorts ascending by id through compareTo; an unknown item gives an empty array.
        result.sort();
        return result;
    }

    public SquareAnimationLink findByScene(int squareShopId, int scene) {
        // If several links share square_id and scene_id, the first one in findAll order wins; null
        // when none match.
        for (SquareAnimationLink link : findAll()) {
            if (squareShopId == link.square_id && scene == link.scene_id) {
                return link;
            }
        }
        return null;
    }

}
