/*
 * Asks the player to confirm quitting with a message dialog that has a localized title and text. A
 * smaller close button in the top-right corner only closes the dialog, while the OK action exits
 * the whole application.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.Gdx;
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

class QuitDialog extends MessageDialog {

    QuitDialog(RootStage rootStage) {
        // Title and content come from static helpers because instance methods cannot be called
        // before the superclass constructor runs.
        super(rootStage, getTitle(), getContent(), true);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                QuitDialog.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;

        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 5, 5);
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("system_7");
    }

    private static String getContent() {
        return LocalizeHolder.INSTANCE.getText("system_8");
    }

    @Override
    protected void showContent(String content_str) {
        this.content = new TextObject(rootStage, 512, 128);
        content.setFont(1);

        // Text wraps at 630 wide, or at 480 in the mini window, where it also sits 15 higher
        // (anchor -135 instead of -150).
        int width = 630;
        float offsetY = 0.0f;
        if (isMiniWindow) {
            width = 480;
            offsetY = 15.0f;
        }

        this.content.setText(content_str, 27, 1, Color.BLACK, width);
        autoDisposables.add(content);
        // The text starts fully transparent and fades in over 0.3 seconds.
        content.getColor().a = 0.0f;
        this.window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 0, -150.0f + offsetY);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        Gdx.app.exit();
    }
}
