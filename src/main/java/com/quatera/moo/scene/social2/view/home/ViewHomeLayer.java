/*
 * Holds the viewed home's background, floor and deco layers plus three random-walk characters, and
 * handles pinch zoom over them. A home scale s is stored as the actor scale 1024 / HOME_WIDTH * s,
 * so s = 1 fits the width to 1024. beginHomeScale records the scroll position and home scale when
 * a pinch starts. Each zoom event then multiplies that starting scale by the finger-distance
 * ratio, clamps the result to 1..2 and re-scrolls so the view center stays fixed.
 */
package com.quatera.moo.scene.social2.view.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class ViewHomeLayer extends Group implements Disposable {
    /**
     * Home scale that ViewHomeScene.defaultCamera applies on init and on every update.
     */
    static final float DEFAULT_SCALE = 1.15f;

    /**
     * Shared with the deco layer, which adds these actors as its children in refresh.
     */
    final Array<ViewHomeRandomWalkChara> charas = new Array<>(ViewHomeRandomWalkChara.class);

    /**
     * Pinch baseline written by beginHomeScale and read by homeZoom; it holds zero until the first
     * beginHomeScale call.
     */
    private float startScale;
    private float startX;
    private float startY;
    private final RootStage rootStage;
    ViewHomeScene viewHomeScene;

    private final ViewHomeBgLayer viewHomeBgLayer;
    private final ViewHomeFloorLayer viewHomeFloorLayer;
    private final ViewHomeDecoLayer viewHomeDecoLayer;

    public ViewHomeLayer(final RootStage rootStage, final ViewHomeScene homeScene) {
        this.rootStage = rootStage;
        this.viewHomeScene = homeScene;

        // 1024 / 1320 gives about 0.776, so the layer starts at 1024 x 768.
        setScale(1024f / ViewHomeScene.HOME_WIDTH);
        setSize(ViewHomeScene.HOME_WIDTH * getScaleX(), ViewHomeScene.HOME_HEIGHT * getScaleY());
        // Characters must exist before the layers, because the deco layer's constructor calls
        // refresh, which adds every entry in charas.
        putDefaultCharaObjects();

        viewHomeBgLayer = new ViewHomeBgLayer(rootStage, this);
        viewHomeBgLayer.setTouchable(Touchable.disabled);
        addActor(viewHomeBgLayer);

        viewHomeFloorLayer = new ViewHomeFloorLayer(rootStage, this);
        viewHomeFloorLayer.setTouchable(Touchable.disabled);
        addActor(viewHomeFloorLayer);

        viewHomeDecoLayer = new ViewHomeDecoLayer(rootStage, this);
        addActor(viewHomeDecoLayer);

        // Only the deco layer takes input, since the background and floor layers are made
        // untouchable above.
        viewHomeDecoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.2f, 1) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Pointer 1 is the second finger, so a pinch starting records a fresh baseline.
                if (pointer == 1) {
                    beginHomeScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(final InputEvent event, final float initialDistance, final float distance) {
                homeZoom(initialDistance, distance);
            }
        });
    }

    public void homeZoom(float initialDistance, float distance) {
        // A negative initialDistance is treated as a request to reset the baseline instead of
        // zooming.
        if (initialDistance < 0) {
            beginHomeScale();
        } else {
            // For example, fingers moving from 100 to 150 apart from a starting scale of 1.15
            // request 1.15 * 1.5 = 1.725.
            final float scale = distance / initialDistance;
            setHomeScale(scale, startScale, startX, startY);
        }
    }

    public void setHomeScale(final float scale, final float start_scale, final float start_x, final float start_y) {
        // Converts the actor scale back to a home scale so it can be compared with new_scale.
        final float old_scale = getScaleX() * ViewHomeScene.HOME_WIDTH / 1024.0f;
        float new_scale = start_scale * scale;
        // The result is clamped to 2; for example, 1.8 * 1.5 = 2.7 becomes 2.0. If the scale is
        // already 2, the method returns without rescaling or scrolling.
        if (new_scale > 2.0f) {
            new_scale = 2.0f;
            if (Math.abs(old_scale - new_scale) < 0.001f) {
                return;
            }
        }
        if (new_scale < 1.0f) {
            new_scale = 1.0f;
            if (Math.abs(old_scale - new_scale) < 0.001f) {
                return;
            }
        }

        // The factor by which content coordinates grow; going from 1.15 to 1.725 gives 1.5.
        final float scrollScale = new_scale / old_scale;

        final ScrollPane parent = viewHomeScene.scroll;

        final float view_w = parent.getWidth() / 2;
        final float view_h = parent.getHeight() / 2;
        // The view center in content coordinates is captured before rescaling. With a viewport
        // width of 800 and scrollX 300, base_x is 700, and a factor of 1.5 gives a new scrollX of
        // 1050 - 400 = 650, keeping the same point centered.
        final float base_x = view_w + parent.getScrollX();
        final float base_y = view_h + parent.getScrollY();
        setHomeScale(new_scale);
        parent.setScrollX(base_x * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(base_y * scrollScale - parent.getHeight() / 2);
        // Applies the new scroll at once instead of letting the pane ease toward it.
        parent.updateVisualScroll();
    }

    public void beginHomeScale() {
        final ScrollPane scroll = viewHomeScene.scroll;

        // The visual scroll is synced first so the recorded start values match what is on screen.
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = getScaleX() * ViewHomeScene.HOME_WIDTH / 1024.0f;
    }

    public void setHomeScale(final float scale) {
        Logger.debug("home scale:" + scale);
        setScale(1024f / ViewHomeScene.HOME_WIDTH * scale);
        // Group size does not follow its scale, so the size is recomputed for the ScrollPane to
        // see the scaled content; layout is skipped while the scene has no scroll pane.
        setSize(ViewHomeScene.HOME_WIDTH * getScaleX(), ViewHomeScene.HOME_HEIGHT * getScaleY());
        final ScrollPane scroll = viewHomeScene.scroll;
        if (scroll != null) {
            scroll.layout();
        }
    }

    public void refresh() {
        // Each sublayer rebuilds from the scene's current room, so this must run after currentRoom
        // changes.
        viewHomeBgLayer.refresh();
        viewHomeDecoLayer.refresh();
        viewHomeFloorLayer.refresh();
    }

    private void putDefaultCharaObjects() {
        for (int i = 0; i < 3; i++) {
            // Uses the characters with ids 1, 2 and 3.
            final Chara chara = CharaHolder.INSTANCE.findById(i + 1);
            final ViewHomeRandomWalkChara charaObject = new ViewHomeRandomWalkChara(this, rootStage.assetManager, chara);
            charas.add(charaObject);
        }
    }

    public void resetCharasPosition() {
        for (final ViewHomeRandomWalkChara charaObject : charas) {
            charaObject.randomPosition();
        }
    }

    @Override
    public void dispose() {
        // Of the three sublayers, only the background layer is disposed here.
        viewHomeBgLayer.dispose();
    }
}
