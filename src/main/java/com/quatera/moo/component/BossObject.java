/*
 * Shows the boss character on a farm: a jumping sprite plus three pulsing emotion icons. setState
 * shows at most one icon, or hides the whole group. A forever action polls every 0.5 seconds and
 * derives the state from cargo slots, using the player's boss cargo on the own farm and the viewed
 * user's cargo on a visited farm. Taps are forwarded to whichever of the two layers is non-null.
 * Drawing is suppressed while the farm layer's story manager is active.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.farm.farmlayer.FarmLayer;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.view.valley.ViewFarmLayer;

/** ボスの姿を表現 */
public class BossObject extends Group {
    public static final int TILE_X = 72;
    public static final int TILE_Y = 60;
    private final RootStage rootStage;
    private final AssetManager assetManager;
    private final FarmLayer farmLayer;
    private final ViewFarmLayer viewFarmLayer;

    /**
     * Starts hidden; the constructor's final setState call applies this to visibility.
     */
    private DisplayType currentDisplayType = DisplayType.HIDE;

    public static enum DisplayType {
        HIDE,
        NORMAL,
        LIGHT,
        COMPLETE
    }

    /**
     * The three emos share the top-right area, and setState keeps at most one of them visible.
     */
    private EmoObject badEmo;
    private EmoObject okEmo;
    private EmoObject lightEmo;

    public BossObject(RootStage rootStage, FarmLayer farmLayer, ViewFarmLayer viewFarmLayer) {
        this.rootStage = rootStage;
        this.assetManager = rootStage.assetManager;
        this.farmLayer = farmLayer;
        this.viewFarmLayer = viewFarmLayer;
        setSize(300, 300);
        setTouchable(Touchable.enabled);

        /** ボス本体 */
        TextureAtlas.AtlasRegion region = GrokeEventDataManager.getNormalBossAtlasRegion(rootStage);
        AtlasImage image = new AtlasImage(region);
        // Scaled down by the atlas scale constant, then flipped and anchored bottom-centre at x
        // 150, so the jump action moves it up from the group's bottom edge.
        image.setScale(1f / TextureAtlasConstants.GROKE_EVENT_SCALE);
        addActor(image);
        image.setFlip(true);
        image.setPosition(getWidth() / 2f, 0, Align.bottom);
        image.addAction(createJumpAction());

        /** 通常時に表示するEmo */
        badEmo = new EmoObject(rootStage, EmoObject.EmoType.BAD);
        addActor(badEmo);
        badEmo.setPosition(230, 230, Align.bottomLeft);
        badEmo.addAction(createEmoAnime(badEmo));

        /** すべてのスロットが埋まった際に表示するEmo */
        okEmo = new EmoObject(rootStage, EmoObject.EmoType.HEART);
        addActor(okEmo);
        okEmo.setPosition(220, 230, Align.bottomLeft);
        okEmo.addAction(createEmoAnime(okEmo));

        /** 今すぐ埋められるスロットがある際に表示するEmo */
        lightEmo = new EmoObject(rootStage, EmoObject.EmoType.LIGHT);
        addActor(lightEmo);
        lightEmo.setPosition(220, 230, Align.bottomLeft);
        lightEmo.addAction(createEmoAnime(lightEmo));

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only the first pointer's tap is handled; taps from other fingers are ignored.
                if (event.getPointer() > 0) {
                    return;
                }
                if (farmLayer != null) {
                    farmLayer.onTapBoss();
                }
                if (viewFarmLayer != null) {
                    viewFarmLayer.onTapBoss();
                }
            }
        });

        /** 一定間隔で自身の状態をチェックする */
        this.addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // On a visited farm, the viewed cargo is applied only when the player has no boss
                // or the player's boss has a different code. When the codes match, the state is
                // left as it was.
                if (viewFarmLayer != null) {
                    Cargo myBossForView = viewFarmLayer.getCurrentUsersCargo();
                    if (myBossForView != null) {
                        Cargo myBoss = GrokeEventDataManager.getMyBoss(rootStage.gameData);
                        if (myBoss != null) {
                            if (myBoss.code != myBossForView.code) {
                                updateStateWithFriend(myBossForView);
                            }
                        } else {
                            updateStateWithFriend(myBossForView);
                        }
                    }
                } else {
                    // Own-farm case: re-evaluated on every tick, so a null boss hides the group.
                    updateStateWith(GrokeEventDataManager.getMyBoss(rootStage.gameData));
                }
            }
        }))));

        setState(DisplayType.HIDE);
    }

    public void updateStateWith(Cargo boss) {
        // A missing boss, null or empty slots, or cargo that GrokeEventManager reports as disabled
        // all hide the boss.
        if (boss != null && boss.slots != null && boss.slots.length != 0 && GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
            // すべてのスロットが埋まっていたら
            boolean allFilledSlot = true;
            for (Slot slot : boss.slots) {
                if (!GrokeEventManager.isFilledSlot(slot)) {
                    allFilledSlot = false;
                    break;
                }
            }
            // All slots filled gives COMPLETE before any fillable check runs. For example, two
            // filled slots and one empty fillable slot give LIGHT; with no fillable slot the
            // result is NORMAL.
            if (allFilledSlot) {
                setState(DisplayType.COMPLETE);
                return;
            }

            // 何か１つでも埋められるとしたら
            boolean anyAbleToFillSlot = false;
            for (Slot slot : boss.slots) {
                if (GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot)) {
                    anyAbleToFillSlot = true;
                    break;
                }
            }
            // そうでなければ通常時
            if (anyAbleToFillSlot) {
                setState(DisplayType.LIGHT);
            } else {
                setState(DisplayType.NORMAL);
            }
        } else {
            setState(DisplayType.HIDE);
        }
    }

    public void updateStateWithFriend(Cargo boss) {
        if (boss != null && boss.slots != null && boss.slots.length != 0 && GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
            // すべてのスロットが埋まっていたら
            boolean allFilledSlot = true;
            for (Slot slot : boss.slots) {
                // Only slots with helpState 1 count here, and other slots are skipped in both
                // checks. A cargo whose slots all have another helpState therefore shows COMPLETE.
                if (!GrokeEventManager.isFilledSlot(slot) && (slot.helpState == 1)) {
                    allFilledSlot = false;
                    break;
                }
            }
            if (allFilledSlot) {
                setState(DisplayType.COMPLETE);
                return;
            }

            // 何か１つでも埋められるとしたら
            boolean anyAbleToFillSlot = false;
            for (Slot slot : boss.slots) {
                if (GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot) && (slot.helpState == 1)) {
                    anyAbleToFillSlot = true;
                    break;
                }
            }
            // そうでなければ通常時
            if (anyAbleToFillSlot) {
                setState(DisplayType.LIGHT);
            } else {
                setState(DisplayType.NORMAL);
            }
        } else {
            setState(DisplayType.HIDE);
        }
    }

    public void setState(DisplayType displayType) {
        // Stored first, so getState returns the requested state. HIDE only hides the group and
        // leaves the emo flags as they were until the next visible state resets them.
        this.currentDisplayType = displayType;
        switch (displayType) {
            case NORMAL:
                setVisible(true);
                badEmo.setVisible(true);
                lightEmo.setVisible(false);
                okEmo.setVisible(false);
                break;
            case LIGHT:
                setVisible(true);
                badEmo.setVisible(false);
                lightEmo.setVisible(true);
                okEmo.setVisible(false);
                break;
            case COMPLETE:
                setVisible(true);
                badEmo.setVisible(false);
                lightEmo.setVisible(false);
                okEmo.setVisible(true);
                break;
            case HIDE:
            default:
                setVisible(false);
                break;
        }
    }

    public DisplayType getState() {
        return currentDisplayType;
    }

    private Action createEmoAnime(EmoObject emoObject) {
        // The scale is captured once, so the pulse is relative to the emo's scale at creation:
        // base 1 goes to 0.75 over 1 second and back over 1 second, repeating.
        final float baseScale = emoObject.getScaleX();
        SequenceAction seq = new SequenceAction();
        seq.addAction(Actions.scaleTo(baseScale * 0.75f, baseScale * 0.75f, 1, Interpolation.fade));
        seq.addAction(Actions.scaleTo(baseScale, baseScale, 1, Interpolation.fade));
        return Actions.forever(seq);
    }

    /** ジャンプ挙動 */
    private Action createJumpAction() {
        // Each cycle waits 2 seconds, then does two 10-unit hops of 0.14 seconds up and 0.14 down,
        // 2.56 seconds in total. moveBy is relative, so the image returns to its start.
        return Actions.forever(Actions.sequence(
                Actions.delay(2f),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)
        ));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only the own-farm layer's story state suppresses drawing; with a null farmLayer this
        // check is skipped.
        if (farmLayer != null && farmLayer.farmScene.storyManager.isActive()) {
            return;
        }
        super.draw(batch, parentAlpha);
    }
}
