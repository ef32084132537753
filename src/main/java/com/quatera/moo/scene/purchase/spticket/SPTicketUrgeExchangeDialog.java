/*
 * Warns that an SP ticket is about to expire. It shows the ticket item's icon, its end time in the
 * environment's time zone, and a message naming what the ticket converts into. The single button's
 * label and action depend on whether the warehouse still holds the ticket item: if it does, the
 * button opens SPTicketExchangeScene, and otherwise it opens InfoScene. When either child scene is
 * disposed, it closes this dialog without animation or close sound and queues onFinish on
 * farmScene.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.util.TimeZone;

public class SPTicketUrgeExchangeDialog extends CommonWindow {
    private final FarmScene farmScene;
    private final SPTicketModel model;
    /**
     * Run after a child scene has closed this dialog; the three-argument constructor supplies a
     * Runnable that does nothing.
     */
    private final Runnable onFinish;

    public SPTicketUrgeExchangeDialog(RootStage rootStage, FarmScene farmScene, SPTicketModel model) {
        this(rootStage, farmScene, model, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public SPTicketUrgeExchangeDialog(RootStage rootStage, FarmScene farmScene, SPTicketModel model, Runnable onFinish) {
        super(rootStage, true);
        this.farmScene = farmScene;
        this.model = model;
        this.onFinish = onFinish;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        initTitle();
        initImage();
        initEndDate();
        initMessage();
        initExchangeOrGotoInboxButton();
    }

    private void initTitle() {
        TextObject to = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_alert1");
        to.setFont(1);
        to.setText(text, 24, 0, Color.BLACK, -1);
        window.addActor(to);
        PositionUtil.setAnchor(to, 2, 0, -40);
        autoDisposables.add(to);
    }

    private void initImage() {
        // The icon comes from model.itemId, the ticket item itself, whereas SPTicketExpiredDialog
        // pictures the converted reward through convertCode.
        final Actor image = GeneralItemIcon.create(rootStage.assetManager, model.itemId, 1.25f, 0.55f, 2);
        window.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, 50);
    }

    private void initEndDate() {
        TextObject to = new TextObject(rootStage, 512, 64);
        final TimeZone timeZone = rootStage.environment.getTimeZone();
        // endDate is taken as seconds and multiplied by 1000L into milliseconds, so the product is
        // computed in long. It is formatted as MM/dd HH:mm in the environment's time zone.
        final String text = LocalizeHolder.INSTANCE.getText("spticket_alert2", DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, model.endDate * 1000L));
        to.setFont(1);
        to.setText(text, 16, 0, Color.BLACK, -1);
        window.addActor(to);
        PositionUtil.setAnchor(to, 1, 0, -20);
        autoDisposables.add(to);
    }

    private void initMessage() {
        TextObject to = new TextObject(rootStage, 512, 64);
        final String itemName = getSubstitutionName();
        final String text = LocalizeHolder.INSTANCE.getText("spticket_alert3", itemName);
        to.setFont(1);
        to.setText(text, 16, 0, Color.BLACK, -1);
        window.addActor(to);
        PositionUtil.setAnchor(to, 1, 0, -60);
        autoDisposables.add(to);
    }

    private String getSubstitutionName() {
        return model.getConvertItemName(rootStage.gameData.sessionData.lang);
    }

    private void initExchangeOrGotoInboxButton() {
        CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                SPTicketUrgeExchangeDialog.this.click();
            }
        };
        window.addActor(btn);
        btn.setScale(btn.getScaleX() * 1.2f);
        PositionUtil.setAnchor(btn, 4, 0, 40);
        autoDisposables.add(btn);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage image = new AtlasImage(common.findRegion("common_icon_base6"));
        // The base is stretched to 1.2 wide and squashed to 0.8 high inside the 1.2-scaled button,
        // wider than the 1 by 0.8 base of the expired dialog's OK button.
        image.setScale(1.2f, 0.8f);
        btn.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, 0);

        TextObject to = new TextObject(rootStage, 512, 64);
        // The label is chosen once, when the dialog is built. click reads the warehouse count
        // again, so the action follows the stock at the time of the tap, even if the label no
        // longer matches.
        final String key = existsInWarehouse() ? "spticket_alert4" : "spticket_alert5";
        final String text = LocalizeHolder.INSTANCE.getText(key);
        to.setFont(1);
        to.setText(text, 24, 0, Color.BLACK, -1);
        btn.imageGroup.addActor(to);
        PositionUtil.setCenter(to, 0, 0);
        autoDisposables.add(to);
    }

    private boolean existsInWarehouse() {
        // Only a count above zero means the item is present; zero or a negative count leads to
        // InfoScene.
        final int count = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
        return count > 0;
    }

    private void click() {
        if (existsInWarehouse()) {
            showSPTicketExchangeScene();
        } else {
            showInfoScene();
        }
    }

    private void showSPTicketExchangeScene() {
        // When the exchange scene is disposed, this dialog closes without animation or close
        // sound, and onFinish is queued as a farmScene action instead of running inside dispose.
        final SPTicketExchangeScene spTicketExchangeScene = new SPTicketExchangeScene(rootStage, farmScene, model, true) {
            @Override
            protected void dispose() {
                super.dispose();
                SPTicketUrgeExchangeDialog.super.useAnimation = false;
                SPTicketUrgeExchangeDialog.super.closeSe = null;
                SPTicketUrgeExchangeDialog.this.closeScene();
                SPTicketUrgeExchangeDialog.this.farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SPTicketUrgeExchangeDialog.this.onFinish.run();
                    }
                }));
            }
        };
        // The dialog's content is hidden rather than closed while the child scene is up; the
        // dialog is closed only from the child's dispose.
        contentLayer.setVisible(false);
        spTicketExchangeScene.showScene(this);
    }

    private void showInfoScene() {
        // Same closing sequence as the exchange path, used when the warehouse holds none of the
        // ticket item.
        final InfoScene infoScene = new InfoScene(rootStage, farmScene) {
            @Override
            protected void dispose() {
                super.dispose();
                SPTicketUrgeExchangeDialog.super.useAnimation = false;
                SPTicketUrgeExchangeDialog.super.closeSe = null;
                SPTicketUrgeExchangeDialog.this.closeScene();
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SPTicketUrgeExchangeDialog.this.onFinish.run();
                    }
                }));
            }
        };
        contentLayer.setVisible(false);
        infoScene.showScene(this);
    }

    /**
     * Empty override: back does nothing, so the dialog closes only through the dispose of the
     * child scene its button opens.
     */
    @Override
    protected void onBack() {
    }
}
