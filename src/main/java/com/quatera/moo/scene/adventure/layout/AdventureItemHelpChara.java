/*
 * Shows a helper character for a CharaQuestSpot and drives it by the spot model's CharaQuestState.
 * An action that runs every frame polls that state, and when it changes, refresh() sets the
 * exclamation emo, image 6 with its hop loop, or hides the actor once CLEAR. A first-pointer click
 * on the emo or the touch area goes to onClick(). In READY the moomin walks over, the start talk
 * plays through showTalk() and the recursive processTalk(), the camera pans, the start is counted,
 * the item pay dialog opens and the model moves to ACTIVE; in ACTIVE the dialog opens directly.
 * showClearTalk() plays the clear lines and opens CharacterQuestResultScene. init() must run first
 * to attach the children and start the polling.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureItemPayDialog;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.CharacterQuestResultScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;

public class AdventureItemHelpChara extends AdventureChara {
    private final AdventureScene scene;
    private final RootStage rootStage;
    private final CharaQuestSpot cqSpot;
    public final EmoObject emo;
    public final TalkBalloon talkBalloon;
    private final Actor touchArea;
    /**
     * Last CharaQuestState handed to refresh(). update() compares it with the model every frame,
     * so refresh() runs only when the state changes.
     */
    private CharaQuestState state;
    /**
     * Hop loop: a 2 s wait, then two 10-unit bounces of 0.14 s per move. refresh() puts it on
     * image 6 for READY, and the click flow removes it once the moomin arrives.
     */
    private final RepeatAction helpAction;

    public AdventureItemHelpChara(final AdventureScene scene, final CharaQuestSpot cqSpot) {
        super(scene, cqSpot.model.chara);
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.cqSpot = cqSpot;
        // init() never hides this emo, so it shows from the start until refresh() or a talk hides
        // it.
        this.emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
        this.talkBalloon = new TalkBalloon(rootStage);
        this.touchArea = new Actor();
        this.state = cqSpot.model.getState();
        this.helpAction = Actions.forever(Actions.sequence(
                Actions.delay(2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)));
    }

    @Override
    public void init() {
        super.init();
        // One listener is shared by the emo and the touch area; both lead to onClick().
        final ClickListener listener = new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                super.clicked(event, x, y);
                // Clicks from any pointer other than the first are ignored.
                if (event.getPointer() > 0) return;
                onClick();
            }
        };
        this.addActor(emo);
        emo.setTouchable(Touchable.enabled);
        // With a starting scale of 1 this gives 0.6, and the pulse swings between 0.6 and 0.672
        // over a 1.6 s cycle.
        final float scale = emo.getScaleX() * 0.6f;
        emo.setScale(scale);
        PositionUtil.setAnchor(emo, Align.top, 60, 10);
        emo.addAction(Actions.forever(Actions.parallel(
                Actions.sequence(
                        Actions.moveBy(0, 12, 0.8f, Interpolation.pow2),
                        Actions.moveBy(0, -12, 0.8f, Interpolation.pow2)),
                Actions.sequence(
                        Actions.scaleTo(scale * 1.12f, scale * 1.12f, 0.8f, Interpolation.fade),
                        Actions.scaleTo(scale, scale, 0.8f, Interpolation.fade)))));
        emo.addListener(listener);

        talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);

        this.addActor(touchArea);
        // Sized once from this actor's size when init() runs.
        touchArea.setSize(this.getWidth(), this.getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);
        touchArea.addListener(listener);

        refresh();

        // The quest state is changed from outside, for example by toActiveState() at the end of
        // the click chain, so it is polled on every act() tick.
        this.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                update();
            }
        })));
    }

    /**
     * Computes the flip from the bottom-centre x of this character and of the moomin, then applies
     * the same value to every image.
     */
    public void setFlip(AdventureMoomin moomin) {
        for (CharaImage image : images.values()) {
            final boolean flip = AdventureLogic.flip(this.getX(Align.bottom), moomin.getX(Align.bottom));
            image.setFlip(flip);
        }
    }

    private void update() {
        final CharaQuestState state = cqSpot.model.getState();
        if (this.state != state) {
            this.state = state;
            refresh();
        }
    }

    /**
     * The touch area is left as init() set it in every state; only the emo, the shown image and
     * the actor's visibility change. States not listed leave everything as it was.
     */
    private void refresh() {
        switch (state) {
        case READY:
            emo.setVisible(true);
            toggleCharaImage(6).addAction(helpAction);
            break;
        // In ACTIVE the emo stays visible and clickable, so a click can reopen the pay dialog.
        case ACTIVE:
            emo.setVisible(true);
            toggleCharaImage(1);
            break;
        // In CLEAR the whole actor is hidden, which takes it off screen along with its emo.
        case CLEAR:
            emo.setVisible(false);
            this.setVisible(false);
            for (CharaImage charaImage : images.values()) {
                charaImage.addAction(helpAction);
            }
            break;
        default:
            break;
        }
    }

    /**
     * ヘルプキャラがクリックされた
     */
    private void onClick() {
        // Reads the model directly, since this.state only catches up on the next act() tick.
        final CharaQuestState state = cqSpot.model.getState();
        Logger.debug("Clicked help chara:" + cqSpot.model.adventure2.chara_id + " state:" + state);
        switch (state) {
        case READY: {
            rootStage.seManager.play("se/get.wav");
            scene.touchArea.setVisible(true);
            // The callbacks nest. The walk ends, the hop loop leaves image 6, the start talk runs,
            // then the camera pans to the quest spot before the dialog opens.
            scene.layer.moomin.walkToChara(cqSpot, new Runnable() {
                @Override
                public void run() {
                    // アクションを削除
                    images.get(6).removeAction(helpAction);
                    showStartTalk(new Runnable() {
                        @Override
                        public void run() {
                            // processTalk() hid scene.touchArea when the talk ended, so it is
                            // shown again for the duration of the camera pan.
                            scene.touchArea.setVisible(true);
                            scene.layer.camera.moveTo(cqSpot, new Runnable() {
                                @Override
                                public void run() {
                                    // 冒険スコアに登録
                                    AdventureCharaQuestDataManager.countStart(rootStage.gameData, rootStage.gameData.userData.adventure_chara_quest_data);
                                    // Counted in the user's chara-quest data first, then the
                                    // dialog opens, then the state becomes ACTIVE. The next
                                    // update() then shows the emo with image 1.
                                    showItemPayDialog();
                                    scene.touchArea.setVisible(false);
                                    cqSpot.model.toActiveState();
                                }
                            });
                        }
                    });
                }
            });
        }
        break;
        case ACTIVE: {
            // ACTIVE opens the pay dialog again directly, with no walk and no talk.
            showItemPayDialog();
        }
        break;
        default:
            break;
        }
    }

    private void showItemPayDialog() {
        // A new dialog is built on every call.
        AdventureItemPayDialog dialog = new AdventureItemPayDialog(rootStage, scene, cqSpot);
        dialog.showScene(scene);
    }

    /**
     * 開始時の会話
     *
     * @param onFinish
     */
    private void showStartTalk(final Runnable onFinish) {
        // The main status bar is hidden for the talk, and the saved visibility is restored when it
        // ends.
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        emo.setVisible(false);
        this.showTalk(new Runnable() {
            @Override
            public void run() {
                // The lines are fetched in the session language only after the balloon has
                // appeared.
                final String[] talks = cqSpot.model.adventure2.getStartCharacter(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        // After the last line, both this character and the moomin switch to image
                        // 1; onFinish may be null.
                        toggleCharaImage(1);
                        scene.layer.moomin.toggleCharaImage(1);
                        if (onFinish != null) onFinish.run();
                    }
                });
            }
        });
    }

    /**
     * クリア時の会話
     */
    public void showClearTalk() {
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        // The emo is hidden for the clear talk as well as for the start talk.
        emo.setVisible(false);
        this.showTalk(new Runnable() {
            @Override
            public void run() {
                final String[] talks = cqSpot.model.adventure2.getClearCharacter(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        // The result scene is built for this quest spot once the balloon has
                        // hidden.
                        final CharacterQuestResultScene dialog = new CharacterQuestResultScene(scene, rootStage, cqSpot);
                        dialog.showScene(scene);
                    }
                });
            }
        });
    }

    private void showTalk(final Runnable onShow) {
        // The balloon goes to the right if 10 plus its scaled width still fits after x: x = 500
        // and width 400 at scale 0.7 give 790, which must be below GAME_WIDTH. Otherwise it is
        // flipped and shifted left by half its unscaled width. The character image is not switched
        // here.
        if (this.getX() + 10 + talkBalloon.getWidth() * talkBalloon.getScaleX() < RootStage.GAME_WIDTH) {
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, this.getX() + 5, this.getY() + this.getHeight() - 40);
        } else {
            // 左に表示する
            talkBalloon.setFlip(true);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, this.getX() - talkBalloon.getWidth() / 2f, this.getY() + this.getHeight() - 40);
        }

        // The camera follows the balloon while it is shown.
        scene.layer.camera.subjectTo(talkBalloon);
        talkBalloon.show(onShow);
    }

    /**
     * Shows talks one line at a time, starting at talkIndex; each first-pointer click on
     * scene.touchArea moves to talkIndex + 1. Once the index reaches the length (at once for an
     * empty array), the text and the balloon hide, the touch area is cleared and hidden, and
     * onFinish runs, so it must not be null.
     */
    private void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
        if (talkIndex < talks.length) {
            final String name = cqSpot.model.chara.getName(rootStage.gameData.sessionData.lang);
            final String text = talks[talkIndex];
            talkBalloon.showTalkText(name, text, new Runnable() {
                @Override
                public void run() {
                    final ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            super.clicked(event, x, y);
                            if (event.getPointer() > 0) return;
                            // Clears every listener on scene.touchArea, so a click can advance
                            // only one line.
                            scene.touchArea.clearListeners();
                            processTalk(talks, talkIndex + 1, onFinish);
                        }
                    };
                    scene.touchArea.addListener(listener);
                }
            });
        } else {
            talkBalloon.hideTalkText(new Runnable() {
                @Override
                public void run() {
                    talkBalloon.hide(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("Hide talk balloon");
                            scene.touchArea.clearListeners();
                            scene.touchArea.setVisible(false);
                            onFinish.run();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only the talk balloon is disposed here; the emo is not.
     */
    @Override
    public void dispose() {
        talkBalloon.dispose();
    }

    /**
     * Places the bottom-centre at adventure2's set_chara_position, converted to screen space by
     * the background.
     */
    public void setupPosition() {
        final Vector2 position = scene.layer.bg.toScreenPosition(cqSpot.model.adventure2.set_chara_position);
        this.setPosition(position.x, position.y, Align.bottom);
    }
}
