/*
 * Draws the overlay on a spot, holding a bobbing exclamation emo and a countdown balloon, and
 * chooses which one to show from the SpotState that Spot.refresh passes in. Only its children take
 * touches, and both children forward taps to the spot's clickListener. It is placed at the same
 * screen point as the spot by its own setupPosition.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.SpotState;

public class SpotBalloon extends AbstractComponent {
    private final AdventureScene scene;
    private final Spot spot;

    private final EmoObject emo;
    public final CountDownBalloon countDown;

    public SpotBalloon(AdventureScene scene, Spot spot) {
        this.scene = scene;
        this.spot = spot;

        this.emo = new EmoObject(scene.rootStage, EmoObject.EmoType.EXCLAMATION);
        this.countDown = new CountDownBalloon(scene.rootStage, spot);
    }

    @Override
    public void init() {
        // The size is copied from the spot at this moment, so it is meaningful only if the spot
        // has already been sized by its own init.
        setSize(spot.getWidth(), spot.getHeight());
        // Lets only the children receive touches, so empty parts of the balloon do not catch taps
        // meant for the spot underneath.
        setTouchable(Touchable.childrenOnly);

        addActor(emo);
        emo.setScale(emo.getScaleX() * 0.6f);
        PositionUtil.setCenter(emo, 30, 45);
        // The emo bobs 5 px up and back down, taking 0.8 s each way, in a 1.6 s loop that never
        // stops.
        emo.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.8f, Interpolation.pow2), Actions.moveBy(0, -5, 0.8f, Interpolation.pow2))));
        emo.setTouchable(Touchable.enabled);
        emo.addListener(spot.clickListener);

        addActor(countDown);
        PositionUtil.setAnchor(countDown, 4, 0, 50);
        countDown.addListener(spot.clickListener);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The countdown is disposed explicitly after the superclass cleanup.
        countDown.dispose();
    }

    public void setupPosition() {
        Vector2 position = scene.layer.bg.toScreenPosition(spot.model.adventure.set_position);
        setPosition(position.x, position.y, 1);
    }

    /**
     * READY and COMPLETE show the emo, ACTIVE shows the countdown, and CLEAR hides both while
     * leaving the balloon itself visible. HIDDEN and any unlisted state hide the whole balloon.
     */
    void refresh(SpotState state) {
        switch(state) {
            case HIDDEN:
                setVisible(false);
                break;
            case READY:
                setVisible(true);
                emo.setVisible(true);
                countDown.setVisible(false);
                break;
            case ACTIVE:
                setVisible(true);
                emo.setVisible(false);
                countDown.setVisible(true);
                break;
            case COMPLETE:
                setVisible(true);
                emo.setVisible(true);
                countDown.setVisible(false);
                break;
            case CLEAR:
                setVisible(true);
                emo.setVisible(false);
                countDown.setVisible(false);
                break;
            default:
                setVisible(false);
                break;
        }
    }

    /**
     * Called from Spot's clear sequence, so the emo disappears before the next state refresh.
     */
    public void hideEmo() {
        emo.setVisible(false);
    }
}
