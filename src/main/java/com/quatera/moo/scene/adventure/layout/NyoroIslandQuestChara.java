/*
 * Drives a helper character at a quest spot. Its image, exclamation mark and idle hop follow the
 * current phase's state. In READY, a tap makes Moomin walk over, plays the start dialogue, moves
 * the camera, opens the pay dialog and advances the phase; in ACTIVE, a tap opens the dialog
 * directly. Confirming payment makes Moomin throw items in and completes the spot. The clear
 * dialogue follows, then a result scene whose closing pays the cost, grants the reward and
 * advances the phase again. During these sequences the scene's touchArea is shown to take input,
 * and dialogue lines advance through one-shot listeners added to it.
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
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.NyoroIslandQuestPayConfirmationDialog;
import com.quatera.moo.scene.adventure.NyoroIslandQuestResultScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;

public class NyoroIslandQuestChara extends AdventureChara {
    public final EmoObject emo;
    public final TalkBalloon talkBalloon;
    final AdventureScene scene;
    final RootStage rootStage;
    final NyoroIslandQuestSpot nyoroSpot;
    /**
     * Current phase; refresh, the talks and the reward payment read it, and updatePhase replaces
     * it.
     */
    public NyoroIslandQuestPhase nyoroQuestPhase;
    private final Actor touchArea;
    /**
     * Non-null only while the hop on image 6 is attached, which keeps startHelpAction from
     * stacking copies.
     */
    RepeatAction helpAction;

    public NyoroIslandQuestChara(AdventureScene scene, NyoroIslandQuestSpot nyoroSpot, NyoroIslandQuestPhase preparationPhase) {
        // The character images come from the first phase's helping character, which is why
        // updatePhase refuses a phase with a different one.
        super(scene, preparationPhase.getHelpingChara());
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.nyoroSpot = nyoroSpot;
        this.nyoroQuestPhase = preparationPhase;

        emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
        talkBalloon = new TalkBalloon(rootStage);
        touchArea = new Actor();
    }

    @Override
    public void init() {
        super.init();

        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Only pointer 0 (the first touch) or a mouse (-1) triggers onClick, so extra
                // fingers are ignored.
                if (event.getPointer() <= 0) {
                    onClick();
                }
            }
        };

        {
            addActor(emo);
            emo.setTouchable(Touchable.enabled);
            float scale = emo.getScaleX() * 0.6f;
            emo.setScale(scale);
            PositionUtil.setAnchor(emo, Align.top, 60, 10);
            // The mark bobs 12 up and back while pulsing to 1.12x its scale, both running in
            // parallel over one 1.6 s cycle.
            emo.addAction(Actions.forever(Actions.parallel(
                    Actions.sequence(
                            Actions.moveBy(0, 12, 0.8f, Interpolation.pow2),
                            Actions.moveBy(0, -12, 0.8f, Interpolation.pow2)),
                    Actions.sequence(
                            Actions.scaleTo(scale * 1.12f, scale * 1.12f, 0.8f, Interpolation.fade),
                            Actions.scaleTo(scale, scale, 0.8f, Interpolation.fade)))));
            emo.addListener(listener);
        }

        {
            talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);
        }

        {
            addActor(touchArea);
            // Sized after super.init so the tap area covers the character's full bounds.
            touchArea.setSize(getWidth(), getHeight());
            PositionUtil.setCenter(touchArea, 0, 0);
            touchArea.addListener(listener);
        }

        refresh();
    }

    public void setFlip(AdventureMoomin moomin) {
        for (CharaImage image : images.values()) {
            // The flip depends only on the two bottom x positions, so every image gets the same
            // value.
            boolean flip = AdventureLogic.flip(getX(Align.bottom), moomin.getX(Align.bottom));
            image.setFlip(flip);
        }
    }

    public void updatePhase(NyoroIslandQuestPhase phase) {
        // Any phase but FINISH must keep the same helping character, because the images built in
        // the constructor cannot be swapped.
        if (phase.phaseType != NyoroIslandQuestPhase.PhaseType.FINISH && nyoroQuestPhase.getHelpingChara() != phase.getHelpingChara()) {
            throw new IllegalArgumentException("キャラ画像が変わるフェーズのアップデートは許さない");
        }
        this.nyoroQuestPhase = phase;
        refresh();
    }

    private void refresh() {
        // Made visible first so a character hidden by an earlier CLEAR phase reappears when a new
        // phase is set.
        setVisible(true);
        switch (nyoroQuestPhase.phaseState) {
            case ACTIVE:
                emo.setVisible(true);
                toggleCharaImage(1);
                break;
            case CLEAR:
                emo.setVisible(false);
                setVisible(false);
                break;
            case READY:
            default:
                emo.setVisible(true);
                // READY and any unlisted state show image 6 with the exclamation mark and start
                // the idle hop.
                toggleCharaImage(6);
                startHelpAction();
                break;
        }
    }

    void onClick() {
        switch (nyoroQuestPhase.phaseState) {
            case READY:
                rootStage.seManager.play("se/get.wav");
                // The scene's touchArea is shown to take input while Moomin walks and the dialogue
                // runs.
                scene.touchArea.setVisible(true);
                scene.layer.moomin.walkToChara(nyoroSpot, new Runnable() {
                    @Override
                    public void run() {
                        stopHelpAction();
                        showStartTalk(new Runnable() {
                            @Override
                            public void run() {
                                // processTalk hides touchArea when the dialogue ends, so it is
                                // shown again to cover the camera move.
                                scene.touchArea.setVisible(true);
                                scene.layer.camera.moveTo(nyoroSpot, new Runnable() {
                                    @Override
                                    public void run() {
                                        showItemPayDialog();
                                        scene.touchArea.setVisible(false);
                                        // The phase is advanced only after the dialog is opened
                                        // and input is released; a CLEAR state or any state other
                                        // than READY or ACTIVE makes a tap do nothing.
                                        nyoroSpot.proceedNyoroQuestPhase();
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            case ACTIVE:
                showItemPayDialog();
                break;
        }
    }

    void showItemPayDialog() {
        NyoroIslandQuestPayConfirmationDialog payDialog = new NyoroIslandQuestPayConfirmationDialog(rootStage, scene, nyoroSpot) {
            @Override
            protected void onConfirm() {
                NyoroIslandQuestChara.this.scene.touchArea.setVisible(true);
                NyoroIslandQuestChara.this.scene.layer.moomin.walkToChara(NyoroIslandQuestChara.this.nyoroSpot, new Runnable() {
                    @Override
                    public void run() {
                        //スポットのキャラのエモを消す
                        NyoroIslandQuestChara.this.nyoroSpot.chara.emo.setVisible(false);
                        NyoroIslandQuestChara.this.scene.layer.moomin.smile();
                        NyoroIslandQuestChara.this.scene.layer.nyoronyoroSpot.chara.smile();
                        // complete is called right after throwIn starts, not in its callback; the
                        // clear dialogue runs only when the throw finishes.
                        NyoroIslandQuestChara.this.scene.layer.moomin.throwIn(NyoroIslandQuestChara.this.nyoroSpot, new Runnable() {
                            @Override
                            public void run() {
                                NyoroIslandQuestChara.this.nyoroSpot.chara.showClearTalk();
                            }
                        });
                        NyoroIslandQuestChara.this.nyoroSpot.complete();
                    }
                });
            }
        };
        payDialog.showScene(scene);
    }

    void showStartTalk(Runnable onFinish) {
        // The main status bar is hidden during the dialogue and restored afterwards to whatever
        // visibility it had before.
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);

        emo.setVisible(false);
        showTalk(new Runnable() {
            @Override
            public void run() {
                String[] talks = nyoroQuestPhase.getStartMessage(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);

                        // Both characters go back to image 1 once the start dialogue ends.
                        toggleCharaImage(1);
                        scene.layer.moomin.toggleCharaImage(1);
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        });
    }


    public void showClearTalk() {
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        emo.setVisible(false);
        showTalk(new Runnable() {
            @Override
            public void run() {
                String[] talks = nyoroQuestPhase.getClearMessage(rootStage.gameData.sessionData.lang);
                final Runnable showResultSceneRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        new NyoroIslandQuestResultScene(scene, rootStage, nyoroSpot) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                //コストを支払い報酬を得る
                                AdventureCharaQuestDataManager.payCostAndGainReward(NyoroIslandQuestChara.this.rootStage.gameData,
                                        NyoroIslandQuestChara.this.nyoroQuestPhase);
                                NyoroIslandQuestChara.this.nyoroSpot.proceedNyoroQuestPhase();
                            }
                        }.showScene(scene);
                    }
                };

                // Every phase except MAMA_FOODS3 goes straight from the clear lines to the result
                // scene; MAMA_FOODS3 first adds Moomin's line.
                if (nyoroQuestPhase.phaseType != NyoroIslandQuestPhase.PhaseType.MAMA_FOODS3) {
                    processTalk(talks, 0, showResultSceneRunnable);
                } else {
                    //MAMA_FOODS3 のときだけムーミンのセリフも表示する
                    processTalk(talks, 0, new Runnable() {
                        @Override
                        public void run() {
                            scene.layer.moomin.showClearNyoroIslandTalk(showResultSceneRunnable);
                        }
                    });
                }
            }
        });
    }

    private void showTalk(Runnable onShow) {
        // Placement test: with x 500 and a balloon 400 wide at scale 0.7, the right edge is 500 +
        // 10 + 280 = 790, compared with GAME_WIDTH. If it fits, the balloon sits to the right;
        // otherwise it is flipped and moved half its unscaled width to the left, in both cases 40
        // below the character's top.
        if (getX() + 10 + talkBalloon.getWidth() * talkBalloon.getScaleX() < RootStage.GAME_WIDTH) {
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() + 5, getY() + getHeight() - 40);
        } else {
            talkBalloon.setFlip(true);
            PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() - talkBalloon.getWidth() / 2, getY() + getHeight() - 40);
        }

        scene.layer.camera.subjectTo(talkBalloon);
        talkBalloon.show(onShow);
    }


    /**
     * Recursive: each call shows talks[talkIndex] and, once it is shown, adds a tap listener that
     * moves to the next index. An empty array goes straight to closing the balloon. onFinish is
     * run without a null check, so it must not be null.
     */
    void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
        if (talkIndex < talks.length) {
            String name = nyoroQuestPhase.getHelpingChara().getName(rootStage.gameData.sessionData.lang);
            String text = talks[talkIndex];
            talkBalloon.showTalkText(name, text, new Runnable() {
                @Override
                public void run() {
                    ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            if (event.getPointer() <= 0) {
                                // This clears every listener on touchArea, including this one, so
                                // each line advances on exactly one tap.
                                scene.touchArea.clearListeners();
                                processTalk(talks, talkIndex + 1, onFinish);
                            }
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
                            // Clearing and hiding touchArea here hands input back to the scene
                            // once the balloon is closed.
                            scene.touchArea.clearListeners();
                            scene.touchArea.setVisible(false);
                            onFinish.run();
                        }
                    });
                }
            });
        }
    }

    void startHelpAction() {
        if (helpAction == null) {
            // Each cycle waits 2 s, then does two 10-unit hops of 0.14 s per direction, giving 2 +
            // 4 * 0.14 = 2.56 s.
            helpAction = Actions.forever(Actions.sequence(
                    Actions.delay(2),
                    Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                    Actions.moveBy(0, -10, 0.14f, Interpolation.pow2),
                    Actions.moveBy(0, 10, 0.14f, Interpolation.pow2),
                    Actions.moveBy(0, -10, 0.14f, Interpolation.pow2)));
            images.get(6).addAction(helpAction);
        }
    }

    void stopHelpAction() {
        if (helpAction != null) {
            images.get(6).removeAction(helpAction);
            // Reset to null so a later startHelpAction can attach the hop again.
            helpAction = null;
        }
    }

    @Override
    public void dispose() {
        talkBalloon.dispose();
    }

    public void setupPosition() {
        // The phase's helping-character position is converted from background coordinates to the
        // screen, and the character is placed with its bottom centre on that point.
        Vector2 position = scene.layer.bg.toScreenPosition(nyoroQuestPhase.getHelpingCharaPosition());
        setPosition(position.x, position.y, Align.bottom);
    }
}
