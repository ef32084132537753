/*
 * Builds a modal confirmation window with a message and two buttons, and leaves what each button
 * does to a subclass. The constructors only store the message, labels and font numbers. init reads
 * them later to lay out a fading-in message, a yes button and a no button built the same way at
 * mirrored offsets, and a small close button. Each main button closes the dialog first and then
 * calls its abstract handler. The close button only closes it, so neither handler runs.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class YesNoDialog extends CommonWindow {
    /**
     * These are kept until init, because the widgets that show them are only built there.
     */
    private final String message;
    private final String yesButtonText, noButtonText;
    private final int yesFont, noFont;

    protected TextObject title;
    private CommonSmallButton noButton;
    private CommonSmallButton yesButton;

    /**
     * Uses the localized "button_ok" and "button_cancel" texts with yes font 2 and no font 1,
     * while the four-argument form gives both buttons font 1.
     */
    public YesNoDialog(RootStage rootStage, String message) {
        this(rootStage, message,
                LocalizeHolder.INSTANCE.getText("button_ok"),
                LocalizeHolder.INSTANCE.getText("button_cancel"),
                2,
                1);
    }

    public YesNoDialog(RootStage rootStage, String message, String yesButtonText, String noButtonText) {
        this(rootStage, message, yesButtonText, noButtonText, 1, 1);
    }

    public YesNoDialog(RootStage rootStage, String message, String yesButtonText, String noButtonText, int yesFont, int noFont) {
        super(rootStage, true);
        this.message = message;
        this.yesButtonText = yesButtonText;
        this.noButtonText = noButtonText;
        this.yesFont = yesFont;
        this.noFont = noFont;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        // AssetManager.get throws if the common atlas has not finished loading, so it must be
        // loaded before the dialog is initialised.
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        // メッセージ部分
        title = new TextObject(rootStage, 1024, 128);
        autoDisposables.add(title);
        title.setFont(1);
        // Wraps the message at 80% of the window width, for example 480 pixels in a 600-pixel-wide
        // window.
        title.setText(message, 27f, 0, Color.BLACK, (int) (window.getWidth() * .8f));
        window.addActor(title);
        PositionUtil.setAnchor(title, 2, 0f, -60f);
        title.addAction(Actions.fadeIn(.3f, Interpolation.fade));

        yesButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // The dialog is closed before the handler runs, so the handler is called with the
                // dialog already closing.
                YesNoDialog.this.closeScene();
                onClickYesButton();
            }
        };
        autoDisposables.add(yesButton);
        window.addActor(yesButton);
        yesButton.setScale(0.75f);
        // The yes and no buttons share the anchor and the vertical offset of 70. Only the sign of
        // the horizontal offset differs, which puts them 115 units either side.
        PositionUtil.setAnchor(yesButton, 4, -115f, 70f);

        final AtlasImage yesIcon = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        yesIcon.setScale(0.75f);
        // The icon is added to imageGroup before the label, so the label draws on top of it.
        yesButton.imageGroup.addActor(yesIcon);
        PositionUtil.setCenter(yesIcon, 0, 2f);

        final TextObject yesText = new TextObject(rootStage, 256, 64);
        yesText.setFont(yesFont);
        yesText.setColor(Color.BLACK);
        yesText.setText(yesButtonText, 24f, 0, -1);
        yesButton.imageGroup.addActor(yesText);
        autoDisposables.add(yesText);
        PositionUtil.setCenter(yesText, 0, 0);


        noButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                YesNoDialog.this.closeScene();
                onClickNoButton();
            }
        };
        autoDisposables.add(noButton);
        window.addActor(noButton);
        noButton.setScale(0.75f);
        PositionUtil.setAnchor(noButton, 4, 115f, 70f);

        final AtlasImage noIcon = new AtlasImage(commonAtlas.findRegion("common_icon_base9"));
        noIcon.setScale(0.75f);
        noButton.imageGroup.addActor(noIcon);
        PositionUtil.setCenter(noIcon, 0, 2f);

        final TextObject noText = new TextObject(rootStage, 256, 64);
        noText.setFont(noFont);
        noText.setColor(Color.BLACK);
        noText.setText(noButtonText, 24f, 0, -1);
        noButton.imageGroup.addActor(noText);
        autoDisposables.add(noText);
        PositionUtil.setCenter(noText, 0, 0);

        // Dismisses the dialog without calling onClickYesButton or onClickNoButton.
        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                YesNoDialog.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * .79f);
        btn.se = null;
        window.addActor(btn);
        autoDisposables.add(btn);
        PositionUtil.setAnchor(btn, 18, 5f, 5f);
    }

    protected abstract void onClickYesButton();

    protected abstract void onClickNoButton();

}
