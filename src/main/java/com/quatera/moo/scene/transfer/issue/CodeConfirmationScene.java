/*
 * Shows the transfer code and an issued token, with one button that cancels the token. The caller
 * supplies the code and token when it builds the scene, and initContent reads both. Pressing the
 * button turns on the loading layer's wait mode and asks TransferManager to cancel the token.
 * After the wait is hidden, success closes this window. On failure, if the popup layer's queue
 * holds two or more entries, this window and the menu close; otherwise a network error dialog
 * opens over this window.
 */
package com.quatera.moo.scene.transfer.issue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.TransferWindowBase;

public class CodeConfirmationScene extends TransferWindowBase {

    private final MenuScene menu;
    private final String code;
    private final String token;

    public CodeConfirmationScene(RootStage rootStage, MenuScene menu, String code, String token) {
        // title() is static because Java lets no instance member be used in the arguments of a
        // super(...) call, which runs before the fields are assigned.
        super(rootStage, title());
        this.menu = menu;
        this.code = code;
        this.token = token;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        deployCancelButton();
    }

    private void deployCancelButton() {
        final CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click キャンセルボタン");
                cancelToken();
            }
        };
        // The scale is taken from the button's current value, so the button comes out 1.2 times
        // whatever size CommonButton gives it.
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        // Offset 0 centres this single button horizontally, while TransferScene places its two
        // buttons at -140 and 140 on the same row.
        PositionUtil.setAnchor(btn, 4, 0, 70);

        // The common atlas must already be loaded in the AssetManager; get throws if it is not.
        final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base2");
        final AtlasImage image = new AtlasImage(region);
        btn.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        TextObject label = makeTextObject(256, 128);
        String text = LocalizeHolder.INSTANCE.getText("model_change_20");
        // The font size is 20 divided by the button's scale. With a starting scale of 1 this gives
        // about 16.67, which the 1.2x button scale brings back to 20, assuming imageGroup inherits
        // the button's scale.
        label.setText(text, 20 / btn.getScaleX(), 0, Color.BLACK, -1);
        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    private void cancelToken() {
        // The wait mode stays on until the request answers. Both callbacks turn it off through
        // hideWaitTime and only then run their follow-up step.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.cancelToken(rootStage, new TransferManager.TransferCallback<ModelChangeRes>() {
            @Override
            public void onSuccess(ModelChangeRes response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // When two or more popups are queued, no error dialog is shown; this
                        // window and the menu close instead.
                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                            closeScene();
                            menu.closeScene();
                        } else {
                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                            // The error dialog uses this window's animation setting so the two
                            // match.
                            dialog.useAnimation = useAnimation;
                            dialog.showScene(CodeConfirmationScene.this);
                        }
                    }
                });
            }
        });
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("pt_transfer");
    }

    @Override
    protected void initContent(Group textLayer) {
        TextObject toText = makeTextObject(1024, 128);
        String text = LocalizeHolder.INSTANCE.getText("model_change_06");
        // Index 1 of the array returned by setText is used as the text's height. The red text is
        // placed below the first text using that height plus a gap of 5.
        float offsetY = toText.setText(text, 20, 5, Color.BLACK, 550)[1];
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -105);

        toText = makeTextObject(1024, 128);
        text = LocalizeHolder.INSTANCE.getText("model_change_07");
        toText.setText(text, 20, 5, Color.RED, 550);
        textLayer.addActor(toText);
        // For example, if the first text is 40 tall, this anchor is -105 - 40 - 5 = -150. The next
        // text uses a fixed -185 and does not follow this offset.
        PositionUtil.setAnchor(toText, 10, 135, -105 - offsetY - 5);

        toText = makeTextObject(1024, 128);
        text = LocalizeHolder.INSTANCE.getText("model_change_08");
        toText.setText(text, 20, 5, Color.BLACK, 550);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -185);

        toText = makeTextObject(256, 64);
        text = LocalizeHolder.INSTANCE.getText("model_change_09");
        toText.setText(text, 32, 5, Color.BLACK, -1);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -275);

        toText = makeTextObject(256, 64);
        // The code and, further down, the token are both formatted through the same
        // model_change_11 template. They sit at x 415, to the right of their labels at x 135, on
        // rows at -275 and -335.
        text = LocalizeHolder.INSTANCE.getText("model_change_11", this.code);
        toText.setText(text, 32, 5, Color.BLACK, -1);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 415, -275);

        toText = makeTextObject(256, 64);
        text = LocalizeHolder.INSTANCE.getText("model_change_10");
        toText.setText(text, 32, 5, Color.BLACK, -1);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 135, -335);

        toText = makeTextObject(256, 64);
        text = LocalizeHolder.INSTANCE.getText("model_change_11", this.token);
        toText.setText(text, 32, 5, Color.BLACK, -1);
        textLayer.addActor(toText);
        PositionUtil.setAnchor(toText, 10, 415, -335);
    }
}
