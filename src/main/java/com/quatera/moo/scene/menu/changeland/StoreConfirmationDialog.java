/*
 * Builds a modal purchase-confirmation window with a message, an apply button, a cancel button and
 * a small close button in the top-right corner. The message wording depends on the current land
 * type. The apply and cancel buttons first close the window and then call the abstract hook a
 * subclass supplies, so each subclass decides what confirming or cancelling does. The corner close
 * button only closes the window and calls neither hook. The title, both buttons and their labels
 * are registered in the inherited autoDisposables list.
 */
package com.quatera.moo.scene.menu.changeland;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;

/**
 * 購入確認ダイアログ
 */
public abstract class StoreConfirmationDialog extends CommonWindow {

    /**
     * Protected so subclasses can reach the message text object after init has built it.
     */
    protected TextObject title;
    private CommonSmallButton applyButton;
    private CommonSmallButton cancelButton;

    public StoreConfirmationDialog(RootStage rootStage) {
        super(rootStage, true);
    }

    /**
     * Runs right after closeScene when the apply button is clicked, so the window is already
     * closing when the subclass reacts.
     */
    abstract protected void onClickApplyButton();

    /**
     * Runs right after closeScene when the cancel button is clicked; the corner close button never
     * reaches this hook.
     */
    abstract protected void onClickCancelButton();

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        this.title = new TextObject(rootStage, 1024, 128);
        this.autoDisposables.add(title);
        title.setFont(1);

        // The last argument is 80% of the window width, truncated to int; for example, a 600-pixel
        // window gives 480.
        title.setText(
                getMessage(),
                24,
                0,
                Color.BLACK,
                (int) (window.getWidth() * 0.8f)
        );
        window.addActor(title);
        // The message hangs from the window's top edge, 60 pixels down.
        PositionUtil.setAnchor(title, Align.top, 0, -60f);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        // 決定ボタン
        this.applyButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // closeScene is called before the hook, so anything the hook opens is shown after
                // this window has been asked to close.
                closeScene();
                onClickApplyButton();
            }
        };
        this.autoDisposables.add(applyButton);
        window.addActor(applyButton);
        applyButton.setScale(0.75f);
        // The apply and cancel buttons sit mirrored at -115 and +115 horizontally, 70 pixels above
        // the window's bottom.
        PositionUtil.setAnchor(applyButton, Align.bottom, -115f, 70f);

        final AtlasImage yesBg = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        yesBg.setScale(0.75f);
        applyButton.imageGroup.addActor(yesBg);
        PositionUtil.setCenter(yesBg, 0, 2);

        // 決定テキスト
        final TextObject useRubyText = new TextObject(rootStage, 256, 64);
        useRubyText.setFont(1);
        useRubyText.setColor(Color.BLACK);
        // The label text comes from localization key bg_change4.
        useRubyText.setText(LocalizeHolder.INSTANCE.getText("bg_change4"), 24, 0, -1);
        applyButton.imageGroup.addActor(useRubyText);
        this.autoDisposables.add(useRubyText);
        PositionUtil.setCenter(useRubyText, 0, 0);

        // キャンセルボタン
        this.cancelButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
                onClickCancelButton();
            }
        };
        this.autoDisposables.add(cancelButton);
        window.addActor(cancelButton);
        cancelButton.setScale(0.75f);
        PositionUtil.setAnchor(cancelButton, Align.bottom, 115f, 70f);

        // キャンセルボタンイメージ
        final AtlasImage noBg = new AtlasImage(commonAtlas.findRegion("common_icon_base9"));
        noBg.setScale(0.75f);
        cancelButton.imageGroup.addActor(noBg);
        PositionUtil.setCenter(noBg, 0, 2);

        // キャンセル閉じるテキスト
        final TextObject closeText = new TextObject(rootStage, 256, 64);
        closeText.setFont(1);
        closeText.setColor(Color.BLACK);
        // The label text comes from localization key bg_change5.
        closeText.setText(LocalizeHolder.INSTANCE.getText("bg_change5"), 24, 0, -1);
        cancelButton.imageGroup.addActor(closeText);
        this.autoDisposables.add(closeText);
        PositionUtil.setCenter(closeText, 0, 0);


        // コンテンツ右上に×ボタン
        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Multiplies the button's existing scale instead of setting a fixed value, so whatever
        // scale CloseButton starts with shrinks to 79% of it.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 5, 5);
    }

    /**
     * Picks the message by land type: SNOW gets bg_change3, and every other result, including
     * null, gets bg_change7.
     */
    private String getMessage() {
        final ChangeLandManager.LandType landType = ChangeLandManager.getCurrentLandType(rootStage.gameData);
        if (landType == ChangeLandManager.LandType.SNOW) {
            return LocalizeHolder.INSTANCE.getText("bg_change3");
        }
        return LocalizeHolder.INSTANCE.getText("bg_change7");
    }
}
