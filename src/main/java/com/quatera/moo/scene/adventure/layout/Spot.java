/*
 * Draws one adventure spot, showing one of three atlas images chosen by its SpotState and opening
 * the pay dialog or playing a clear sequence when tapped. The constructor creates the helper
 * character and the balloon, and both keep a reference back to this Spot. init builds the image
 * and the enlarged touch area, then calls refresh. Unless the state read at construction was
 * CLEAR, init also polls model.getState() on every act, and any change triggers refresh, which
 * swaps this spot's image and the balloon's contents. The balloon's emo and countdown reuse
 * clickListener, so tapping them counts as tapping the spot.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventurePayDialog;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.adventure.model.SpotModel;

public class Spot extends AbstractComponent {
    private final RootStage rootStage;
    public final SpotModel model;

    private final AtlasImage image = new AtlasImage(0, 0);
    private final Actor touchArea = new Actor();

    public final AdventureHelpChara chara;
    public final SpotBalloon balloon;

    private final AdventureScene scene;
    private SpotState state;

    /**
     * Package-visible so that SpotBalloon can attach this same listener to its emo and countdown
     * children.
     */
    final ClickListener clickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A pointer index above 0 means a second or later finger is touching the screen.
            if(event.getPointer()>0) {
                // マルチタッチは無視する
                return;
            }
            onClick();
        }
    };

    public Spot(AdventureScene scene, SpotModel model) {
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.model = model;
        this.chara = new AdventureHelpChara(scene, this);
        this.balloon = new SpotBalloon(scene, this);
        this.state = model.getState();
    }

    private void onClick() {
        // The switch reads the model's live state rather than the cached field, so a tap responds
        // correctly even between polls; the default branch logs the cached field instead.
        switch(model.getState()) {
            case READY:
            case ACTIVE:
                AdventurePayDialog dialog = new AdventurePayDialog(rootStage, scene, this);
                dialog.showScene(scene);
                break;
            case COMPLETE:
                scene.touchArea.setVisible(true);
                complete();
                break;
            default:
                Logger.debug("Spot state:" + state);
                break;
        }
    }

    /**
     * The camera moves first, and seq is attached to this actor only in the camera's completion
     * callback. The sparkle, image swap and character walk therefore start only after the camera
     * arrives. Example: a help point mapped to y=300 with a moomin height of 80 gives a camera
     * target of y=340.
     */
    private void complete() {
        SequenceAction seq = Actions.sequence();
        Vector2 p = scene.layer.bg.toScreenPosition(model.adventure.move_help_position);
        float y = p.y + scene.layer.moomin.getHeight() / 2;
        scene.layer.camera.moveTo(p.x, y, new Runnable() {
            @Override
            public void run() {
                addAction(seq);
            }
        });

        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/kira.wav");
                addEffect();
                // Forces the CLEAR image right away, whatever the model currently reports.
                updateImage(SpotState.CLEAR);
                balloon.hideEmo();
            }
        }));
        // Holds for 0.8 s between the sparkle and the start of the character's walk.
        seq.addAction(Actions.delay(0.8f));
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                chara.walk(new Runnable() {
                    @Override
                    public void run() {
                        chara.showClearTalk();
                    }
                });
            }
        }));
    }

    @Override
    public void init() {
        // Loads the READY image first so the image has a size for setSize below; refresh then
        // switches to the image for the real state.
        updateImage(SpotState.READY);

        addActor(image);
        // Example: with a starting scale of 1 and a background ratio of 0.7, the scale stays 1.0;
        // with a ratio of 1.4 it becomes 2.0.
        image.setScale(image.getScaleX() / 0.7f * scene.layer.bg.getRatio());
        setSize(image.getWidth(), image.getHeight());
        PositionUtil.setCenter(image, 0f, 0f);

        addActor(touchArea);
        // Makes the tap target 5 px wider and taller than the spot, so taps slightly outside the
        // image still register.
        touchArea.setSize(getWidth() + 5, getHeight() + 5);
        PositionUtil.setAnchor(touchArea, 1, 0, 0);
        touchArea.addListener(clickListener);

        refresh();

        // A spot that is already CLEAR when constructed gets no polling action, so it never picks
        // up later changes to its model state.
        if(state != SpotState.CLEAR) {
            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            })));
        }
    }

    /**
     * ACTIVE uses asset_2, CLEAR uses asset_3, and every other state uses asset_1. The name is
     * lowercased before ".png" is removed, so "Spot_A.PNG" becomes "spot_a". When the atlas has no
     * region with that key, the image is hidden; however, refresh then calls setVisible(true) for
     * READY, ACTIVE and COMPLETE.
     */
    private void updateImage(SpotState state) {
        final String key;
        switch(state) {
            case ACTIVE:
                key = model.adventure.asset_2.toLowerCase().replace(".png", "");
                break;
            case CLEAR:
                key = model.adventure.asset_3.toLowerCase().replace(".png", "");
                break;
            default:
                key = model.adventure.asset_1.toLowerCase().replace(".png", "");
                break;
        }
        TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion region = atlas.findRegion(key);
        if(region != null) {
            image.updateAtlasRegion(atlas.findRegion(key));
        } else {
            image.setVisible(false);
        }
    }

    /**
     * Only an actual state change triggers refresh, so the image and balloon are not rebuilt on
     * every frame.
     */
    private void update() {
        SpotState state = model.getState();
        if(this.state != state) {
            this.state = state;
            refresh();
        }
    }

    /**
     * The balloon is a separate actor and is not a child of this spot, so it is refreshed
     * explicitly here. In CLEAR the spot stays visible, but its image is shown only if
     * model.shouldRemain() is true.
     */
    private void refresh() {
        Logger.debug("Spot state:" + state);
        updateImage(state);
        balloon.refresh(state);
        switch(state) {
            case READY:
                setVisible(true);
                image.setVisible(true);
                break;
            case ACTIVE:
                setVisible(true);
                image.setVisible(true);
                break;
            case COMPLETE:
                setVisible(true);
                image.setVisible(true);
                break;
            case CLEAR:
                setVisible(true);
                image.setVisible(model.shouldRemain());
                break;
            case HIDDEN:
                setVisible(false);
                break;
            default:
                setVisible(false);
                break;
        }
    }

    /**
     * Adds a sparkle at 0.4 of its scale and pops the whole spot up to 1.1 and back over 0.24 s.
     * The pop ends at an absolute scale of 1.0, not at the spot's earlier scale.
     */
    public void addEffect() {
        KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
        addActor(effect);
        effect.setScale(effect.getScaleX() * 0.4f);
        PositionUtil.setAnchor(effect, 1, 0, 0);
        addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.12f, Interpolation.pow2), Actions.scaleTo(1.0f, 1.0f, 0.12f, Interpolation.pow2)));
    }

    /**
     * Maps the model's set_position through the background to screen coordinates and places the
     * spot's centre there.
     */
    public void setupPosition() {
        Vector2 position = scene.layer.bg.toScreenPosition(model.adventure.set_position);
        setPosition(position.x, position.y, 1);
    }

    /**
     * Waits 0.5 s and then runs the balloon's countdown animation, passing onFinish through to it.
     */
    void startPayAnimation(final Runnable onFinish) {
        addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                balloon.countDown.animate(onFinish);
            }
        })));
    }
}
