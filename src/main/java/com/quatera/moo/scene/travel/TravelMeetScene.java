/*
 * Plays a meeting with a character during travel, with its behaviour driven by TravelMeetModel.
 * init adds the dialog and the encountered character, then starts the walk-in. When the walk-in
 * ends, onCharacterStop may dim the background and enlarge the heart for a complete encounter. It
 * then runs the intimacy-heart effect, and that effect's callback opens the speech balloon.
 * Closing by tap becomes possible only after the speech text has finished. For a complete
 * encounter there is no close button and the back key is ignored, so tapping after the speech is
 * the only way out. An exclamation mark appears only for a new encounter.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelMeetModel;

/**
 * 冒険画面：キャラクタ：遭遇
 */
class TravelMeetScene extends SceneObject {
    private final TravelDialog dialog;
    private final EncounteredChara encountered;
    private final TravelMeetModel model;
    private final Actor touchArea = new Actor();

    public TravelMeetScene(RootStage rootStage, TravelMeetModel model) {
        super(rootStage);
        // The model must be set before EncounteredChara is built, because its constructor reads
        // model.reward.meet.
        this.model = model;
        dialog = new TravelDialog(rootStage, model.explore, model.team);
        autoDisposables.add(dialog);
        encountered = new EncounteredChara();
    }

    @Override
    protected void init(Group contentLayer) {
        contentLayer.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);

        // Waits for all queued asset loads before the walk-in starts.
        rootStage.assetManager.finishLoading();

        // The walk-in callback runs onCharacterStop, which starts the heart, speech and close
        // chain.
        dialog.walkIn(300f, 2.5f, new Runnable() {
            @Override
            public void run() {
                onCharacterStop();
            }
        });
        encountered.setScale(encountered.getScaleX() * 0.8f);
        dialog.addActor(encountered);
        PositionUtil.setAnchor(encountered, 20, -170, 62);

        // 遭遇時の驚きモーション（エクスクラメーションマーク）
        if (model.isNew()) {
            encountered.addAction(Actions.delay(1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    encountered.showEmo();
                }
            })));
        }

        // タッチエリア
        dialog.addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);

        // Complete encounters get no close button; together with onBack, this means they can only
        // be left by tapping after the speech.
        if (!model.isComplete()) {
            CloseButton btn = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            btn.setScale(btn.getScaleX() * 0.79f);
            dialog.addActor(btn);
            PositionUtil.setAnchor(btn, 18, 15, 15);
        }
    }

    @Override
    protected void onBack() {
        // The default back handling runs only while the encounter is not complete.
        if (!model.isComplete()) {
            super.onBack();
        }
    }

    @Override
    protected void dispose() {

    }

    /**
     * The dim overlay and the heart enlargement happen before showHeart makes the heart visible.
     * The heart's scale then goes from 0.5 to 0.6 of its original size.
     */
    private void onCharacterStop() {
        if (model.isComplete()) {
            onStartCompleteEffect();
        }
        encountered.showHeart();
    }

    /**
     * This animation number is used both to check that the animation exists and to build the
     * character image.
     */
    private static final int STANDING = 6;
    private final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Only pointer 0 may close the scene; touches from other fingers are ignored.
            if (event.getPointer() > 0) {
                return;
            }

            closeScene();
        }
    };

    private void onStartCompleteEffect() {
        // A dark rectangle is drawn at 0.2 alpha over the whole scene size.
        FillRectObject f = new FillRectObject(0.0f, 0.0f, 0.0f, 0.2f);
        f.setSize(getWidth(), getHeight());
        // The rectangle is placed inside the scaled dialog, so its scale is inverted. For example,
        // with a dialog scale of 0.5 the rectangle gets scale 2 and still covers the full scene.
        f.setScale(1 / dialog.getScaleX());
        // The parent here is the dialog. Inserting the rectangle just before the character dims
        // everything drawn earlier but leaves the character above it.
        encountered.getParent().addActorBefore(encountered, f);
        PositionUtil.setCenter(f, 0, 0);
        encountered.heart.setScale(encountered.heart.getScaleX() * 1.2f);
    }

    private class EncounteredChara extends Group {
        private final CharaImage image;
        private final IntimacyHeart heart;

        private EncounteredChara() {
            // The heart is built for the character being met.
            heart = new IntimacyHeart(rootStage, model.reward.meet);
            setSize(100, 200);
            setTouchable(Touchable.disabled);

            // If no standing animation exists, image stays null and the group holds only the heart
            // and, later, the balloon.
            if (AnimationCharaHolder.INSTANCE.findAnimation(model.reward.meet.id, STANDING) == null) {
                image = null;
            } else {
                image = new CharaImage(rootStage.assetManager, model.reward.meet, STANDING);
                image.setScale(getScaleX() * 0.83f);
                addActor(image);
                PositionUtil.setAnchor(image, 4, 0, 0);
            }

            autoDisposables.add(heart);
            heart.setVisible(false);
            heart.setScale(heart.getScaleX() * 0.5f);
            addActor(heart);
            // getHeight() is 200 by now, so the heart is placed at y = 250.
            PositionUtil.setAnchor(heart, 4, 0, getHeight() + 50);
        }

        private void showHeart() {
            heart.setVisible(true);
            if (model.isEventChara()) {
                // Event characters pass two amounts, in order: the normal progress and then the
                // event progress.
                IntArray progressAmounts = IntArray.with(model.reward.progressAmount, model.reward.progressAmountEvent);
                heart.startEventEffect(progressAmounts, new Runnable() {
                    @Override
                    public void run() {
                        showSpeech();
                    }
                });
            } else {
                heart.startEffect(model.reward.progressAmount, new Runnable() {
                    @Override
                    public void run() {
                        showSpeech();
                    }
                });
            }
        }

        /**
         * The heart is hidden before the balloon opens. After the balloon opens, the name in the
         * session language and the model's speech text are shown. The close listener is added only
         * when that text finishes.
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
                    String name = model.reward.meet.getName(rootStage.gameData.sessionData.lang);
                    String text = model.getSpeechText();
                    balloon.showTalkText(name, text, new Runnable() {
                        @Override
                        public void run() {
                            touchArea.addListener(closeListener);
                        }
                    });
                }
            });
        }

        /**
         * Shows one exclamation over the encountered character. It bounces up 50 units in 0.3
         * seconds, holds for 1 second and fades over 0.3 seconds, with one sound.
         */
        private void showEmo() {
            EmoObject emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
            addActor(emo);
            emo.setScale(emo.getScaleX() * 0.7f);
            PositionUtil.setAnchor(emo, 1, 40, 90);

            emo.addAction(Actions.sequence(
                    Actions.moveBy(0, 50, 0.3f, Interpolation.bounceOut),
                    Actions.delay(1),
                    Actions.fadeOut(0.3f, Interpolation.fade)));
            rootStage.seManager.play("se/surprise1.wav");
        }
    }
}
