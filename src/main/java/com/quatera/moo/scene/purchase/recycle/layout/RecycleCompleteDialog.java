/*
 * Shows the result dialog after recycling. It has a localized title built from the ticket count,
 * an empty content text, a ticket icon with the count under it, and an OK button that closes the
 * scene. The title is created by the showTitle override: it starts invisible and then fades in.
 * init builds the other actors on the base dialog's window after calling the base init.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class RecycleCompleteDialog extends CommonMessageDialog {
    private final int numberOfTickets;
    private TextObject label;
    private CommonButton okButton;

    public RecycleCompleteDialog(RootStage rootStage, int numberOfTickets) {
        // The title text comes from a static helper because it is passed to super before any field
        // can be set; the content text is always empty.
        super(rootStage, createTitleText(numberOfTickets), "", false);
        this.numberOfTickets = numberOfTickets;
    }

    private static String createTitleText(int numberOfTickets) {
        return LocalizeHolder.INSTANCE.getText("recycle_text5", numberOfTickets);
    }

    @Override
    public void init(Group contentLayer) {
        super.init(contentLayer);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage ticketImage = new AtlasImage(commonAtlas.findRegion("common_icon_ticket")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Two shadow passes at different offsets, then the icon itself over them.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, -0.1f, 0.1f);
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        this.window.addActor(ticketImage);
        PositionUtil.setCenter(ticketImage, 0, 30);

        TextObject numberOfTicketsText = new TextObject(rootStage, 128, 64);
        // Registered with autoDisposables, like the other text objects and the button here.
        autoDisposables.add(numberOfTicketsText);
        numberOfTicketsText.setFont(2);
        numberOfTicketsText.setText(String.valueOf(numberOfTickets), 27, 0, Color.BLACK, -1);
        this.window.addActor(numberOfTicketsText);
        PositionUtil.setCenter(numberOfTicketsText, 0, -55);

        okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // closeSe is set to null right before closeScene, so closing through OK runs with
                // no closeSe set.
                RecycleCompleteDialog.this.closeSe = null;
                RecycleCompleteDialog.this.closeScene();
            }
        };
        this.autoDisposables.add(okButton);
        this.window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, 4, 0, 40);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.8f);
        // The base image and the label go into the button's imageGroup; the label is added last,
        // so it is drawn over the image.
        okButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 3);

        label = new TextObject(rootStage, 256, 64);
        autoDisposables.add(label);
        label.setFont(2);
        label.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"), 42, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    protected void showTitle(String text) {
        title = new TextObject(rootStage, 1024, 64);
        title.setFont(1);
        title.setText(text, 27, 0, Color.BLACK, 650);
        autoDisposables.add(title);
        // Alpha starts at 0 so the fade-in below runs from invisible over 0.3 seconds.
        title.getColor().a = 0;
        window.addActor(title);
        // In a mini window the title anchor shifts by 15.
        final float offset = isMiniWindow ? 15 : 0;
        PositionUtil.setAnchor(title, 2, 0, -70 + offset);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }
}
