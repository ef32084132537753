/*
 * Shows a confirmation dialog on top of MessageDialog, using localized title and message texts;
 * subclasses decide what happens on confirmation. init restyles the inherited label with a
 * localized yes text and adds a shrunken close button that closes this dialog. showContent
 * replaces the message area with a black text object that fades in.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class LimitedTimePackageConfirmDialog extends MessageDialog {

    public LimitedTimePackageConfirmDialog(RootStage rootStage) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("ls_text1", ""),
                LocalizeHolder.INSTANCE.getText("ls_text2", ""), true);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        String text = LocalizeHolder.INSTANCE.getText("button_yes", "");
        label.setFont(1);
        label.setText(text, 30, 1, Color.BLACK, -1);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                LimitedTimePackageConfirmDialog.this.closeScene();
            }
        };
        autoDisposables.add(btn);
        // The close button keeps 79% of whatever scale it was created with.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
    }

    @Override
    protected void showContent(String text) {
        // The text object is 512 by 128 and is added to autoDisposables together with the close
        // button created in init.
        content = new TextObject(rootStage, 512, 128);
        autoDisposables.add(content);
        window.addActor(content);
        content.setFont(1);
        content.setColor(Color.BLACK);
        content.setText(text, 24.0f, 0, 490);
        // Alpha starts at zero so the fadeIn action below takes the text from invisible to fully
        // opaque over 0.3 seconds.
        content.getColor().a = 0f;
        PositionUtil.setAnchor(content, 1, 0, 45);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }
}
