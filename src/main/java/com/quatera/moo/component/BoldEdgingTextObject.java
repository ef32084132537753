/*
 * Variant of EdgingTextObject that swaps in a denser set of edgePositions: the eight unit
 * neighbours plus twelve offsets about 1.5 away, twenty in all.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.framework.RootStage;

public class BoldEdgingTextObject extends EdgingTextObject {
    public BoldEdgingTextObject(RootStage rootStage, int w, int h) {
        this(rootStage, new Pixmap(w, h, Pixmap.Format.Alpha));
        // Only the constructor that creates its own alpha Pixmap sets pmapDispose; a
        // caller-supplied pixmap keeps the inherited setting. The flag is set after the delegated
        // constructor has finished.
        pmapDispose = true;
    }

    public BoldEdgingTextObject(RootStage rootStage, Pixmap pixmap) {
        super(rootStage, pixmap);
        edgePositions = new float[][]{
                {-1, 0},
                {1, 0},
                {0, -1},
                {0, 1},
                {1, 1},
                {1, -1},
                {-1, -1},
                {-1, 1},

                {-1.5f, 0},
                {1.5f, 0},
                {0, -1.5f},
                {0, 1.5f},
                {0.5f, 1.5f},
                {1.5f, 0.5f},
                {1.5f, -0.5f},
                {0.5f, -1.5f},
                {-0.5f, -1.5f},
                {-1.5f, -0.5f},
                {-1.5f, 0.5f},
                {-0.5f, 1.5f},
        };
    }
}
