/*
 * Static helpers for travel layouts: finding an actor's enclosing scene and shrinking text until
 * it fits a width.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.SceneObject;

class TravelLayoutUtil {
    private TravelLayoutUtil() {}

    /**
     * Checks ancestors only, not the actor itself, and returns the nearest SceneObject, or null
     * when none exists.
     */
    static SceneObject getParentScene(Actor actor) {
        Actor parent = actor.getParent();
        while (parent != null) {
            if (parent instanceof SceneObject) {
                return (SceneObject) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Lowers the size by 1 per try while size[0] exceeds fitWidth; starting at 22, if 21 fits the
     * text ends at 21. Once the size would reach 0 the loop stops, leaving the last size set.
     */
    static void fitTo(final TextObject textObject, final String text, float defaultSize, final int align,
            final Color color, int wrapWidth, int fitWidth) {
        int[] size = textObject.setText(text, defaultSize, align, color, wrapWidth);
        while (size[0] > fitWidth) {
            defaultSize--;
            if (defaultSize <= 0) {
                break;
            }
            size = textObject.setText(text, defaultSize, align, color, wrapWidth);
        }
    }
}
