/*
 * Shows the meeting between the travelling team and the Groke boss. The constructor loads the
 * GROKE_EVENT atlas and blocks until it is ready, before it builds the dialog and the Groke group.
 * dispose unloads that atlas. init starts the team's walk-in, and its finish callback leads to
 * Groke's speech balloon. Separately, an exclamation mark pops over every team member 1.5 seconds
 * after init. A tap anywhere closes the scene only after the boss message has been shown, while
 * the close button works from the start.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.travel.layout.TravelCharacter;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

/**
 * 冒険のグロークとの邂逅画面
 */
class TravelMeetGrokeScene extends SceneObject {
    private final TravelDialog dialog;
    private final Actor touchArea = new Actor();
    final Groke groke;

    public TravelMeetGrokeScene(RootStage rootStage, Array<TravelCharacterModel> team) {
        super(rootStage);
        // finishLoading blocks until the queued atlas is loaded, so the dialog and Groke built
        // below can use it.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
        rootStage.assetManager.finishLoading();

        dialog = TravelDialog.createForMeetGroke(rootStage, team);
        autoDisposables.add(dialog);
        groke = new Groke();
    }

    @Override
    protected void init(Group contentLayer) {
        contentLayer.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);

        rootStage.assetManager.finishLoading();

        // The walk-in callback calls onCharacterStop, which starts Groke's speech.
        dialog.walkIn(300f, 2.5f, new Runnable() {
            @Override
            public void run() {
                onCharacterStop();
            }
        });
        // Shrinks Groke to 80% of its current scale before it is placed in the dialog.
        groke.setScale(groke.getScaleX() * 0.8f);
        dialog.addActor(groke);
        PositionUtil.setAnchor(groke, 20, -170, 62);

        // 遭遇時の驚きモーション（エクスクラメーションマーク）
        groke.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showEmo();
            }
        })));

        // タッチエリア
        dialog.addActor(touchArea);
        // The touch area has the scene's size but gets no listener until the boss message ends.
        touchArea.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(touchArea, 0, 0);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        dialog.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
    }

    /**
     * Gives each team character its own exclamation. Each one bounces up 50 units over 0.3
     * seconds, holds for 1 second, then fades over 0.3 seconds, which is 1.6 seconds in all. The
     * sound plays once after the loop, not once per character.
     */
    public void showEmo() {
        Array<TravelCharacter> charas = dialog.getTeamCharas();
        for (final TravelCharacter chara : charas) {
            EmoObject emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
            autoDisposables.add(emo);
            chara.addActor(emo);
            emo.setScale(emo.getScaleX() * 0.7f);
            PositionUtil.setAnchor(emo, 1, 40, 90);

            emo.addAction(Actions.sequence(
                    Actions.moveBy(0, 50, 0.3f, Interpolation.bounceOut),
                    Actions.delay(1),
                    Actions.fadeOut(0.3f, Interpolation.fade)));
        }
        rootStage.seManager.play("se/surprise1.wav");
    }

    @Override
    protected void onBack() {

    }

    @Override
    protected void dispose() {
        // Undoes the atlas load done in the constructor.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
    }

    void onCharacterStop() {
        groke.showSpeech();
    }

    /**
     * Ignores every pointer above 0, so only the first touch can close the scene.
     */
    private final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getPointer() > 0) {
                return;
            }

            closeScene();
        }
    };

    /**
     * Groke's figure and heart are kept in a 100×200 group that does not take touch input.
     */
    private class Groke extends Group {
        private final AtlasImage image;
        final IntimacyHeart heart;

        Groke() {
            heart = new IntimacyHeart(rootStage);
            setSize(100, 200);
            setTouchable(Touchable.disabled);
            image = new AtlasImage(GrokeEventDataManager.getNormalBossAtlasRegion(rootStage));
            // Group scale is still 1 here, so the image scale becomes 0.83 divided by the atlas
            // scale constant.
            image.setScale(getScaleX() * 0.83f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
            addActor(image);
            PositionUtil.setAnchor(image, 4, 0, 0);

            autoDisposables.add(heart);
            heart.setVisible(false);
            heart.setScale(heart.getScaleX() * 0.5f);
            addActor(heart);
            // getHeight() is already 200 from setSize above, so the heart sits at y = 250.
            PositionUtil.setAnchor(heart, 4, 0, getHeight() + 50);
        }

        /**
         * The balloon opens first. Its callback then fetches the boss name and a random message,
         * and only when the text has finished is the close listener attached.
         */
        public void showSpeech() {
            heart.setVisible(false);
            final TalkBalloon balloon = new TalkBalloon(rootStage);
            autoDisposables.add(balloon);
            addActor(balloon);
            balloon.setFlip(true);
            PositionUtil.setAnchor(balloon, 20, -30, 210);

            balloon.show(new Runnable() {
                @Override
                public void run() {
                    String name = GrokeEventDataManager.getBossName(rootStage.gameData);
                    String text = GrokeEventDataManager.getBossMessageAtRandom(rootStage.gameData);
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
