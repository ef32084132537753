/*
 * Asks the user to confirm clearing the stored Twitter session and reports a successful clear to
 * the caller. During init the dialog adds a shrunk close button and a clear button to its window;
 * the clear button calls PostSNSManager.clearTwitterSession, and its callback notifies the
 * listener on success before closing, while on failure it only closes. The message body comes from
 * the localized key "cap_text10" and is drawn by this class's own showContent instead of the base
 * rendering.
 */
package com.quatera.moo.scene.postsns;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.PostSNSManager;

public class TwitterSessionClearConfirmationDialog extends CommonMessageDialog {

    private final TwitterSessionClearListener listener;

    public TwitterSessionClearConfirmationDialog(RootStage rootStage, TwitterSessionClearListener listener) {
        // The title is empty and the mini-window layout is requested; the message is looked up in
        // the localized text table once, when the dialog is built.
        this(rootStage, "", LocalizeHolder.INSTANCE.getText("cap_text10"), true, listener);
    }

    private TwitterSessionClearConfirmationDialog(RootStage rootStage, String title, String content, boolean isMiniWindow,
                                                  TwitterSessionClearListener listener) {
        super(rootStage, title, content, isMiniWindow);
        this.listener = listener;
    }

    @Override
    protected void showContent(String text) {
        // Builds a 512x256 text object wrapped at width 470, which leaves margin inside the box,
        // and registers it in autoDisposables so it is released together with the dialog.
        content = new TextObject(rootStage, 512, 256);
        content.setFont(1);
        content.setText(text, 27, 0, Color.BLACK, 470);

        autoDisposables.add(content);
        // Alpha starts at 0 before the actor is added, so the text does not show fully opaque for
        // a frame before the 0.3 second fade-in starts.
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, 1, 0, 50);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    protected void init(Group contentLayer) {
        // Base initialization runs first, and the two buttons are then added to window on top of
        // what the base class placed there.
        super.init(contentLayer);
        setCloseButton();
        setClearButton();
    }

    private void setCloseButton() {
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                TwitterSessionClearConfirmationDialog.this.closeScene();
            }
        };
        // Shrinks the close button to 79% of whatever scale it was created with.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, 5, 5);
    }

    private void setClearButton() {
        CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                clearTwitterSession();
            }

            private void clearTwitterSession() {
                // The result arrives through the callback, so the dialog stays open until the
                // manager answers, and it closes in both outcomes.
                PostSNSManager.clearTwitterSession(rootStage, new PostSNSManager.Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Logger.debug("Twitter session was cleared");
                        // The listener runs before closeScene, so it is called while the dialog is
                        // still open and only when the manager reports success.
                        listener.onClear();
                        TwitterSessionClearConfirmationDialog.this.closeScene();
                    }

                    @Override
                    public void onFailure() {
                        Logger.debug("Failed to clear twitter session");
                        TwitterSessionClearConfirmationDialog.this.closeScene();
                    }
                });
            }
        };
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 1, 0, -130);

        // The common atlas has to be loaded already, because AssetManager.get only returns assets
        // that are loaded and does not load them.
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage image = new AtlasImage(common.findRegion("common_icon_base6"));
        // Squashes the button base image to 80% of its height and keeps its full width.
        image.setScale(1f, 0.8f);
        btn.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, 0);

        final TextObject label = new TextObject(rootStage, 512, 64);
        String text = LocalizeHolder.INSTANCE.getText("cap_text11");
        label.setFont(1);
        label.setText(text, 34, 0, Color.BLACK, -1);

        btn.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
        autoDisposables.add(label);
    }

    /**
     * Callback through which the caller learns that the session was cleared; it is never called
     * when the clear fails.
     */
    public interface TwitterSessionClearListener {
        void onClear();
    }
}
