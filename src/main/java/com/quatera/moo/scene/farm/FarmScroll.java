/*
 * Counts the fingers on the pane with a capture listener and turns flick scrolling off from the
 * second finger until every finger is lifted.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Scroll pane of a farm layer. While a second finger is down (pinch zoom) it stops flick
 * scrolling, so the layer's zoom gesture is not fought by a pan; it never cancels the touch focus
 * of the layer's own listeners.
 */
public class FarmScroll extends ScrollPane {
    /**
     * Fingers now down on the pane; touchDown raises it and release lowers it.
     */
    private int pointers;

    public FarmScroll(Actor widget) {
        super(widget);
        setCancelTouchFocus(false);
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pointers++;
                // From the second finger on, the current scroll is stopped and flicking is turned
                // off, so a pinch does not pan.
                if (pointers >= 2) {
                    cancel();
                    setFlickScroll(false);
                }
                // Taking the touch is what delivers the matching touchUp to this listener; the
                // event still reaches the layer and the pane's own listeners.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                release();
            }
        });
    }

    private void release() {
        // The guard keeps the count from going below zero. Flicking returns only at zero, so
        // lifting one of two fingers leaves 1 and flicking stays off.
        if (pointers > 0) {
            pointers--;
        }
        if (pointers == 0) {
            setFlickScroll(true);
        }
    }
}
