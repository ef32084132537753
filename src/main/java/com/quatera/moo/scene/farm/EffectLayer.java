/*
 * Plays reward animations on its own Group. Each show method builds an image and passes fly the
 * actor to hit (a status-bar counter or a button) and a Runnable that changes the count. fly
 * chains scene2d actions that pop, hold, fly and remove the image. Counts change only through
 * those Runnables, so the shown number rises as the icon lands. Targets are looked up through the
 * FarmScene passed to each call.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.effect.FlyingEventIconImage;
import com.quatera.moo.component.effect.FlyingItemImage;
import com.quatera.moo.component.effect.FlyingRouletteTicketImage;
import com.quatera.moo.component.effect.FlyingRubyImage;
import com.quatera.moo.component.effect.FlyingShellImage;
import com.quatera.moo.component.effect.FlyingXpImage;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.RootStage;

/**
 * 獲得演出レイヤー。
 * Icons pop up where a reward was received and fly into the matching counter of the farm's status
 * bar (or into a farm button); the counter is raised when the icon arrives. Negative amounts
 * (payments) only float up and fade, and the counter is lowered at once.
 */
public class EffectLayer extends Group {
    /**
     * Phase lengths in seconds: grow and rise, hold, then fly; after the delay a full flight takes
     * 0.35 + 0.3 + 0.6 = 1.25 s.
     */
    private static final float POP_TIME = 0.35f;
    private static final float STAY_TIME = 0.3f;
    private static final float FLY_TIME = 0.6f;

    private final RootStage rootStage;

    public EffectLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        // Effects never take touches, so the layers underneath stay usable while icons fly.
        setTouchable(Touchable.disabled);
    }

    /**
     * Removing the images drops their pending actions too, so onArrive runnables of unfinished
     * flights never run and those counts are not raised.
     */
    public void clearEffectLayer() {
        clearChildren();
        clearActions();
    }

    public void showGetXp(final FarmScene farmScene, final int amount, int x, int y, float delay) {
        final FlyingXpImage image = new FlyingXpImage(rootStage, amount);
        // amount < 0 marks a payment: addXp then runs as soon as the icon appears rather than on
        // arrival.
        fly(image, x, y, delay, farmScene.mainStatus.xpTarget(), "se/get.wav", new Runnable() {
            @Override
            public void run() {
                farmScene.mainStatus.addXp(amount);
            }
        }, amount < 0);
    }

    public void showGetShell(final FarmScene farmScene, final int amount, int x, int y, float delay) {
        final FlyingShellImage image = new FlyingShellImage(rootStage, amount);
        // For gains only, forceIncrementAddingShellCount(1) is called when the flight is set up,
        // well before addShell runs on arrival.
        if (amount > 0) {
            farmScene.mainStatus.forceIncrementAddingShellCount(1);
        }
        fly(image, x, y, delay, farmScene.mainStatus.shellTarget(), "se/get_shell.wav", new Runnable() {
            @Override
            public void run() {
                farmScene.mainStatus.addShell(amount);
            }
        }, amount < 0);
    }

    public void showGetRuby(final FarmScene farmScene, final int amount, int x, int y, float delay) {
        final FlyingRubyImage image = new FlyingRubyImage(rootStage, amount);
        // Same flow as XP: the ruby count changes on arrival, or for a payment when the icon
        // appears.
        fly(image, x, y, delay, farmScene.mainStatus.rubyTarget(), "se/ruby.wav", new Runnable() {
            @Override
            public void run() {
                farmScene.mainStatus.addRuby(amount);
            }
        }, amount < 0);
    }

    public void showGetTicket(final FarmScene farmScene, final int amount, final TicketType type, int x, int y, float delay) {
        final FlyingRouletteTicketImage image = new FlyingRouletteTicketImage(rootStage, amount);
        fly(image, x, y, delay, farmScene.mainStatus.ticketTarget(), "se/get.wav", new Runnable() {
            @Override
            public void run() {
                // The ticket type is captured, so the arrival credits the right kind of ticket.
                farmScene.mainStatus.ticketStatus.addTicket(type, amount);
            }
        }, amount < 0);
    }

    public void showGetItem(final FarmScene farmScene, int itemId, int amount, float x, float y, float delay) {
        // An unknown item id shows nothing.
        final Item item = ItemHolder.INSTANCE.findById(itemId);
        if (item == null) {
            return;
        }
        final FlyingItemImage image = new FlyingItemImage(rootStage, item, amount);
        // Items go to the warehouse.
        fly(image, x, y, delay, farmScene.iconLayer.itemTarget(), "se/get.wav", null, amount < 0);
    }

    public void showGetEventPoint(final FarmScene farmScene, int point, int x, int y, float delay) {
        final FlyingEventIconImage image = new FlyingEventIconImage(rootStage, point);
        // Like items, event points pass no onArrive, so this layer changes no count for them.
        fly(image, x, y, delay, farmScene.iconLayer.eventTarget(), "se/get.wav", null, point < 0);
    }

    public void showStoreSquareDeco(IconLayer iconLayer, int squareDecoId, float x, float y, float delay) {
        final Group thumb = new SquareDecoThumbImage(rootStage.assetManager, squareDecoId);
        thumb.setTouchable(Touchable.disabled);
        // Scale is set before fly because fly reads it as baseScale: the thumbnail pops to 0.2 and
        // shrinks to 0.12 on arrival; with no sound name nothing plays.
        thumb.setScale(0.2f);
        // The stored square deco goes into the shop's storage tab.
        fly(thumb, x, y, delay, iconLayer.shopTarget(), null, null, false);
    }

    public void showKirakira(float x, float y, float scale) {
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        addActor(kira);
        kira.setScale(scale);
        // The effect removes itself when its animation ends.
        kira.setPosition(x, y, Align.center);
    }

    /**
     * The target and all its ancestors are visible on the stage.
     */
    private static boolean isShown(Actor target) {
        // Not being on a stage counts as hidden, so fly then takes the float-and-fade path.
        if (target == null || target.getStage() == null) {
            return false;
        }
        // Walks up to the root; any invisible ancestor, e.g. a hidden button bar, hides the
        // target.
        for (Actor actor = target; actor != null; actor = actor.getParent()) {
            if (!actor.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pops the image up at (x, y) after the delay and moves it onto the target's centre. Without a
     * target, or for a payment, it floats up and fades out instead. onArrive runs when the image
     * reaches the target; for payments it runs when the image appears.
     */
    private void fly(final Actor image, float x, float y, float delay, final Actor target, final String se, final Runnable onArrive, final boolean payment) {
        // Hidden until the delay has passed; Actions.show() in the sequence reveals it.
        image.setVisible(false);
        addActor(image);
        // A centred origin makes scaling grow and shrink about the middle, and (x, y) is the
        // icon's centre.
        image.setOrigin(Align.center);
        image.setPosition(x, y, Align.center);
        // The scale the caller set is the pop-up's final size; the flight ends at 60 % of it.
        final float baseScale = image.getScaleX();

        // Runs when the image appears: it plays the sound and, for a payment, applies the change
        // at once.
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                if (se != null) {
                    rootStage.seManager.play(se);
                }
                if (payment && onArrive != null) {
                    onArrive.run();
                }
            }
        };
        // Runs at the end of either path; for a payment it does nothing, since start already
        // applied the change.
        final Runnable arrive = new Runnable() {
            @Override
            public void run() {
                if (!payment && onArrive != null) {
                    onArrive.run();
                }
            }
        };

        // Float path: rises 80 units over 1.2 s and fades over its last 0.5 s from 0.7 s on; a
        // gain whose target is hidden still gets its count changed at the end through arrive.
        if (payment || !isShown(target)) {
            image.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.run(start),
                    Actions.show(),
                    Actions.parallel(
                            Actions.moveBy(0, 80, 1.2f, Interpolation.pow2Out),
                            Actions.sequence(Actions.delay(0.7f), Actions.fadeOut(0.5f))),
                    Actions.run(arrive),
                    Actions.removeActor()));
            return;
        }

        // Starts at zero size, so the pop scales up to baseScale with swingOut's overshoot.
        image.setScale(0f);
        image.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.run(start),
                Actions.show(),
                Actions.parallel(
                        Actions.scaleTo(baseScale, baseScale, POP_TIME, Interpolation.swingOut),
                        Actions.moveBy(0, 60, POP_TIME, Interpolation.pow2Out)),
                Actions.delay(STAY_TIME),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The target is looked up when the flight starts, so a status bar that
                        // moved in the meantime is still hit.
                        final Vector2 to = new Vector2(target.getWidth() / 2, target.getHeight() / 2);
                        // The target's centre goes from its own coordinates to stage coordinates,
                        // then into this layer's, where the image's position lives.
                        target.localToStageCoordinates(to);
                        stageToLocalCoordinates(to);
                        // moveToAligned with Align.center lays the image's middle on the target's
                        // middle; the removal at the end detaches the image from the layer.
                        image.addAction(Actions.sequence(
                                Actions.parallel(
                                        Actions.moveToAligned(to.x, to.y, Align.center, FLY_TIME, Interpolation.pow2In),
                                        Actions.scaleTo(baseScale * 0.6f, baseScale * 0.6f, FLY_TIME)),
                                Actions.run(arrive),
                                Actions.removeActor()));
                    }
                })));
    }
}
