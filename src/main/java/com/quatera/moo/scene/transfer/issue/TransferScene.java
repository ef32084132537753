/*
 * Opens from the menu and shows three instruction texts with two buttons: a guide button and a
 * button that issues a transfer token. The guide button opens a framed web view of a guide URL
 * chosen by the session language. The issue button turns on wait mode and asks TransferManager for
 * a token. On success it opens CodeConfirmationScene with the stored core code and the new token,
 * and closing that scene also closes this one. On failure it follows the same popup-queue rule as
 * the confirmation scene. The menu's animation setting is copied here and handed to every window
 * this scene opens.
 */
package com.quatera.moo.scene.transfer.issue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.user.model.TokenRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.TransferWindowBase;

public class TransferScene extends TransferWindowBase {

    private final MenuScene menu;
    /**
     * Holds the issue button. The guide button in init is a local variable of the same name that
     * hides this field.
     */
    private CommonButton btn;

    public TransferScene(RootStage rootStage, MenuScene menu) {
        super(rootStage, title());
        this.menu = menu;
        // The animation setting is copied once here. The error dialog and the confirmation scene
        // later take it from this window.
        useAnimation = menu.useAnimation;
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("pt_transfer");
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        final CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ガイドボタン");
                // The guide address depends on the session language, so each language can point to
                // its own page.
                String url = Url.getTransferGuideUrl(rootStage.gameData.sessionData.lang);
                FramedWebViewScene guideScene = new FramedWebViewScene(rootStage, url, true);
                guideScene.showScene(TransferScene.this);
            }
        };
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 4, -140, 70);

        final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base4");
        final AtlasImage image = new AtlasImage(region);
        btn.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        TextObject label = makeTextObject(512, 64);
        String text = LocalizeHolder.INSTANCE.getText("model_change_04");
        label.setText(text, 20 / btn.getScaleX(), 0, Color.BLACK, -1);
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
        // deployButton only adds the issue button, and it must run after super.init, like the
        // guide button above it.
        deployButton();
    }

    private void deployButton() {
        deployIssueCodeButton();
    }

    private void deployIssueCodeButton() {
        btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click コード発行ボタン");
                //コード発行
                issueToken();
            }
        };
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 4, 140, 70);
        final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base3");
        final AtlasImage image = new AtlasImage(region);
        btn.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        TextObject label = makeTextObject(256, 64);
        // The label is read once, when the button is built. A later change to tokenStatus does not
        // update the label while this window is open.
        String text = getButtonText();
        label.setText(text, 20 / btn.getScaleX(), 0, Color.BLACK, -1);
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    protected void initContent(Group textLayer) {
        TextObject toText = makeTextObject(1024, 128);
        String text = LocalizeHolder.INSTANCE.getText("model_change_01");
        toText.setText(text, 20, 5, Color.BLACK, 550);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -105);

        toText = makeTextObject(1024, 128);
        text = LocalizeHolder.INSTANCE.getText("model_change_02");
        toText.setText(text, 20, 5, Color.RED, 550);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -155);

        toText = makeTextObject(1024, 256);
        text = LocalizeHolder.INSTANCE.getText("model_change_03");
        toText.setText(text, 20, 5, Color.BLACK, 550);
        textLayer.addActor(toText);
        // The three texts sit at fixed heights of -105, -155 and -195. Unlike the confirmation
        // scene, they do not use the heights returned by setText, so a longer first or second text
        // can overlap the next one.
        PositionUtil.setAnchor(toText, 10, 135, -195);
    }

    private void issueToken() {
        final TransferManager.TransferCallback<TokenRes> callback = new TransferManager.TransferCallback<TokenRes>() {
            @Override
            public void onSuccess(final TokenRes response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // The anonymous subclass links the two scenes. Any closeScene on the
                        // confirmation window also closes this window: after a cancel succeeds,
                        // and in its failure branch with two or more queued popups, where the menu
                        // closes as well.
                        CodeConfirmationScene scene = new CodeConfirmationScene(rootStage, menu, rootStage.gameData.coreData.code, response.token) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                TransferScene.this.closeScene();
                            }
                        };
                        scene.useAnimation = useAnimation;
                        scene.showScene(TransferScene.this);
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // Two or more queued popups means going back, so this window and the menu
                        // both close. Otherwise an error dialog opens over this window and this
                        // window stays open.
                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                            //前の画面に戻る
                            closeScene();
                            menu.closeScene();
                        } else {
                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                            dialog.useAnimation = useAnimation;
                            dialog.showScene(TransferScene.this);
                        }
                    }
                });
            }
        };
        // The callback is only defined above and does nothing until issueToken is called. The wait
        // mode goes on first so it is already showing when either callback hides it.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.issueToken(rootStage, callback);
    }

    private String getButtonText() {
        String text;
        // A tokenStatus of 1 selects model_change_21. A value of 2, 0 or any other number falls
        // back to model_change_05.
        switch (rootStage.gameData.sessionData.tokenStatus){
            case 1:
                text = LocalizeHolder.INSTANCE.getText("model_change_21");
                break;
            case 2:
                text = LocalizeHolder.INSTANCE.getText("model_change_05");
                break;
            case 0:
            default:
                text = LocalizeHolder.INSTANCE.getText("model_change_05");
                break;
        }
        return text;
    }
}
