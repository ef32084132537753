/*
 * Shows the adventure's mission name in a shadowed message window, with a bobbing arrow anchored
 * to its bottom edge. init builds the window and ignores touches. show pops the window in from
 * scale zero, fades the text in, reveals the arrow and then calls back. hide hides the arrow,
 * shrinks the window to zero, calls back and then removes the component from its parent.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class MissionMessage extends AbstractComponent {
    private final TextObject message;
    /**
     * The arrow starts with no region; init assigns it. Its draw paints a shadow (0.66 alpha,
     * offset 2, -2) before the sprite.
     */
    private final AtlasImage arrow = new AtlasImage(0, 0) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2.0f, -2.0f);
            super.draw(batch, parentAlpha);
        }
    };
    private final RootStage rootStage;
    private final Adventure adventure;

    public MissionMessage(RootStage rootStage, Adventure adventure) {
        this.rootStage = rootStage;
        this.adventure = adventure;
        this.message = new TextObject(rootStage, 1024, 64);
    }

    @Override
    public void init() {
        // Touches are disabled so the message never blocks taps meant for the scene under it.
        setTouchable(Touchable.disabled);

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/tutori_window_message.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas.findRegion("tutori_window_message")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(img);
            // The net factor is 0.7 * 0.7 / 0.63, about 0.778, so an image at scale 1 ends at
            // about 0.778.
            img.setScale(img.getScaleX() / 0.63f * 0.7f * 0.7f);
            // Sizing the component to the scaled image lets setCenter and the bottom anchor place
            // children relative to the visible window.
            setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
            PositionUtil.setCenter(img, 0, 0);
        }

        {
            addActor(message);
            message.setFont(1);

            // The mission name is picked in the session language.
            String text = adventure.getMissionName(rootStage.gameData.sessionData.lang);
            message.setText(text, 27.3f, 0, -1);

            PositionUtil.setCenter(message, 0, 0);
        }

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
            arrow.updateAtlasRegion(atlas.findRegion("tutori_icon_serifu"));
            addActor(arrow);
            arrow.setScale(arrow.getScaleX() * 0.7f);
            PositionUtil.setAnchor(arrow, Align.bottom, 0, 0);

            // The arrow bobs 5.6 up and back in 1 s, so it has no net drift.
            arrow.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0f, 5.6f, 0.5f),
                    Actions.moveBy(0f, -5.6f, 0.5f))));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        message.dispose();
    }

    public void show(final Runnable onFinish) {
        // Start state for the pop-in: zero scale, a fully transparent message (so fadeIn starts
        // from alpha 0) and a hidden arrow.
        setScale(0);
        message.setColor(Color.CLEAR);
        arrow.setVisible(false);
        // This sequence runs on the message actor, not on the window, and is attached only after
        // the pop, so onFinish fires about 0.5 + 0.4 + 0.5 = 1.4 s after show.
        SequenceAction messageAction = Actions.sequence(
                Actions.fadeIn(0.5f, Interpolation.fade),
                Actions.addAction(Actions.show(), arrow),
                Actions.run(onFinish));
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/pop.wav");
                    }
                }),
                Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut),
                Actions.addAction(messageAction, message)));
    }

    public void hide(final Runnable onFinish) {
        // onFinish runs before removeActor, so the callback still sees the component attached to
        // its parent.
        addAction(Actions.sequence(
                Actions.addAction(Actions.hide(), arrow),
                Actions.scaleTo(0, 0, 0.4f, Interpolation.swingIn),
                Actions.run(onFinish),
                Actions.removeActor()));
    }
}
