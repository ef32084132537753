/*
 * Shows a small button for refreshing the ticket-trade lineup, either by spending ruby or by
 * watching a limited reward video. init draws a badge that matches video availability and checks
 * it again every two seconds; each badge layer is built the first time it is needed and afterwards
 * only shown or hidden. A click opens one of two dialogs, chosen by today's remaining video count,
 * and both paths end in updateLineup, which applies the change through TicketTradeManager,
 * refreshes the parent scene's trade items and redraws the badge. Text objects made for the layers
 * are collected and disposed together with the button.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;

public class TicketTradeLineupButton extends CommonSmallButton {
    private Group updateByRubyOrVideoLayer;
    private Group updateByOnlyRubyLayer;
    /**
     * Holds only the text objects from both badge layers, so they are released in dispose; the
     * atlas images are not added here.
     */
    private Array<Disposable> disposables = new Array<>();
    /**
     * Hosts every dialog, is switched to the ruby tab when the player lacks ruby, and is asked to
     * refresh its trade items after an update.
     */
    PurchaseScene parent;

    public TicketTradeLineupButton(PurchaseScene parent, RootStage rootStage) {
        super(rootStage);
        this.parent = parent;
    }

    @Override
    public void init() {
        super.init();
        refreshAppearance();
        // Runs again every 2 seconds for as long as the actor keeps this action, so a change in
        // video availability appears without a click.
        addAction(Actions.forever(Actions.delay(2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshAppearance();
            }
        }))));
    }

    /**
     * Shows exactly one of the two layers: ruby-or-video while the reward video is available,
     * ruby-only otherwise. The other layer may never have been built, which is why it is
     * null-checked before it is hidden.
     */
    public void refreshAppearance() {
        if (CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.isAvailable(rootStage)) {
            if (updateByRubyOrVideoLayer == null) {
                initUpdateByRubyOrVideoLayer();
            }
            updateByRubyOrVideoLayer.setVisible(true);
            if (updateByOnlyRubyLayer != null) {
                updateByOnlyRubyLayer.setVisible(false);
            }
        } else {
            if (updateByOnlyRubyLayer == null) {
                initUpdateByOnlyRubyLayer();
            }
            updateByOnlyRubyLayer.setVisible(true);
            if (updateByRubyOrVideoLayer != null) {
                updateByRubyOrVideoLayer.setVisible(false);
            }
        }
    }

    private void initUpdateByRubyOrVideoLayer() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        updateByRubyOrVideoLayer = new Group();
        // The layer takes imageGroup's size and is centred on it, so the child offsets below are
        // measured from the centre of the button image.
        updateByRubyOrVideoLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        imageGroup.addActor(updateByRubyOrVideoLayer);
        PositionUtil.setCenter(updateByRubyOrVideoLayer, 0, 0);

        AtlasImage balloonBackGround = new AtlasImage(commonAtlas.findRegion("common_icon_base9"));
        balloonBackGround.setScale(0.75f);
        updateByRubyOrVideoLayer.addActor(balloonBackGround);
        PositionUtil.setCenter(balloonBackGround, 0, 2);

        TextObject updateText = new TextObject(rootStage, 256, 64);
        updateText.setFont(1);
        updateText.setColor(Color.BLACK);
        updateText.setText(LocalizeHolder.INSTANCE.getText("trade_text11"), 24f, 0, -1);
        updateByRubyOrVideoLayer.addActor(updateText);
        // The layer lives as long as the button, so its text is released in dispose rather than
        // with the layer.
        disposables.add(updateText);
        PositionUtil.setCenter(updateText, 0, 20);

        AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so that the icon paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                super.draw(batch, parentAlpha);
            }
        };
        AtlasImage videoIcon = new AtlasImage(commonAtlas.findRegion("top_button_movie")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                super.draw(batch, parentAlpha);
            }
        };
        rubyIcon.setScale(0.375f);
        videoIcon.setScale(0.375f);
        updateByRubyOrVideoLayer.addActor(rubyIcon);
        updateByRubyOrVideoLayer.addActor(videoIcon);
        // The two icons sit symmetrically, 26 units left and right of centre and below the text at
        // +20.
        PositionUtil.setCenter(rubyIcon, -26, -11);
        PositionUtil.setCenter(videoIcon, 26, -11);
    }

    private void initUpdateByOnlyRubyLayer() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        updateByOnlyRubyLayer = new Group();
        updateByOnlyRubyLayer.setSize(imageGroup.getWidth(), imageGroup.getHeight());
        imageGroup.addActor(updateByOnlyRubyLayer);
        PositionUtil.setCenter(updateByOnlyRubyLayer, 0, 0);

        AtlasImage balloonBackGround = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        balloonBackGround.setScale(0.75f);
        updateByOnlyRubyLayer.addActor(balloonBackGround);
        PositionUtil.setCenter(balloonBackGround, 0, 2);

        TextObject updateText = new TextObject(rootStage, 256, 64);
        updateText.setFont(1);
        updateText.setColor(Color.BLACK);
        updateText.setText(LocalizeHolder.INSTANCE.getText("trade_text11"), 24f, 0, -1);
        updateByOnlyRubyLayer.addActor(updateText);
        disposables.add(updateText);
        PositionUtil.setCenter(updateText, 0, 20);

        AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1f);
                super.draw(batch, parentAlpha);
            }
        };
        rubyIcon.setScale(0.375f);
        updateByOnlyRubyLayer.addActor(rubyIcon);
        // Unlike the other layer, the ruby icon sits at -15 to leave room for the cost number at
        // +40.
        PositionUtil.setCenter(rubyIcon, -15, -11);

        BitmapTextObject rubyTextObject = new BitmapTextObject(rootStage, 64, 64);
        rubyTextObject.setFont(2);
        // The cost text is fixed when this layer is first built, because refreshAppearance only
        // toggles visibility after that.
        String ruby = String.valueOf(SettingHolder.INSTANCE.getSetting().change_trade_ruby);
        rubyTextObject.setText(ruby, 32, 4, Color.BLACK, -1);
        updateByOnlyRubyLayer.addActor(rubyTextObject);
        disposables.add(rubyTextObject);
        PositionUtil.setCenter(rubyTextObject, 40, -10.5f);
    }

    @Override
    public void onClick() {
        final CommonWindow dialog = createConfirmationDialog();
        dialog.showScene(parent);
    }

    /**
     * With at least one video play left today the player chooses between ruby and video; at 0 only
     * the ruby confirmation appears. For example, 1 remaining play gives SelectRubyOrVideoDialog
     * and 0 gives ConsumptionRubyConfirmationDialog.
     */
    private CommonWindow createConfirmationDialog() {
        return CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.getRemainingTodaysPlayableCounts(rootStage) > 0 ?
                createSelectRubyOrVideoDialog() : createConsumptionRubyConfirmationDialog();
    }

    private CommonWindow createSelectRubyOrVideoDialog() {
        return new SelectRubyOrVideoDialog(rootStage, CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE, SettingHolder.INSTANCE.getSetting().change_trade_ruby, LocalizeHolder.INSTANCE.getText("trade_text15")) {
            @Override
            protected void init(Group contentLayer) {
                super.init(contentLayer);
                TextObject message = new TextObject(rootStage, 1024, 128);
                autoDisposables.add(message);
                message.setFont(1);
                // The message wraps at 65% of the window width and fades in with the dialog.
                message.setText(LocalizeHolder.INSTANCE.getText("trade_text14"), 22f, 0, Color.BLACK, (int) (window.getWidth() * 0.65f));
                window.addActor(message);
                PositionUtil.setAnchor(message, 2, 0, -80);
                message.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
            }

            @Override
            protected void onClickUseRubyButton() {
                updateLineupByUsingRuby();
            }

            @Override
            protected void onClickWatchVideoButton() {
                updateLineupByWatchingVideo();
            }
        };
    }

    private CommonWindow createConsumptionRubyConfirmationDialog() {
        return new ConsumptionRubyConfirmationDialog(rootStage) {
            @Override
            protected void onClickOK() {
                updateLineupByUsingRuby();
            }
        };
    }

    /**
     * Example: with cost 50 and ruby 30, shortAmount is 20, so the ruby purchase tab opens and
     * nothing is spent. With ruby 50, shortAmount is 0, the ruby is deducted through mainStatus,
     * and the lineup updates. Because it is 0 and not above it, exactly enough ruby is accepted.
     */
    void updateLineupByUsingRuby() {
        final int cost = SettingHolder.INSTANCE.getSetting().change_trade_ruby;
        final int shortAmount = cost - rootStage.gameData.coreData.ruby;
        if (shortAmount > 0) {
            parent.showTab(PurchaseTabModel.TabType.RUBY);
        } else {
            parent.farmScene.mainStatus.addRuby(-cost);
            // Passes the negative cost to TicketTradeManager; the video path passes 0 instead.
            updateLineup(-cost);
            showUpdatedDialog();
        }
    }

    void updateLineupByWatchingVideo() {
        // A local copy that the anonymous callback's methods use.
        final RootStage rootStage = this.rootStage;
        CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.playVideo(this.rootStage, this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
            @Override
            public void onClientSideSuccess() {
                // Counts the play first, then updates the lineup for free, then sends the save
                // data once both changes are in place.
                CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.increasePlayCount(rootStage);
                updateLineup(0);
                rootStage.saveDataManager.sendSaveData(rootStage);
            }

            @Override
            public void didFailToLoadRewardedVideo() {
                // A failed load redraws the badge, since video availability may now differ.
                refreshAppearance();
            }

            @Override
            public void didDismissRewardedVideoSuccessfully() {
                // If the connection manager is holding an error dialog, the scene closes and no
                // success message is shown over it.
                if (rootStage.connectionManager.errorDialog != null) {
                    parent.closeScene();
                } else {
                    showUpdatedDialog();
                }
            }
        });
    }

    /**
     * The final step shared by both paths, with cost 0 for video and negative for ruby. The data
     * changes first, so the tab items and the badge that are refreshed afterwards read the new
     * lineup.
     */
    void updateLineup(int cost) {
        TicketTradeManager.updateLineup(cost, rootStage.gameData);
        parent.refreshTicketTradeTabItems();
        refreshAppearance();
    }

    void showUpdatedDialog() {
        (new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("trade_text12"), "", true) {
            @Override
            protected void showTitle(String text) {
                super.showTitle(text);

                // Moves the title 20 units down after the base class has placed it.
                title.moveBy(0, -20);
            }

            @Override
            public void onOk() {

            }
        }).showScene(parent);
    }

    /**
     * Runs the parent's cleanup and then disposes each registered text object; groups and images
     * are not in the list.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * The confirmation shown when no video play is left. onOk forwards to the abstract onClickOK,
     * which the button fills in with the ruby path. It also adds a close button and restyles the
     * label, title and content.
     */
    private static abstract class ConsumptionRubyConfirmationDialog extends MessageDialog {
        public ConsumptionRubyConfirmationDialog(RootStage rootStage) {
            super(rootStage, LocalizeHolder.INSTANCE.getText("trade_text10"),
                    LocalizeHolder.INSTANCE.getText("trade_text14"), true);
        }

        @Override
        protected void init(Group contentLayer) {
            super.init(contentLayer);

            label.setFont(1);
            // Replaces the label text with trade_text11 at size 32, after the base init has set it
            // up.
            label.setText(LocalizeHolder.INSTANCE.getText("trade_text11"), 32f, 0, Color.BLACK, -1);

            CloseButton btn = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    ConsumptionRubyConfirmationDialog.this.closeScene();
                }
            };
            autoDisposables.add(btn);
            // Shrinks the close button to 79% of its current scale before anchoring it to the
            // window.
            btn.setScale(btn.getScaleX() * 0.79f);
            btn.se = null;
            window.addActor(btn);
            PositionUtil.setAnchor(btn, 18, 5, 5);
        }

        @Override
        protected void showTitle(String text) {
            title = new TextObject(rootStage, 512, 128);
            title.setFont(1);
            title.setText(text, 32f, 0, Color.BLACK, 460);
            autoDisposables.add(title);
            // Alpha starts at 0 so that the fadeIn below animates from invisible.
            title.getColor().a = 0;
            window.addActor(title);
            // Mini windows use offset -35 instead of -50.
            final float f = this.isMiniWindow ? 15 : 0;
            PositionUtil.setAnchor(title, 2, 0, -50 + f);

            title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        protected void showContent(String text) {
            // Wraps at 480 units and starts at alpha 0 so the fadeIn below is visible.
            content = new TextObject(rootStage, 1024, 256);
            content.setFont(1);
            final int width = 480;
            final float offsetY = 15;
            content.setText(text, 27f, 0, Color.BLACK, width);
            autoDisposables.add(content);
            content.getColor().a = 0;
            window.addActor(content);
            PositionUtil.setAnchor(content, 1, 0, offsetY);
            content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        public void onOk() {
            onClickOK();
        }

        protected abstract void onClickOK();
    }
}
