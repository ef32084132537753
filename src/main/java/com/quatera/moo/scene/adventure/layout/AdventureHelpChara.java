/*
 * Shows a helper character standing at a Spot in the adventure scene and drives its interaction.
 * An action that runs every frame polls the spot model's SpotState, and when it changes, refresh()
 * switches the bouncing emo, image 6 with its hop loop, and the touch area. A click on the emo or
 * the touch area (first pointer only) goes to onClick(). There scene.layer.moomin walks over and
 * the start talk plays through showTalk() and the recursive processTalk(); for a HIDDEN spot the
 * camera then pans and the model moves on with toReadyState(). showClearTalk() and showHeart() are
 * called from outside and end in the result scene, or in toClearState() followed by closing or
 * resetting the scene. init() must run before use, since it attaches the children and starts the
 * polling.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureResultScene;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.adventure.logic.SpotState;

public class AdventureHelpChara extends AdventureChara {
    private final AdventureScene scene;
    private final RootStage rootStage;
    private final Spot spot;
    public final EmoObject emo;
    public final TalkBalloon talkBalloon;
    private final Actor touchArea;
    private final IntimacyHeart heart;
    /**
     * Last SpotState handed to refresh(). update() compares it with the model every frame, so
     * refresh() runs only when the state changes.
     */
    private SpotState state;
    /**
     * Hop loop: each cycle waits 2 s, then bounces 10 units up and back twice (4 × 0.14 s = 0.56 s
     * of motion). It is added to image 6 in the HIDDEN state and removed once the moomin arrives
     * after a click.
     */
    private final RepeatAction helpAction;

    public AdventureHelpChara(final AdventureScene scene, final Spot spot) {
        super(scene, spot.model.chara);
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.spot = spot;
        this.emo = new EmoObject(rootStage, EmoObject.EmoType.BAD);
        this.talkBalloon = new TalkBalloon(rootStage);
        this.touchArea = new Actor();
        this.heart = new IntimacyHeart(rootStage, spot.model.chara);
        // Starts from the model's current state, so the first update() finds no change; init()
        // calls refresh() itself for the first layout.
        this.state = spot.model.getState();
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
        // One listener is shared by the emo and the touch area, so a click on either one starts
        // the same onClick() flow.
        final ClickListener listener = new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                super.clicked(event, x, y);
                // Clicks from any pointer other than the first (extra touches in a multi-touch)
                // are ignored.
                if (event.getPointer() > 0) return;
                onClick();
            }
        };
        this.addActor(emo);
        // The emo stays hidden until refresh() sees HIDDEN.
        emo.setVisible(false);
        emo.setTouchable(Touchable.enabled);
        // Derived from the emo's current scale: a scale of 1 becomes 0.6, and the pulse below
        // grows it to 0.6 × 1.12 = 0.672 and back.
        final float scale = emo.getScaleX() * 0.6f;
        emo.setScale(scale);
        PositionUtil.setAnchor(emo, Align.top, 60, 10);
        // Bobbing and pulsing run in parallel. Each half lasts 0.8 s, so one cycle is 1.6 s and
        // ends where it began, which keeps the loop from drifting.
        emo.addAction(Actions.forever(Actions.parallel(
                Actions.sequence(
                        Actions.moveBy(0, 12, 0.8f, Interpolation.pow2),
                        Actions.moveBy(0, -12, 0.8f, Interpolation.pow2)),
                Actions.sequence(
                        Actions.scaleTo(scale * 1.12f, scale * 1.12f, 0.8f, Interpolation.fade),
                        Actions.scaleTo(scale, scale, 0.8f, Interpolation.fade)))));
        emo.addListener(listener);

        talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);

        this.addActor(heart);
        heart.setVisible(false);
        heart.setScale(heart.getScaleX() * 0.5f);
        PositionUtil.setAnchor(heart, Align.bottom, 0, 160);

        this.addActor(touchArea);
        // Uses this actor's size at the moment init() runs; a later resize does not change the
        // touch area.
        touchArea.setSize(this.getWidth(), this.getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);
        touchArea.addListener(listener);

        refresh();

        // The state is polled on every act() tick because it changes from outside this class, for
        // example through toReadyState() at the end of the click sequence.
        this.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                update();
            }
        })));
    }

    private void update() {
        final SpotState state = spot.model.getState();
        if (this.state != state) {
            this.state = state;
            refresh();
        }
    }

    private void refresh() {
        switch (state) {
        // HIDDEN has no break. It shows the emo, switches to image 6 with the hop loop, then falls
        // through into ACTIVE so the touch area becomes visible too. Any other state hides the
        // touch area, and this switch never hides the emo.
        case HIDDEN: {
            emo.setVisible(true);
            final CharaImage image = toggleCharaImage(6);
            // アクションをセット
            image.addAction(helpAction);
        }
        case ACTIVE:
            touchArea.setVisible(true);
            break;
        default:
            touchArea.setVisible(false);
            break;
        }
    }

    /**
     * ヘルプキャラがクリックされた
     */
    private void onClick() {
        // Reads the model directly rather than this.state, since the field only catches up on the
        // next act() tick.
        final SpotState state = spot.model.getState();
        Logger.debug("Clicked help chara:" + spot.model.adventure.chara_id + " state:" + state);
        switch (state) {
        case HIDDEN: {
            rootStage.seManager.play("se/get.wav");
            // scene.touchArea stays visible through the walk and the talk; processTalk() hangs its
            // advance listener there and hides it again at the end.
            scene.touchArea.setVisible(true);
            // The callbacks nest. The walk finishes, the hop loop leaves image 6, the start talk
            // runs, the camera pans to the spot, and only then do the effect, the sound, the
            // mission message and the state change happen.
            scene.layer.moomin.walkToChara(spot, new Runnable() {
                @Override
                public void run() {
                    // アクションを削除
                    images.get(6).removeAction(helpAction);
                    showStartTalk(new Runnable() {
                        @Override
                        public void run() {
                            scene.layer.camera.moveTo(spot, new Runnable() {
                                @Override
                                public void run() {
                                    spot.addEffect();
                                    rootStage.seManager.play("se/heart.mp3");
                                    scene.showMissionMessage(spot.model.adventure);
                                    // The state changes last. If the new state is neither HIDDEN
                                    // nor ACTIVE, the next update() runs refresh(), which hides
                                    // the touch area.
                                    spot.model.toReadyState();
                                }
                            });
                        }
                    });
                }
            });
        }
        break;
        // ACTIVE only replays the start talk and passes no onFinish, so the state stays the same.
        case ACTIVE: {
            rootStage.seManager.play("se/get.wav");
            scene.touchArea.setVisible(true);
            scene.layer.moomin.walkToChara(spot, new Runnable() {
                @Override
                public void run() {
                    showStartTalk(null);
                }
            });
        }
        break;
        default:
            break;
        }
    }

    /**
     * 開始時の会話
     *
     * @param onFinish
     */
    private void showStartTalk(final Runnable onFinish) {
        // The main status bar's visibility is saved and the bar is hidden for the talk;
        // processTalk's finish callback restores the saved value.
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        emo.setVisible(false);
        this.showTalk(new Runnable() {
            @Override
            public void run() {
                // The lines are fetched in the session language inside onShow, so the text starts
                // only after the balloon has appeared.
                final String[] talks = spot.model.adventure.getStartCharacter(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        // After the last line, both this character and the moomin switch to image
                        // 1.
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
        // Unlike the start talk, this does not hide the emo.
        final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
        scene.farmScene.mainStatus.setVisible(false);
        this.showTalk(new Runnable() {
            @Override
            public void run() {
                final String[] talks = spot.model.adventure.getClearCharacter(rootStage.gameData.sessionData.lang);
                processTalk(talks, 0, new Runnable() {
                    @Override
                    public void run() {
                        scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
                        // The result scene is built for this spot and opened only after the last
                        // clear line and the balloon are gone.
                        final AdventureResultScene dialog = new AdventureResultScene(rootStage, spot);
                        dialog.showScene(scene);
                    }
                });
            }
        });
    }

    private void showTalk(final Runnable onShow) {
        // The balloon goes to the right if its scaled width fits. For example, x = 500 and width
        // 400 at scale 0.7 give 500 + 10 + 280 = 790, which must be below GAME_WIDTH. Otherwise
        // the balloon is flipped and shifted left by half its unscaled width.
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
        // The switch to image 6 is made right after show() is called, without waiting for onShow.
        toggleCharaImage(6);
    }

    /**
     * Shows talks one line at a time, starting at talkIndex. Each line waits for a first-pointer
     * click on scene.touchArea before recursing with the next index. For two lines: index 0 is
     * shown, a click moves to 1, a click moves to 2 (the length), then the text and the balloon
     * hide and onFinish runs. An empty array goes straight to hiding. onFinish must not be null,
     * since it is run unconditionally.
     */
    private void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
        if (talkIndex < talks.length) {
            final String name = spot.model.chara.getName(rootStage.gameData.sessionData.lang);
            final String text = talks[talkIndex];
            talkBalloon.showTalkText(name, text, new Runnable() {
                @Override
                public void run() {
                    final ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            super.clicked(event, x, y);
                            if (event.getPointer() > 0) return;
                            // Clears every listener on scene.touchArea, not only this one, so each
                            // click advances exactly one line.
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
                            // scene.touchArea is hidden once the talk ends; callers that need it
                            // again must show it again.
                            scene.touchArea.setVisible(false);
                            onFinish.run();
                        }
                    });
                }
            });
        }
    }

    /**
     * 愛情度を表示
     */
    public void showHeart() {
        // scene.touchArea is made visible and left so through the heart effect and the fade that
        // follows.
        scene.touchArea.setVisible(true);
        heart.setVisible(true);
        // The heart effect is given the adventure's add_heart amount; everything after it runs
        // from its completion callback.
        heart.startEffect(spot.model.adventure.add_heart, new Runnable() {
            @Override
            public void run() {
                rootStage.fadeLayer.fadeOut(new Runnable() {
                    @Override
                    public void run() {
                        // The state changes while the screen is faded out, so the change is never
                        // seen on screen.
                        spot.model.toClearState();

                        // The scene closes, without its closing animation, when there is no
                        // character-quest spot or that spot is already CLEAR. Otherwise the moomin
                        // is reset and this character, its heart and the touch area are hidden so
                        // the scene can carry on.
                        if (scene.layer.cqSpot == null || (scene.layer.cqSpot != null && scene.layer.cqSpot.model.getState() == CharaQuestState.CLEAR)) {
                            scene.useAnimation = false;
                            scene.closeScene();
                        } else {
                            scene.layer.resetMoomin();
                            heart.setVisible(false);
                            setVisible(false);
                            scene.touchArea.setVisible(false);
                        }
                        // Fades back in on both branches.
                        rootStage.fadeLayer.fadeIn(null);
                    }
                });
            }
        });
    }

    /**
     * Disposes the talk balloon and the heart that this class created; the emo is not disposed
     * here.
     */
    @Override
    public void dispose() {
        talkBalloon.dispose();
        heart.dispose();
    }

    public void walk(final Runnable run) {
        // いま、モーミンのが右か左か
        final boolean flip = scene.layer.moomin.getX(Align.bottom) > this.getX(Align.bottom);
        // The target point is converted from the adventure's move_chara_position into screen space
        // by the background.
        final Vector2 dst = scene.layer.bg.toScreenPosition(spot.model.adventure.move_chara_position);
        // When walkTo() ends, every moomin image is flipped the opposite way to this character, so
        // the two face each other, and then run is called.
        walkTo(flip, dst, Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (CharaImage image : scene.layer.moomin.images.values()) {
                    image.setFlip(!flip);
                }
            }
        }), Actions.run(run)));
    }

    /**
     * Walks the bottom-centre to dst at 110 units per second: a distance of 220 takes 2 s. It uses
     * image 4 when moving up (dst.y > y) and image 1 otherwise. On arrival every image gets flip,
     * image 6 is shown, and finishAction runs.
     */
    private void walkTo(final boolean flip, final Vector2 dst, Action finishAction) {
        final float x = this.getX(Align.bottom);
        final float y = this.getY(Align.bottom);
        final boolean up = dst.y > y;
        final CharaImage charaImage = toggleCharaImage(up ? 4 : 1);
        // Moving up flips the image when the target is to the left; moving down or level flips it
        // when the target is at the same x or to the right.
        if (up) {
            charaImage.setFlip(dst.x < x);
        } else {
            charaImage.setFlip(dst.x >= x);
        }
        this.addAction(Actions.sequence(
                Actions.moveToAligned(dst.x, dst.y, Align.bottom, dst.dst(x, y) / 110f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (CharaImage image : images.values()) {
                            image.setFlip(flip);
                        }
                        toggleCharaImage(6);
                    }
                }),
                finishAction));
    }

    /**
     * Places the bottom-centre at the adventure's set_chara_position, converted to screen space by
     * the background.
     */
    public void setupPosition() {
        final Vector2 position = scene.layer.bg.toScreenPosition(spot.model.adventure.set_chara_position);
        this.setPosition(position.x, position.y, Align.bottom);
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
}
