/*
 * Provides the button that receives every receivable info entry at once. init shrinks the
 * inherited button graphics and adds a scaled board with a localized label fitted to it. onClick
 * runs receiveAll, which skips types the scene reports as not receivable, shows the loading layer,
 * saves first and only then asks InfoManager to receive the rest. On success a
 * MultipleReceiveDialog is shown over the scene; on either failure the scene is closed. Each
 * callback is moved to the game thread before it touches actors.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.model.InfoModel;

public class MultipleReceiveButton extends CommonButton {

    /**
     * Set when at least one entry was skipped as not receivable, and passed to the dialog; nothing
     * here sets it back to false, so it stays true for later clicks on the same button.
     */
    private boolean remainInfoData = false;

    private TextObject textObject;
    private final InfoScene infoScene;

    public MultipleReceiveButton(final RootStage stage, final InfoScene infoScene) {
        super(stage);
        this.infoScene = infoScene;
    }

    @Override
    public void init() {
        super.init();
        {
            // Resets any inherited scale to 1 before the size changes below.
            final float scale = 1.0F;
            this.setScale(scale);
        }

        {
            // Width shrinks to 62.5% and height to 75%: the button and imageGroup change by size,
            // and image, shadow and touchArea change by scale; each is then centred again, with
            // the shadow offset by (5, -5).
            final float scale = 0.625F;
            final float scaleH = 0.75F;
            this.setSize(getWidth() * scale, getHeight() * scaleH);
            imageGroup.setSize(imageGroup.getWidth() * scale, imageGroup.getHeight() * scaleH);
            image.setScale(image.getScaleX() * scale, image.getScaleY() * scaleH);
            shadow.setScale(shadow.getScaleX() * scale, shadow.getScaleY() * scaleH);
            touchArea.setScale(touchArea.getScaleX() * scale, touchArea.getScaleY() * scaleH);
            PositionUtil.setCenter(imageGroup, 0, 0);
            PositionUtil.setCenter(image, 0, 0);
            PositionUtil.setCenter(shadow, 5, -5);
            PositionUtil.setCenter(touchArea, 0, 0);
        }
        {
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage orangeBoard = new AtlasImage(atlas.findRegion("common_icon_base6")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66F, 2F, -1F);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(orangeBoard);
            {
                final float scale = 0.63F;
                orangeBoard.setScale(orangeBoard.getScaleX() * scale);
            }
            // The label's width limit is the board's scaled width minus a 20-pixel margin; a
            // 300-wide board gives 300 * 0.63 - 20 = 169.
            final float limitW = orangeBoard.getWidth() * orangeBoard.getScaleX() - 20F;
            PositionUtil.setCenter(orangeBoard, 0, 3);
            textObject = new TextObject(rootStage, 256, 32);
            imageGroup.addActor(textObject);
            textObject.setFont(1);
            textObject.setColor(Color.BLACK);
            final String text = LocalizeHolder.INSTANCE.getText("in_text3", "");
            // This is the measured width at size 27; if it is over the limit, the label is scaled
            // by limit / width, e.g. 169 / 200 gives about 0.845.
            final int w = textObject.setText(text, 27, 0, -1)[0];
            if (w > limitW) {
                final float fontScale = limitW / w;
                textObject.setScale(textObject.getScaleX() * fontScale);
            }
            PositionUtil.setCenter(textObject, 0, 0);
        }
    }

    @Override
    public void onClick() {
        receiveAll();
    }

    @Override
    public void dispose() {
        // Disposes only the label created in init, so init must have run first, or textObject is
        // still null.
        textObject.dispose();
    }

    private void receiveAll() {
        Logger.debug("すべて受け取るボタン - タップ");
        final Array<InfoModel> models = Array.of(InfoModel.class);

        final Array<InfoData> infoDataArray = new Array<>();
        final IntSet notReceivableTypes = infoScene.getNotReceivableTypes();
        // Splits the scene's entries: types in the not-receivable set are skipped and flagged, and
        // every other entry goes into infoDataArray, which is what gets received and shown.
        for (final InfoData infoData : infoScene.getArray()) {
            if (notReceivableTypes.contains(infoData.rewardType)) {
                remainInfoData = true;
                continue;
            }
            models.add(new InfoModel(infoData, rootStage));
            infoDataArray.add(infoData);
        }
        // Expired SP tickets and exchange results are worked out from the entries before anything
        // is sent, and they are handed to the dialog on success.
        final Array<InfoData> expiredSPTickets = InfoManager.getExpiredSPTicketInfoDatas(rootStage.gameData.sessionData, infoDataArray);
        final ObjectMap<InfoData, InfoData> exchangedInfoData = InfoManager.getExchangeResultInfoDatas(rootStage.gameData, infoDataArray);
        //他の処理が実行されないようにする
        rootStage.loadingLayer.showAndInitWaitMode();
        // The loading layer is shown before any async work, and each success or failure path below
        // hides it through hideWaitTime.
        rootStage.loadingLayer.showNoTips();

        // Callback for the receive request; both outcomes post their work with runGameThread so
        // that actors are changed on the game thread.
        final InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is created only after the loading layer has been
                                // hidden.
                                final MultipleReceiveDialog multipleReceiveDialog = new MultipleReceiveDialog(rootStage, infoDataArray, exchangedInfoData, expiredSPTickets, infoScene, remainInfoData);
                                multipleReceiveDialog.showScene(infoScene);
                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        };
        // Save data is sent first; the receive request starts only after the save succeeds, and a
        // failed save closes the scene without receiving anything.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoManager.receiveAll(rootStage, infoScene.farmScene, infoDataArray, infoCallback);
                    }
                });

            }

            @Override
            public void onFailure(int status) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                infoScene.closeScene();
                            }
                        });
                    }
                });
            }
        });

    }
}
