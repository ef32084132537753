/*
 * Base for atlas-image buttons that shrink while pressed and bounce back on release. The
 * constructor builds imageGroup with the image and a half-transparent black shadow copy. init runs
 * when the button gets a parent and places both. setImage swaps the sprites and rebuilds a padded,
 * invisible touch actor. Its ClickListener drives the press, release and drag handlers, which
 * scale imageGroup between defaultScale and defaultScale times pressScale. A click calls onClick,
 * then plays se.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class AbstractButton extends AbstractComponent {

    /**
     * While held, imageGroup scales to defaultScale times this value, e.g. 1 x 0.7 = 0.7.
     */
    private static final float DEFAULT_PRESS_SCALE = 0.7F;

    protected final RootStage rootStage;
    private AtlasRegion atlasRegion;
    public Actor touchArea;
    private float defaultScale = 1f;
    private float pressScale = DEFAULT_PRESS_SCALE;

    public Group imageGroup = new Group();
    /**
     * Set while pressed; onRelease bounces only when it is set, so releasing after dragging off
     * shows no bounce.
     */
    private boolean on = false;
    public String se = "se/ok.wav";

    public AtlasImage image;
    public AtlasImage shadow;

    /**
     * When false, touchDown and clicked return early, so the button neither shrinks nor fires.
     */
    private boolean enabled = true;

    public AbstractButton(RootStage rootStage, AtlasRegion atlasRegion) {
        this.rootStage = rootStage;
        this.atlasRegion = atlasRegion;
        setScale(0.5f);

        // Sized from the first region, with a centred origin so scaling shrinks toward the middle;
        // setImage leaves this size alone.
        imageGroup.setSize(atlasRegion.originalWidth, atlasRegion.originalHeight);
        addActor(imageGroup);
        imageGroup.setOrigin(Align.center);

        image = new AtlasImage(atlasRegion);
        shadow = new AtlasImage(atlasRegion);
        shadow.setColor(0f, 0f, 0f, 0.5f);
        setImage(atlasRegion);
    }

    @Override
    public void init() {
        // The shadow sits 7 right and 7 below the image and is added first so it draws beneath it;
        // a 100x60 region centres them at 57,23 and 50,30.
        shadow.setPosition(atlasRegion.originalWidth / 2 + 7, atlasRegion.originalHeight / 2 - 7, Align.center);
        imageGroup.addActor(shadow);
        image.setPosition(atlasRegion.originalWidth / 2, atlasRegion.originalHeight / 2, Align.center);
        imageGroup.addActor(image);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setImage(AtlasRegion region) {
        this.atlasRegion = region;
        image.updateAtlasRegion(region);
        shadow.updateAtlasRegion(region);
        shadow.setColor(0f, 0f, 0f, 0.5f);

        setSize(region.originalWidth, region.originalHeight);
        this.setOrigin(Align.center);
        image.setOrigin(Align.center);
        shadow.setOrigin(Align.center);

        // The previous touch actor and its listener are detached, so repeated calls leave only one
        // hit area.
        if (touchArea != null && touchArea.getParent() != null) {
            touchArea.remove();
        }

        touchArea = new Actor();
        // Pads 15 units on each axis, e.g. an 80x40 image gets a 95x55 hit area.
        touchArea.setSize(image.getWidth() + 15, image.getHeight() + 15);
        addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        touchArea.addListener(new ClickListener() {

            {
                setTapSquareSize(25);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false for other mouse buttons, or when disabled, means this listener
                // gets no drag or release for that touch.
                if (event.getButton() > 0 || !enabled) {
                    return false;
                }
                onPress();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // super runs first, so clicked, and with it onClick and the sound, fires before
                // the release animation.
                super.touchUp(event, x, y, pointer, button);
                if (event.getButton() > 0) {
                    return;
                }
                onRelease();
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (event.getButton() > 0) {
                    return;
                }

                // isOver also accepts points within the tap square, so a small drift past the edge
                // keeps the button pressed.
                if (!isOver(event.getListenerActor(), x, y)) {
                    dragExit();
                } else {
                    dragEnter();
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer clicks, and disabling the button during a press still
                // blocks the click.
                if (!enabled || event.getPointer() > 0) {
                    return;
                }
                onClick();
                rootStage.seManager.play(se);
            }
        });
    }

    public abstract void onClick();

    private void onPress() {
        on = true;
        imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
    }

    private void onRelease() {
        if (on) {
            // Snaps to the pressed scale, then bounces back to defaultScale over 0.3 s.
            imageGroup.addAction(Actions.sequence(
                    Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale),
                    Actions.scaleTo(defaultScale, defaultScale, 0.3f, new Interpolation.BounceOut(3))
            ));
        }
        on = false;
    }

    private void dragExit() {
        on = false;
        imageGroup.addAction(Actions.scaleTo(defaultScale, defaultScale, 0.1f));
    }

    private void dragEnter() {
        if (!on) {
            imageGroup.addAction(Actions.scaleTo(defaultScale * pressScale, defaultScale * pressScale, 0.1f));
        }
        on = true;
    }

    public void setDefaultScale(float scale) {
        defaultScale = scale;
        imageGroup.setScale(defaultScale);
    }

    public void setPressScale(float scale) {
        pressScale = scale;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    public void setTouchArea(float x, float y, float w, float h) {
        touchArea.setBounds(x, y, w, h);
    }

    public void setTouchSize(float w, float h) {
        float cw = this.getWidth();
        float ch = this.getHeight();
        touchArea.setSize(w, h);
        // Centres the hit area: a 100x60 button with w 120 and h 80 puts it at -10,-10.
        touchArea.setPosition(cw / 2 - w / 2, ch / 2 - h / 2);
    }

    public void select() {
        // Selected buttons ignore touches and look grey until unselect restores both.
        touchArea.setTouchable(Touchable.disabled);
        image.setColor(Color.LIGHT_GRAY);
    }

    public void unselect() {
        touchArea.setTouchable(Touchable.enabled);
        image.setColor(Color.WHITE);
    }
}
