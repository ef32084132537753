/*
 * Shows a dialog for a character quest spot in which the player hands over a required item to
 * receive a reward, with the time left before the quest data ends refreshed every second. When the
 * player owns fewer items than required, the pay button opens a shortage dialog; otherwise it goes
 * straight to close. close dismisses the dialog and plays the walk-and-throw sequence that
 * completes the spot. The shortage dialog calls close after a payment, so both paths end the same
 * way. Actors built in init are registered for disposal together with the dialog.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.CharaQuestItem;
import com.quatera.moo.scene.adventure.layout.CharaQuestRestTime;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.CharaQuestSpot;
import com.quatera.moo.scene.adventure.layout.RestTime;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;

public class AdventureItemPayDialog extends CommonMessageDialog {
    private RootStage rootStage;
    private final AdventureScene scene;
    private final CharaQuestSpot cqSpot;
    private CharaQuestReward reward;
    private final CharaQuestRestTime restTime;
    private final CommonSmallButton button;
    private CharaQuestItem requiredItem;

    /**
     * The title names the spot's character in the session language. The item, reward and pay
     * button are created here and only laid out in init.
     */
    public AdventureItemPayDialog(final RootStage rootStage, final AdventureScene scene, final CharaQuestSpot cqSpot) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("adventure2_text1", CharaHolder.INSTANCE.findById(cqSpot.model.adventure2.chara_id).getName(rootStage.gameData.sessionData.lang)),
                LocalizeHolder.INSTANCE.getText("adventure2_text5"));
        this.scene = scene;
        this.cqSpot = cqSpot;
        restTime = new CharaQuestRestTime(rootStage);
        this.rootStage = rootStage;
        button = new PayButton();
        this.openSe = "se/get.wav";
        this.requiredItem = new CharaQuestItem(rootStage, cqSpot.model.requiredItemModel);
        this.reward = new CharaQuestReward(rootStage, cqSpot.model.rewardModel, 150, 150, scene.farmScene);
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        final Lang lang = rootStage.gameData.sessionData.lang;
        // English layouts shrink the item, base and reward to 0.9 and move them 15 units down,
        // while other languages keep scale 1.
        final float commonScale = getCommonScale(lang);

        window.addActor(requiredItem);
        requiredItem.setScale(commonScale);
        autoDisposables.add(requiredItem);
        PositionUtil.setAnchor(requiredItem, Align.left, 145, 40);
        if (lang == Lang.EN) {
            requiredItem.moveBy(0, -15);
        }
        // The information balloon goes on the content layer rather than the window, centred and
        // hidden at first.
        requiredItem.balloon = new ItemInformationBalloon(rootStage);
        contentLayer.addActor(requiredItem.balloon);
        autoDisposables.add(requiredItem.balloon);
        PositionUtil.setCenter(requiredItem.balloon, 0, 0);
        requiredItem.balloon.setVisible(false);

        TextureAtlas.AtlasRegion ar = rootStage.assetManager
                .get("image/adventure.txt", TextureAtlas.class)
                .findRegion("adventure_item_arrow");
        // Each image draws its shadow before itself so the shadow lies underneath.
        final AtlasImage arrowImage = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        window.addActor(arrowImage);
        PositionUtil.setAnchor(arrowImage, Align.center, 0, 30);

        ar = rootStage.assetManager
                .get("image/adventure.txt", TextureAtlas.class)
                .findRegion("adventure_item_base");
        final AtlasImage baseImage = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        window.addActor(baseImage);
        baseImage.setScale(commonScale);
        PositionUtil.setAnchor(baseImage, Align.right, -130, 30);
        if (lang == Lang.EN) {
            baseImage.moveBy(0, -15);
        }

        window.addActor(this.reward);
        this.reward.setScale(commonScale);
        autoDisposables.add(reward);
        PositionUtil.setAnchor(this.reward, Align.right, -145, 30);
        if (lang == Lang.EN) {
            this.reward.moveBy(0, -15);
        }

        final String text = LocalizeHolder.INSTANCE.getText("adventure_text1");

        final TextObject to = new TextObject(rootStage, 128, 64);
        to.setFont(1);
        to.setText(text, 30, Align.left, RestTime.TIME_COLOR, -1);
        window.addActor(to);
        PositionUtil.setAnchor(to, Align.bottom, -80, 140);
        autoDisposables.add(to);

        window.addActor(this.restTime);
        autoDisposables.add(this.restTime);
        PositionUtil.setAnchor(this.restTime, Align.bottom, 50, 123);

        // Multiplies the button's current scale by the language scale and 0.8; from a scale of 1
        // in English this gives 1 × 0.9 × 0.8 = 0.72.
        this.button.setScale(this.button.getScaleX() * commonScale * 0.8f);
        window.addActor(button);
        autoDisposables.add(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 70);

        // This button dismisses the dialog without paying or completing the spot, and its sound is
        // switched off.
        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                AdventureItemPayDialog.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        autoDisposables.add(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 5, 5);

        // Refreshing once here fills in the remaining time immediately instead of waiting for the
        // first one-second tick. The forever action then repeats it while the dialog's actions
        // run.
        refresh();
        this.addAction(Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    private static float getCommonScale(final Lang lang) {
        return lang == Lang.EN ? 0.9f : 1.0f;
    }

    /**
     * Replaces the base message layout with wider, centred black text that starts fully
     * transparent and fades in over 0.3 seconds.
     */
    @Override
    protected void showContent(String text) {
        this.content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(text, 27.0f, Align.center, Color.BLACK, 630);
        autoDisposables.add(content);
        this.content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 0, -110);

        AlphaAction action = Actions.fadeIn(0.3f, Interpolation.fade);
        content.addAction(action);
    }

    /**
     * Recomputes the time left until the quest data ends and pushes it to the countdown view.
     */
    private void refresh() {
        final long rest = AdventureCharaQuestDataManager.getLeftUntilEndTime(rootStage.gameData.userData.adventure_chara_quest_data);
        restTime.refresh(rest);
    }

    /**
     * With fewer items owned than required, the shortage is passed to ShortItemDialog keyed by
     * item id; owning 2 of 5 gives an entry of 3. Otherwise the quest is finished at once.
     */
    private void pay() {
        if (this.requiredItem.model.own < this.requiredItem.model.required) {
            final IntIntMap shortItems = new IntIntMap();
            final int notEnoughNo = this.requiredItem.model.required - this.requiredItem.model.own;
            if (notEnoughNo > 0) {
                shortItems.put(this.requiredItem.model.item.id, notEnoughNo);
            }
            // The cause tags the purchase with this spot's adventure id.
            final ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure2_id=" + cqSpot.model.adventure2.id);
            final ShortItemDialog dialog = new ShortItemDialog(rootStage, scene.farmScene, "", shortItems, cause, false) {
                // Adds a localized label over the shortage dialog's button, scaled up by 1.3.
                @Override
                protected void init(final Group contentLayer) {
                    super.init(contentLayer);
                    final TextObject label = new TextObject(rootStage, 256, 32);
                    label.setFont(1);
                    final String text = LocalizeHolder.INSTANCE.getText("ex_text10");
                    label.setText(text, 22.0f, 0, Color.BLACK, -1);
                    this.button.imageGroup.addActor(label);
                    label.setScale(label.getScaleX() * 1.3f);
                    PositionUtil.setCenter(label, 0, -13);
                }

                // The incoming title text is ignored and replaced with a localized title.
                @Override
                protected void showTitle(String text) {
                    final String titleText = LocalizeHolder.INSTANCE.getText("di_text4", "");
                    super.showTitle(titleText);
                    this.title.setText(titleText, 26.0f, 0, Color.BLACK, -1);
                }

                // Once the shortage is paid, this dialog runs the same completion path as when
                // enough items were owned.
                @Override
                protected void afterPaid() {
                    super.afterPaid();
                    AdventureItemPayDialog.this.close();
                }
            };
            // This dialog is not closed here; afterPaid closes it after the payment.
            dialog.showScene(this);
        } else {
            close();
        }
    }

    /**
     * Closes the dialog, makes the scene's touch area visible again, then walks the character to
     * the spot. When the walk ends, the emotion icon is hidden, both characters smile, the throw
     * starts and the spot is completed straight away. Only the clear talk waits for the throw's
     * own callback.
     */
    private void close() {
        this.closeScene();
        this.scene.touchArea.setVisible(true);
        scene.layer.moomin.walkToChara(cqSpot, new Runnable() {
            @Override
            public void run() {
                cqSpot.chara.emo.setVisible(false);
                scene.layer.moomin.smile();
                scene.layer.cqSpot.chara.smile();
                scene.layer.moomin.throwIn(cqSpot, new Runnable() {
                    @Override
                    public void run() {
                        cqSpot.chara.showClearTalk();
                    }
                });
                cqSpot.complete();
            }
        });
    }

    /**
     * Pay button with a shadowed icon base, a localized label and, during a ranking event, a
     * balloon showing the points that can be earned.
     */
    private class PayButton extends CommonSmallButton {
        public PayButton() {
            super(AdventureItemPayDialog.this.rootStage);
            this.se = "";
        }

        @Override
        public void init() {
            super.init();
            // Shifts the touch area 10 units to the right of the button's image.
            touchArea.moveBy(10, 0);
            final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(common.findRegion("common_icon_base1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            AdventureItemPayDialog.this.button.imageGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 2);

            final TextObject to = new TextObject(rootStage, 128, 32);
            AdventureItemPayDialog.this.autoDisposables.add(to);
            AdventureItemPayDialog.this.button.imageGroup.addActor(to);
            to.setFont(1);
            final String text = LocalizeHolder.INSTANCE.getText("adventure2_text2");
            to.setText(text, 24.8f, 0, -1);
            to.setColor(Color.BLACK);
            // Dividing by 0.62 enlarges the label, so a scale of 1 becomes about 1.61.
            to.setScale(to.getScaleX() / 0.62f);
            PositionUtil.setCenter(to, 0, 0);
            // The balloon is added only if an event is active when init runs. The forever action
            // checks every frame and removes it once the event is over, and never adds it back.
            if (canGetRankingEventPoint()) {
                final EventBalloon balloon = new EventBalloon(rootStage, AdventureDataManager.getEarnableRankingEventPointAtTime(), true);
                AdventureItemPayDialog.this.autoDisposables.add(balloon);
                balloon.setTouchable(Touchable.disabled);
                AdventureItemPayDialog.this.button.addActor(balloon);
                PositionUtil.setAnchor(balloon, Align.topRight, 90, 20);
                balloon.addAction(Actions.forever(Actions.run(new Runnable() {
                    public void run() {
                        if (!canGetRankingEventPoint()) {
                            balloon.remove();
                        }
                    }
                })));
            }
        }

        /**
         * Compares the event status at the current system time with the active EVENT state.
         */
        boolean canGetRankingEventPoint() {
            return RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis()) ==
                    RankingEventManager.RankingEventStatus.EVENT;
        }

        @Override
        public void onClick() {
            AdventureItemPayDialog.this.pay();
        }
    }
}
