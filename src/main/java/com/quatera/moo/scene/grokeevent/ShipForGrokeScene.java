/*
 * Plays a delivery scene. The travel dialog walks the team in, then each filled cargo slot's icon
 * arcs across in turn, and the boss's heart fills by the share of required slots that were filled.
 * After that the boss smiles and speaks, and only then does a tap close the scene. Both the tap
 * and the close button lead to showClearBossRewardDialog, which goes through a reward dialog when
 * eventPoint is nonzero. The GROKE_EVENT atlas is loaded synchronously here and released in
 * dispose, and the inner Groke group shares the scene's rootStage, touchArea and disposal list.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class ShipForGrokeScene extends SceneObject {

    final TravelDialog dialog;

    final Groke groke;

    private final int eventPoint;
    private final int clearCount;
    private final Array<Slot> filledSlots;
    private final int requiredSlotsCount;

    public ShipForGrokeScene(RootStage root, int eventPoint, int clearCount, Array<Slot> filledSlots, int requiredSlotsCount, Array<TravelCharacterModel> team) {
        super(root);
        // finishLoading blocks until the queued atlas is loaded, so the actors built right after
        // can take its regions synchronously.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
        root.assetManager.finishLoading();
        dialog = TravelDialog.createForShipmentGroke(root, team);
        // Registered for disposal along with the scene, as the heart and talk balloon are later.
        autoDisposables.add(dialog);

        this.eventPoint = eventPoint;
        this.clearCount = clearCount;
        this.filledSlots = filledSlots;
        this.requiredSlotsCount = requiredSlotsCount;
        groke = new Groke();
    }

    @Override
    protected void init(Group contentLayer) {
        contentLayer.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);
        rootStage.assetManager.finishLoading();
        // The walk-in's completion callback starts the item animation, so nothing below runs
        // before the characters stop.
        dialog.walkIn(300, 2.5f, new Runnable() {
            @Override
            public void run() {
                onCharacterStop();
            }
        });
        groke.setScale(groke.getScaleX() * 0.8f);
        dialog.addActor(groke);
        PositionUtil.setAnchor(groke, 20, -170, 62);


        // Covers the scene's full size but has no listener until the boss's speech ends, so
        // earlier taps do nothing; touchArea is a field initializer, which runs before init.
        dialog.addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());
        // Gives an exit at any point of the sequence by the same path as the tap.
        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                showClearBossRewardDialog();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        dialog.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
        // Centred only after setSize, since centring depends on the size.
        PositionUtil.setCenter(touchArea, 0, 0);
    }

    private final Actor touchArea = new Actor();
    private final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Pointer 0 is the primary touch or mouse; other fingers in a multi-touch are ignored.
            if(event.getPointer() <= 0) {
                showClearBossRewardDialog();
            }
        }
    };

    void showClearBossRewardDialog() {
        // With no event points there is nothing to reward, so the scene closes directly; otherwise
        // the dialog's own closeScene also closes this scene, so both go away together.
        if(eventPoint == 0) {
            closeScene();
        } else {
            new GrokeEventClearBossRewardDialog(rootStage, eventPoint, clearCount) {
                @Override
                public void closeScene() {
                    super.closeScene();
                    ShipForGrokeScene.this.closeScene();
                }
            }.showScene(this);
        }
    }

    /**
     * Left empty, so the back key has no effect during the sequence.
     */
    @Override
    protected void onBack() {
    }

    @Override
    protected void dispose() {
        // Releases the atlas loaded in the constructor.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
    }

    void onCharacterStop() {
        startToGiveSlotItemsAnimation();
    }

    /**
     * The first slot launches at once and each later one 0.5 s after the previous; 1.5 s after the
     * last launch the heart appears. With 3 slots, launches are at 0, 0.5 and 1.0 s, and the heart
     * comes at 2.5 s, after the last 1 s flight has landed. With no slots, the heart comes after
     * 1.5 s.
     */
    private void startToGiveSlotItemsAnimation() {
        final SequenceAction giveSlotItemsAction = Actions.sequence();
        boolean first = true;
        for (final Slot slot : filledSlots) {
            final float delay;
            if (first) {
                delay = 0f;
                first = false;
            } else {
                delay = 0.5f;
            }
            giveSlotItemsAction.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                @Override
                public void run() {
                    startToGiveSlotItem(slot);
                }
            })));
        }
        giveSlotItemsAction.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                afterGiveSlotItems();
            }
        })));
        addAction(giveSlotItemsAction);
    }

    /**
     * The icon goes on contentLayer, scaled by the dialog's scale to match it. It starts just left
     * of centre, flies 180 right along an arc over 1 s, then plays the box sound and removes
     * itself.
     */
    void startToGiveSlotItem(final Slot slot) {
        GeneralIcon.IconType iconType = GeneralIcon.IconType.ITEM;
        if (GrokeEventManager.isShellSlot(slot)) {
            iconType = GeneralIcon.IconType.SHELL;
        }
        final GeneralIcon itemImage = new GeneralIcon(rootStage, iconType, slot.itemId, 1.25f * dialog.getScaleX(), true);
        contentLayer.addActor(itemImage);
        PositionUtil.setCenter(itemImage, -24, -10);

        final SequenceAction sequence = Actions.sequence();
        sequence.addAction(createParaboraMoveAction(180, 40, 1));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/box.wav");
                contentLayer.removeActor(itemImage);
            }
        }));
        itemImage.addAction(sequence);
    }

    /**
     * x moves linearly for the whole duration while y rises amountY in the first half, easing out,
     * and falls back in the second half, easing in. The net move is (amountX, 0); for (180, 40, 1)
     * the peak is 40 up at about x+90 at 0.5 s.
     */
    private static Action createParaboraMoveAction(final float amountX, final float amountY, final float duration) {
        final Action xAction = Actions.moveBy(amountX, 0, duration);

        final Action yAction = Actions.sequence(
                Actions.moveBy(0, amountY, duration / 2, Interpolation.circleOut),
                Actions.moveBy(0, -amountY, duration / 2, Interpolation.circleIn)
        );

        final Action parabola = Actions.parallel(xAction, yAction);
        return parabola;
    }

    void afterGiveSlotItems() {
        // Exactly 100 only when the filled count equals the required count, so the dim-and-enlarge
        // effect marks a full delivery.
        if (getHeartPoint() == 100) {
            onStartCompleteEffect();
        }
        groke.showHeart(new Runnable() {
            @Override
            public void run() {
                dialog.smile();
            }
        });
    }

    int getHeartPoint() {
        // Float division, then truncation: 2 of 3 gives 66.67, which becomes 66, and 3 of 3 gives
        // 100. A zero required count gives Integer.MAX_VALUE for any filled slots and 0 for none.
        return (int) (100 * ((float) filledSlots.size / requiredSlotsCount));
    }

    private void onStartCompleteEffect() {
        // A black overlay at 0.2 alpha and the scene's size. It lives inside the dialog, so its
        // scale is divided by the dialog's to cover the same area, and addActorBefore puts it
        // behind Groke so the boss and heart stay undimmed.
        final FillRectObject f = new FillRectObject(0, 0, 0, 0.2f);
        f.setSize(getWidth(), getHeight());
        f.setScale(1f / dialog.getScaleX());
        groke.getParent().addActorBefore(groke, f);
        PositionUtil.setCenter(f, 0, 0);
        groke.heart.setScale(groke.heart.getScaleX() * 1.2f);
    }

    /**
     * Stacks the normal and smile images at one anchor and switches them by visibility; the heart
     * stays hidden until showHeart. Touchable.disabled keeps this group and its children out of
     * hit tests.
     */
    private class Groke extends Group {

        final IntimacyHeart heart;
        private final AtlasImage image;
        private final AtlasImage smileImage;

        Groke() {
            heart = new IntimacyHeart(rootStage, 0);
            setSize(100, 200);
            setTouchable(Touchable.disabled);
            image = new AtlasImage(GrokeEventDataManager.getNormalBossAtlasRegion(rootStage));
            // Divided by GROKE_EVENT_BOSS_SCALE so the region shows at 0.83 of the group's scale
            // whatever size it is packed at.
            image.setScale(getScaleX() * 0.83f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
            addActor(image);
            PositionUtil.setAnchor(image, 4, 0, 0);

            smileImage = new AtlasImage(GrokeEventDataManager.getSmileBossAtlasRegion(rootStage));
            smileImage.setScale(getScaleX() * 0.83f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
            addActor(smileImage);
            PositionUtil.setAnchor(smileImage, 4, 0, 0);

            smileImage.setVisible(false);
            autoDisposables.add(heart);
            heart.setVisible(false);
            heart.setScale(heart.getScaleX() * 0.5f);
            addActor(heart);
            PositionUtil.setAnchor(heart, 4, 0, 250);
            basic();
        }

        private void smile() {
            image.setVisible(false);
            smileImage.setVisible(true);
        }

        private void basic() {
            image.setVisible(true);
            smileImage.setVisible(false);
        }

        /**
         * Once the heart effect ends, Groke swaps to the smile image, runs the caller's callback
         * (the dialog's smile) and starts the speech, in that order.
         */
        public void showHeart(final Runnable smile) {
            heart.setVisible(true);
            heart.startEffect(getHeartPoint(), new Runnable() {
                @Override
                public void run() {
                    smile();
                    smile.run();
                    showSpeech();
                }
            });
        }

        /**
         * The heart is hidden before the balloon shows. The close listener is attached only once
         * the boss's name and message have fully shown, which is what enables tap-to-close.
         */
        private void showSpeech() {
            heart.setVisible(false);
            final TalkBalloon balloon = new TalkBalloon(rootStage);
            autoDisposables.add(balloon);
            addActor(balloon);
            balloon.setFlip(true);
            PositionUtil.setAnchor(balloon, 20, -30, 210);
            balloon.show(new Runnable() {
                @Override
                public void run() {
                    final String name = GrokeEventDataManager.getBossName(rootStage.gameData);
                    final String text = GrokeEventDataManager.getBossClearMessage(rootStage.gameData);
                    balloon.showTalkText(name, text, new Runnable() {
                        @Override
                        public void run() {
                            touchArea.addListener(closeListener);
                        }
                    });
                }
            });
        }
    }
}
