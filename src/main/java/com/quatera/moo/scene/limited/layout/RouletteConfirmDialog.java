/*
 * A confirmation dialog built on MessageDialog. OK runs the callback that the creating button
 * passed in, and an added close button closes the dialog. The content text is laid out here, and
 * the OK label is relabelled with the localized yes text. During the limited tutorial the close
 * button is hidden and back presses are ignored.
 */
package com.quatera.moo.scene.limited.layout;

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
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.LimitedScene;

public class RouletteConfirmDialog extends MessageDialog {
    private final LimitedLotScene.RouletteCallback callback;

    public RouletteConfirmDialog(RootStage rootStage, String title, String content, final LimitedLotScene.RouletteCallback callback) {
        super(rootStage, title, content, true);
        this.callback = callback;
    }

    @Override
    public void init(Group contentLayer) {
        super.init(contentLayer);

        {
            String onok = LocalizeHolder.INSTANCE.getText("button_yes", "");
            label.setFont(1);
            label.setText(onok, 30, 1, Color.BLACK, -1);
        }

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                RouletteConfirmDialog.this.closeScene();
            }
        };
        // Shrinks the button to 79% of whatever scale it starts with.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 5, 5);

        if (LimitedScene.isLimitedTutorial(rootStage)) {
            btn.setVisible(false);
        }
    }

    @Override
    protected void showContent(String text) {
        // Replaces the base content layout: the text wraps at 490 inside a 512x256 area, starts
        // transparent, and fades in over 0.3 s above the centre.
        content = new TextObject(rootStage, 512, 256);
        content.setFont(1);
        content.setText(text, 24, 0, Color.BLACK, 490);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.center, 0, 40);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        // Forwards OK to the callback supplied by the creating button.
        callback.onClick();
    }

    @Override
    public void onBack() {
        // Back is ignored during the limited tutorial, matching the hidden close button.
        if (LimitedScene.isLimitedTutorial(rootStage)) return;
        super.onBack();
    }
}
