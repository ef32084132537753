/*
 * Shows a dialog for one received login bonus item, with a localized message at the top, a
 * non-interactive item tile showing only its image and count in the middle, and an OK button at
 * the bottom. init builds these three parts in that order. Each part is added to the inherited
 * window and tracked for release. OK and back both close the dialog with closeSe cleared. dispose
 * then releases the tracked actors and closes the owning LoginBonusScene, whose own dispose moves
 * the bonus flow on.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.loginbonus.component.LoginBonusItemComponent;

/**
 * ログインボーナス受け取りダイアログ
 */
public class LoginBonusReceiveDialog extends CommonWindow {

    private final LoginBonusItemComponent loginBonusItemComponent;
    private LoginBonusScene loginBonusScene;
    /**
     * Collects the actors built during init so dispose can release them after super.dispose runs.
     */
    private Array<Disposable> disposables = new Array<>();

    public LoginBonusReceiveDialog(LoginBonusScene loginBonusScene, RootStage rootStage, LoginBonusItem item) {
        super(rootStage, true);
        this.loginBonusScene = loginBonusScene;
        // The tile is built in the constructor, before init runs, so the final field is already
        // set when initLoginBonusItem places it.
        this.loginBonusItemComponent = new SimpleLoginBonusItemComponent(loginBonusScene, rootStage, item);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        initMessage();
        initLoginBonusItem();
        initOkButton();
    }

    private void initMessage() {
        final TextObject label = new TextObject(rootStage, 512, 256);
        label.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText("loginbonus_text1", "");
        label.setText(text, 32f, Align.center, Color.BLACK, -1);
        window.addActor(label);
        // Anchors the message to the window's top edge, 60 units down.
        PositionUtil.setAnchor(label, Align.top, 0f, -60f);
        disposables.add(label);
    }

    private void initLoginBonusItem() {
        // The tile ignores touches, so the OK button is the only control in the dialog that reacts
        // to input.
        loginBonusItemComponent.setTouchable(Touchable.disabled);
        window.addActor(loginBonusItemComponent);
        PositionUtil.setCenter(loginBonusItemComponent, 0, 0);
        disposables.add(loginBonusItemComponent);
    }

    private void initOkButton() {
        CommonButton okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // The qualified this reaches the dialog's private click from inside the anonymous
                // button subclass.
                LoginBonusReceiveDialog.this.click();
            }
        };
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0f, 60f);
        disposables.add(okButton);

        // The common atlas must already be loaded in the asset manager, because get is used here
        // without any loading step first.
        final AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base4");
        AtlasImage image = new AtlasImage(region);
        okButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0f, 0f);

        final TextObject label = new TextObject(rootStage, 256, 32);
        label.setFont(2);
        String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
        label.setText(text, 35f, Align.center, Color.BLACK, -1);
        okButton.imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0f, 0f);
        disposables.add(label);
    }

    private void click() {
        // closeSe is cleared before closing, and OK and back both go through here, so every close
        // runs with closeSe set to null.
        closeSe = null;
        closeScene();
    }

    @Override
    public void dispose() {
        super.dispose();
        for(Disposable disposable: this.disposables) {
            disposable.dispose();
        }
        // Closing the scene behind the dialog is what continues the flow. LoginBonusScene.dispose
        // then calls LoginBonusesScene.onReceivedLoginBonusItem.
        this.loginBonusScene.closeScene();
    }

    @Override
    protected void onBack() {
        // Back behaves exactly like pressing OK.
        click();
    }

    // アイテム画像と個数のみを描画するLoginBonusItemComponent
    private static class SimpleLoginBonusItemComponent extends LoginBonusItemComponent {

        public SimpleLoginBonusItemComponent(LoginBonusScene loginBonusScene, RootStage rootStage, LoginBonusItem item) {
            super(loginBonusScene, rootStage, item);
        }

        @Override
        public void init() {
            // Replaces the parent's init so the tile only gets a 140 by 130 size, the same as the
            // grid step LoginBonusScene uses, plus an item image and count label. Both go into the
            // group returned by initUnreceivableItemBase.
            setSize(140f, 130f);
            Group group = initUnreceivableItemBase();
            this.initItemImage(group);
            this.initCountLabel(group);
        }
    }
}
