/*
 * Confirmation dialog for paying the item that the spot's current quest phase asks for. The
 * message is chosen from the phase type, and the window shows the required item with owned and
 * required counts, an arrow, and the phase's reward. The confirm button calls tryToConfirm. When
 * the player owns enough, it proceeds at once; otherwise it opens a short-item dialog for the
 * missing count, and that dialog's afterPaid proceeds. Proceeding closes this dialog first and
 * then calls the abstract onConfirm, which subclasses supply.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.CharaQuestItem;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.NyoroIslandQuestSpot;
import com.quatera.moo.scene.adventure.model.CharaQuestItemModel;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;

/**
 * ニョロ島クエストの支払い確認ダイアログ
 */
public abstract class NyoroIslandQuestPayConfirmationDialog extends CommonMessageDialog {
    /**
     * Built once in the constructor from the spot's item id and count; tryToConfirm reads its own
     * and required counts.
     */
    private final CharaQuestItemModel requiredItemModel;
    /**
     * Created in the constructor and added to the window in init; ConfirmationButton.init reaches
     * its own image group through this field.
     */
    final CommonSmallButton button;
    final AdventureScene scene;
    private final NyoroIslandQuestSpot nyoroSpot;

    public NyoroIslandQuestPayConfirmationDialog(RootStage rootStage, AdventureScene scene, NyoroIslandQuestSpot spot) {
        // getMessage is static because it runs inside the super constructor call, where Java
        // allows no instance method calls.
        super(rootStage, LocalizeHolder.INSTANCE.getText("adventure3_text1"),
                getMessage(spot.nyoroQuestPhase.phaseType));
        this.scene = scene;
        this.nyoroSpot = spot;
        this.requiredItemModel = new CharaQuestItemModel(this.rootStage.gameData, nyoroSpot.getItemId(), nyoroSpot.getItemCount());
        button = new ConfirmationButton();
        autoDisposables.add(button);
        // Assigned after super returns, replacing whatever opening sound the base dialog set.
        openSe = "se/get.wav";
    }

    /**
     * Maps the three PAPA phases to adventure3_text2 and the three MAMA phases to
     * adventure3_text3, each with its number 1 to 3; MAMA_FOODS2, for example, gives
     * adventure3_text3 with 2. Any other phase, null included, yields an empty message.
     */
    private static String getMessage(NyoroIslandQuestPhase.PhaseType phase) {
        String str;
        if (phase == NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS1) {
            str = LocalizeHolder.INSTANCE.getText("adventure3_text2", 1);
        } else if (phase == NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS2) {
            str = LocalizeHolder.INSTANCE.getText("adventure3_text2", 2);
        } else if (phase == NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS3) {
            str = LocalizeHolder.INSTANCE.getText("adventure3_text2", 3);
        } else if (phase == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS1) {
            str = LocalizeHolder.INSTANCE.getText("adventure3_text3", 1);
        } else if (phase == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS2) {
            str = LocalizeHolder.INSTANCE.getText("adventure3_text3", 2);
        } else if (phase == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS3) {
            str = LocalizeHolder.INSTANCE.getText("adventure3_text3", 3);
        } else {
            str = "";
        }
        return str;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        CharaQuestItem itemView = new CharaQuestItem(rootStage, requiredItemModel);
        autoDisposables.add(itemView);
        window.addActor(itemView);
        PositionUtil.setAnchor(itemView, 8, 145, 40);

        // The balloon goes on contentLayer rather than the window, centered and hidden, and the
        // item view keeps a reference to it.
        itemView.balloon = new ItemInformationBalloon(rootStage);
        contentLayer.addActor(itemView.balloon);
        PositionUtil.setCenter(itemView.balloon, 0, 0);
        itemView.balloon.setVisible(false);

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion region = atlas.findRegion("adventure_item_arrow");
            AtlasImage arrow = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Arrow and base both draw a 0.75-alpha shadow offset by (4, -4) under
                    // themselves.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            window.addActor(arrow);
            PositionUtil.setAnchor(arrow, 1, 0, 30);
        }


        {
            TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion region = atlas.findRegion("adventure_item_base");
            AtlasImage base = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            window.addActor(base);
            PositionUtil.setAnchor(base, 16, -130, 30);
        }

        // The phase's reward is drawn at 150 by 150, on the same anchor as the base just added,
        // slightly further left.
        CharaQuestReward reward = new CharaQuestReward(rootStage, nyoroSpot.nyoroQuestPhase.getRewardItem(), 150, 150, scene.farmScene);
        window.addActor(reward);
        autoDisposables.add(reward);
        PositionUtil.setAnchor(reward, 16, -145, 30);

        // The confirm button is shrunk to 0.8 of its current scale before placement.
        button.setScale(button.getScaleX() * 0.8f);
        window.addActor(button);
        PositionUtil.setAnchor(button, 4, 0, 70);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                NyoroIslandQuestPayConfirmationDialog.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, 5, 5);
    }


    @Override
    protected void showContent(String text) {
        // Replaces the base text with a 1024 by 256 text object wrapped at 630 that starts
        // transparent and fades in over 0.3 seconds.
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(text, 27, 1, Color.BLACK, 630);
        autoDisposables.add(content);

        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, 2, 0, -110);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    void tryToConfirm() {
        int own = requiredItemModel.own;
        int required = requiredItemModel.required;

        // For example, owning 3 of 5 puts the item id mapped to 2 into the shortage map.
        if (own < required) {
            IntIntMap shortItem = new IntIntMap();
            int notEnoughNo = required - own;
            if (notEnoughNo > 0) shortItem.put(requiredItemModel.item.id, notEnoughNo);
            // The cause passed to the short-item dialog carries the current phase name.
            ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "NyoroQuest:phase = " + nyoroSpot.nyoroQuestPhase.phaseType.name());
            ShortItemDialog dialog = new ShortItemDialog(rootStage, scene.farmScene, "", shortItem, cause, false) {
                @Override
                protected void init(Group contentLayer) {
                    super.init(contentLayer);
                    TextObject text = new TextObject(rootStage, 256, 32);
                    text.setFont(1);
                    String name = LocalizeHolder.INSTANCE.getText("ex_text10");
                    text.setText(name, 22, 0, Color.BLACK, -1);
                    button.imageGroup.addActor(text);
                    text.setScale(text.getScaleX() * 1.3f);
                    PositionUtil.setCenter(text, 0, -13);
                }

                @Override
                protected void showTitle(String text) {
                    // Whatever title text is passed in, di_text4 is shown, then set again at size
                    // 26.
                    super.showTitle(LocalizeHolder.INSTANCE.getText("di_text4", ""));
                    title.setText(LocalizeHolder.INSTANCE.getText("di_text4", ""), 26, 0, Color.BLACK, -1);
                }

                @Override
                protected void afterPaid() {
                    super.afterPaid();
                    // Once the shortage is paid, the same close-then-confirm path runs as when
                    // enough was owned.
                    NyoroIslandQuestPayConfirmationDialog.this.closeAndConfirm();
                }
            };
            // The short-item dialog opens on top of this one, which stays open until payment
            // completes.
            dialog.showScene(this);
        } else {
            closeAndConfirm();
        }
    }

    /**
     * Closes first, so onConfirm runs after this dialog has started closing.
     */
    void closeAndConfirm() {
        closeScene();
        onConfirm();
    }

    protected abstract void onConfirm();

    /**
     * Confirm button whose sound is set to an empty string and whose click runs tryToConfirm.
     */
    private class ConfirmationButton extends CommonSmallButton {

        public ConfirmationButton() {
            super(NyoroIslandQuestPayConfirmationDialog.this.rootStage);
            this.se = "";
        }

        @Override
        public void init() {
            super.init();
            // Shifts the touch area 10 right of its default position.
            touchArea.moveBy(+10, 0);
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_base1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            NyoroIslandQuestPayConfirmationDialog.this.button.imageGroup.addActor(icon);
            PositionUtil.setCenter(icon, 0, 2);

            TextObject payAnd = new TextObject(rootStage, 128, 32);
            NyoroIslandQuestPayConfirmationDialog.this.autoDisposables.add(payAnd);
            NyoroIslandQuestPayConfirmationDialog.this.button.imageGroup.addActor(payAnd);
            payAnd.setFont(1);
            String name = LocalizeHolder.INSTANCE.getText("adventure2_text2");
            // Rendered at size 24.8 and scaled by 1 / 0.62, about 1.613, so the label shows at
            // roughly size 40.
            payAnd.setText(name, 24.8f, 0, -1);
            payAnd.setColor(Color.BLACK);
            payAnd.setScale(payAnd.getScaleX() / 0.62f);

            PositionUtil.setCenter(payAnd, 0, 0);
        }

        @Override
        public void onClick() {
            NyoroIslandQuestPayConfirmationDialog.this.tryToConfirm();
        }
    }
}
