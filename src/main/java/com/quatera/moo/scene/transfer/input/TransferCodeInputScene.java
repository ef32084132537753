/*
 * Runs the receiving side of the data transfer as a window with one input button and two value
 * lines. The button opens a text dialog for the code, and a confirmed code opens a second dialog
 * for the token. A confirmed token sends both to TransferManager.changeMachine behind the wait
 * overlay. The code and token fields are the state shared by the dialogs, the display and the
 * request. The reply picks the dialog shown next: success goes on to a fresh TitleScene, and
 * failures show a message or give way to a queued popup.
 */
package com.quatera.moo.scene.transfer.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.InputTextManager;
import com.quatera.moo.scene.title.TitleScene;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.TransferWindowBase;

/**
 * Receiving side of the data transfer, opened from the title. The player types the code of the
 * account that issued the token and then the token; the data is moved to this device and the
 * result shown. After a transfer the title starts again with the new account.
 */
public class TransferCodeInputScene extends TransferWindowBase {

    /**
     * Caps the length of both the code and the token dialogs.
     */
    private static final int MAX_INPUT_LENGTH = 32;

    /**
     * Both values start empty and live as long as the window, so a reopened dialog is prefilled
     * with the last confirmed text.
     */
    private String code = "";
    private String token = "";
    /**
     * Both text objects are created in initContent, and showInput dereferences them, so showInput
     * only works after initContent has run.
     */
    private TextObject codeText;
    private TextObject tokenText;

    public TransferCodeInputScene(RootStage rootStage) {
        // title() is static because it is evaluated as an argument to super(), before any instance
        // method may be called.
        super(rootStage, title());
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("pt_transfer");
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        deployInputButton();
    }

    private void deployInputButton() {
        final CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click 入力ボタン");
                inputCode();
            }
        };
        // Enlarges the button to 1.2 times its current scale; the label size below is divided by
        // the result.
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 4, 0, 70);

        final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base3");
        final AtlasImage image = new AtlasImage(region);
        btn.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        TextObject label = makeTextObject(256, 64);
        String text = LocalizeHolder.INSTANCE.getText("model_change_14");
        // Dividing by the button scale keeps the label at size 20 on screen: if the button started
        // at scale 1, it is now 1.2, the label is set to 20 / 1.2 ≈ 16.7, and the button's scale
        // brings it back to 20.
        label.setText(text, 20 / btn.getScaleX(), 0, Color.BLACK, -1);
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    protected void initContent(Group textLayer) {
        TextObject toText = makeTextObject(1024, 256);
        String text = LocalizeHolder.INSTANCE.getText("model_change_13");
        toText.setText(text, 20, 5, Color.BLACK, 550);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -105);

        toText = makeTextObject(256, 64);
        text = LocalizeHolder.INSTANCE.getText("model_change_09");
        toText.setText(text, 32, 5, Color.BLACK, -1);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -275);

        codeText = makeTextObject(256, 64);
        textLayer.addActor(codeText);
        PositionUtil.setAnchor(codeText, 10, 415, -275);

        toText = makeTextObject(256, 64);
        text = LocalizeHolder.INSTANCE.getText("model_change_10");
        toText.setText(text, 32, 5, Color.BLACK, -1);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -335);

        tokenText = makeTextObject(256, 64);
        textLayer.addActor(tokenText);
        PositionUtil.setAnchor(tokenText, 10, 415, -335);
        // Fills both value lines with the current, initially empty, code and token; this has to
        // follow the creation of codeText and tokenText.
        showInput();
    }

    private void showInput() {
        // Both lines use the same localized format, filled once with the code and once with the
        // token.
        codeText.setText(LocalizeHolder.INSTANCE.getText("model_change_11", code), 32, 5, Color.BLACK, -1);
        tokenText.setText(LocalizeHolder.INSTANCE.getText("model_change_11", token), 32, 5, Color.BLACK, -1);
    }

    /**
     * The code is asked first and the token next; each dialog starts from the last entry, and a
     * cancel leaves the window as it was.
     */
    private void inputCode() {
        InputTextManager.inputText(rootStage, LocalizeHolder.INSTANCE.getText("model_change_09"), code, "", MAX_INPUT_LENGTH, new InputTextManager.InputTextCallback() {
            @Override
            public void input(String text) {
                code = text;
                showInput();
                // The token dialog opens only from a confirmed code, so a cancel here ends the
                // chain before any request is sent.
                inputToken();
            }

            @Override
            public void canceled() {
                Logger.debug("code input cancel");
            }
        });
    }

    private void inputToken() {
        InputTextManager.inputText(rootStage, LocalizeHolder.INSTANCE.getText("model_change_10"), token, "", MAX_INPUT_LENGTH, new InputTextManager.InputTextCallback() {
            @Override
            public void input(String text) {
                token = text;
                showInput();
                // A confirmed token sends the request at once, with the code and token as they now
                // stand; there is no separate confirm step.
                changeMachine();
            }

            @Override
            public void canceled() {
                Logger.debug("token input cancel");
            }
        });
    }

    /**
     * The wait overlay is shown before the request and hidden in both callbacks, as in the issuing
     * windows.
     */
    private void changeMachine() {
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.changeMachine(rootStage, code, token, new TransferManager.TransferCallback<ModelChangeRes>() {
            @Override
            public void onSuccess(ModelChangeRes response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // The result dialog is built inside the hideWaitTime callback, so it only
                        // appears once the overlay has gone.
                        MessageDialog dialog = new MessageDialog(rootStage, title(), LocalizeHolder.INSTANCE.getText("model_change_15")) {
                            @Override
                            public void onOk() {
                                // 引き継いだアカウントでタイトルからやり直す
                                rootStage.popupLayer.initForReturnToTitle();
                                rootStage.setRootScene(new TitleScene(rootStage));
                            }

                            @Override
                            protected void onBack() {
                                // Back does the same as OK, so every way out of the success dialog
                                // leads to the restarted title.
                                onOk();
                            }
                        };
                        // Popups copy this window's animation setting, so they open and close the
                        // same way it does.
                        dialog.useAnimation = useAnimation;
                        dialog.showScene(TransferCodeInputScene.this);
                    }
                });
            }

            @Override
            public void onFailure(final int status, byte[] response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // With another popup queued (the connection error), this window closes
                        // for it. Result 9 means the code or token was not accepted.
                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                            closeScene();
                        } else if (status == 9) {
                            NoTitleMessageDialog dialog = new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("model_change_16"));
                            dialog.useAnimation = useAnimation;
                            dialog.showScene(TransferCodeInputScene.this);
                        } else {
                            // Every status other than 9, with no other popup queued, shows the
                            // generic network error dialog.
                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                            dialog.useAnimation = useAnimation;
                            dialog.showScene(TransferCodeInputScene.this);
                        }
                    }
                });
            }
        });
    }
}
