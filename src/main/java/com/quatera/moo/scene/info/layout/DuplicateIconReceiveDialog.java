/*
 * Shows a window telling the player that the icon identified by iconId came as a duplicate. It
 * names the icon with its priority number and localized name, and shows the reward given in
 * exchange together with its count. The reward image is taken from an InfoModelAdapter built for
 * the exchanged entry. The single button plays the matching reward effect from the screen centre
 * and then closes the window. Closing starts the farm's roulette ticket tutorial.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.InfoScene;

public class DuplicateIconReceiveDialog extends CommonWindow {

    private int iconId;

    final InfoData exchangedInfoData;
    final InfoScene infoScene;

    public DuplicateIconReceiveDialog(final RootStage rootStage, int iconId, final InfoData exchangedInfoData, final InfoScene infoScene) {
        super(rootStage, false);
        this.iconId = iconId;
        this.exchangedInfoData = exchangedInfoData;
        this.infoScene = infoScene;
        useAnimation = infoScene.useAnimation;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        TextObject t = new TextObject(rootStage, 1024, 128);
        autoDisposables.add(t);
        t.setFont(1);
        t.setColor(Color.BLACK);
        t.setText(LocalizeHolder.INSTANCE.getText("icon_text5"), 28, Align.center, -1);
        window.addActor(t);
        PositionUtil.setAnchor(t, 2, 0, -65);

        // iconId must match an icon known to IconHolder, because its priority and name are read
        // directly below.
        final Icon duplicateIcon = IconHolder.INSTANCE.findById(iconId);

        TextObject t2 = new TextObject(rootStage, 1024, 256);
        autoDisposables.add(t2);
        t2.setFont(1);
        t2.setColor(Color.BLACK);
        Integer number = duplicateIcon.icon_priority;
        String iconName = duplicateIcon.getName(rootStage.gameData.sessionData.lang);
        t2.setText(LocalizeHolder.INSTANCE.getText("icon_text6", number, iconName), 23, Align.center, -1);
        window.addActor(t2);
        PositionUtil.setAnchor(t2, 2, 0, -120);

        final InfoModelAdapter model = new InfoModelAdapter(rootStage, infoScene, exchangedInfoData);
        // Only the item image from a row adapter built for the exchanged entry is placed in the
        // window.
        Actor itemImage = model.item();
        window.addActor(itemImage);
        if (exchangedInfoData.rewardType == InfoData.RewardType.DECO) {
            // Decoration images are scaled to fit a 90-unit square while keeping their aspect
            // ratio. For example, 180x120 gives min(0.5, 0.75) = 0.5, which makes it 90x60.
            float scale = Math.min(90 / itemImage.getWidth(), 90 / itemImage.getHeight());
            itemImage.setScale(scale);
        }
        PositionUtil.setAnchor(itemImage, 2, 0, -200);

        t = new TextObject(rootStage, 128, 128);
        autoDisposables.add(t);
        t.setFont(2);
        t.setColor(Color.BLACK);
        t.setText(String.valueOf(exchangedInfoData.rewardCount), 25, Align.center, -1);
        window.addActor(t);
        // The count sits 10 units below the image's scaled bottom. For example, a scaled image 60
        // units high puts the count at -200-60-10 = -270.
        PositionUtil.setAnchor(t, 2, 0, -200 - itemImage.getHeight() * itemImage.getScaleY() - 10);

        CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // XP, shell, ruby and roulette ticket rewards play their effect from the screen
                // centre. Any other type closes the window with no effect.
                switch (exchangedInfoData.rewardType) {
                    case InfoData.RewardType.XP:
                        rootStage.effectLayer.showGetXp(infoScene.farmScene, exchangedInfoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                        break;
                    case InfoData.RewardType.SHELL:
                        rootStage.effectLayer.showGetShell(infoScene.farmScene, exchangedInfoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                        break;
                    case InfoData.RewardType.RUBY:
                        rootStage.effectLayer.showGetRuby(infoScene.farmScene, exchangedInfoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                        break;
                    case InfoData.RewardType.ROULETTE_TICKET:
                        rootStage.effectLayer.showGetTicket(infoScene.farmScene, exchangedInfoData.rewardCount,
                                TicketType.roulette, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                        break;
                    default:
                        break;
                }

                DuplicateIconReceiveDialog.this.closeScene();
            }
        };
        // Shrinks the button to 82% of whatever scale CommonSmallButton gave it.
        btn.setScale(btn.getScaleX() * 0.82f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 4, 0, 70);
        autoDisposables.add(btn);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage imgIconBase6 = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        btn.imageGroup.addActor(imgIconBase6);
        imgIconBase6.setScale(0.7f);
        PositionUtil.setCenter(imgIconBase6, 0, 3);

        t = new TextObject(rootStage, 128, 64);
        t.setFont(1);
        t.setColor(Color.BLACK);
        t.setText(LocalizeHolder.INSTANCE.getText("icon_text7"), 30, 0, -1);
        btn.imageGroup.addActor(t);
        PositionUtil.setCenter(t, 0, 3);
        autoDisposables.add(t);
    }

    /**
     * Left empty so the back key cannot dismiss the dialog; the button is the only way out.
     */
    @Override
    protected void onBack() {
    }

    @Override
    public void closeScene() {
        // The tutorial is started after the dialog has closed, whichever way it was closed.
        super.closeScene();
        infoScene.farmScene.startRouletteTicketTutorial();
    }
}
