/*
 * Builds a confirmation message dialog for a coordinate pack: the two localized strings go to
 * MessageDialog, init puts the localized yes text on the inherited label and adds a corner close
 * button, and showContent draws the message and a red note that both fade in.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.limited.LimitedScene;

public abstract class CoordinatePackConfirmDialog extends MessageDialog {
    public CoordinatePackConfirmDialog(final RootStage rootStage) {
        super(rootStage,
                LocalizeHolder.INSTANCE.getText("home_pack2", ""),
                LocalizeHolder.INSTANCE.getText("home_pack3", ""),
                true
        );
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        final String text = LocalizeHolder.INSTANCE.getText("button_yes", "");
        // The label inherited from MessageDialog gets the localized yes text, centered in black at
        // size 30, in the same font 1 used by the texts in showContent.
        label.setFont(1);
        label.setText(text, 30, Align.center, Color.BLACK, -1);

        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Shrinks the button to 79% of its own scale, the same factor the result dialog uses for
        // its close button.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        // Pinned to the window's top-right corner with offsets of 5 and 5.
        PositionUtil.setAnchor(btn, Align.right | Align.top, 5, 5);

        // the close button is hidden during the limited tutorial
        if (LimitedScene.isLimitedTutorial(rootStage)) {
            btn.setVisible(false);
        }
    }

    @Override
    protected void showContent(String content) {
        // Replaces the superclass's message display: the content field gets a 512x128 text object
        // registered in autoDisposables for automatic disposal.
        this.content = new TextObject(rootStage, 512, 128);
        autoDisposables.add(this.content);
        window.addActor(this.content);
        this.content.setFont(1);
        this.content.setColor(Color.BLACK);
        this.content.setText(content, 24, 0, 490);
        // Alpha is zeroed after the black color is set, so the fadeIn below starts from invisible
        // and reaches full opacity over 0.3 seconds.
        this.content.getColor().a = 0;
        PositionUtil.setAnchor(this.content, Align.center, 0, 45);
        this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        TextObject to2 = new TextObject(rootStage, 512, 64);
        autoDisposables.add(to2);
        window.addActor(to2);
        to2.setFont(1);
        // The red color already has zero alpha, so this note fades in from invisible too; it is
        // centered 70 units below the main text (offsets 45 and -25).
        to2.setColor(new Color(0.7529412f, 0.15294118f, 0.14117648f, 0.0f));
        to2.setText(LocalizeHolder.INSTANCE.getText("home_pack6"), 19, 0, -1);
        PositionUtil.setAnchor(to2, Align.center, 0, -25);
        to2.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

}
