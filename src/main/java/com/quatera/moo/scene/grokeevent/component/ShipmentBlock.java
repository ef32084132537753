/*
 * Builds the cargo scene's shipment panel: a boxed title, a band showing the points the next
 * shipment would earn, and a ship button. Everything is built in the constructor (init() is
 * empty), which ends with refresh(). The owning GrokeCargoScene supplies the model, the cargo
 * slots, the stage and executeShipment(), and refresh() re-reads them to update the point text and
 * the button state. A click ships at once when every slot is filled, and otherwise asks for
 * confirmation first. Text objects, the wavy band and the button go into a list that dispose()
 * releases.
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;

public class ShipmentBlock extends AbstractComponent {
    /**
     * Holds the parts that own releasable resources: text objects, the wavy band and the button.
     * Plain atlas images are not added.
     */
    private final Array<Disposable> disposables = new Array<>();
    private final RootStage rootStage;
    private BoldEdgingTextObject earnablePoint;
    private ShipmentButton shipmentButton;

    /**
     * Package-visible so the confirmation window's OK handler can reach the scene through
     * ShipmentBlock.this.parent.
     */
    final GrokeCargoScene parent;

    public ShipmentBlock(RootStage rootStage, GrokeCargoScene parent) {
        this.rootStage = rootStage;
        this.parent = parent;
        TextureAtlas grokeAtlas = this.rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
        TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt");

        // The background must come first because it sets this component's size, which later
        // anchoring and getWidth()/getHeight() positioning depend on. refresh() must come last
        // because it uses earnablePoint and shipmentButton.
        initBackground(grokeAtlas);
        initTitleText();
        initEarnablePointDisplay(commonAtlas);
        initShipmentButton(commonAtlas, grokeAtlas);
        refresh();
    }

    private void initTitleText() {
        BoldEdgingTextObject title = new BoldEdgingTextObject(rootStage, 256, 64);
        title.setFont(1);
        title.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        title.setEdgeColor(Color.WHITE);
        title.setText(LocalizeHolder.INSTANCE.getText("groke_event13"), 25, 4, -1);
        addActor(title);
        disposables.add(title);
        PositionUtil.setAnchor(title, 10, 30, -5);
    }

    private void initBackground(TextureAtlas grokeAtlas) {
        AtlasImage bg = new AtlasImage(grokeAtlas.findRegion("groke_event_window_box"));
        final float scale = 1.0f / TextureAtlasConstants.GROKE_EVENT_SCALE;
        bg.setScale(scale);
        setSize(bg.getWidth() * scale, bg.getHeight() * scale);
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
    }

    private void initEarnablePointDisplay(final TextureAtlas commonAtlas) {
        final WavyRectObject wavyPointObject = new WavyRectObject(parent.rootStage);
        wavyPointObject.setSize(640f, 100f);
        addActor(wavyPointObject);
        wavyPointObject.setColor(0.98039216f, 0.78431374f, 0.78431374f, 1.0f);
        PositionUtil.setCenter(wavyPointObject, 0, 35);
        // The 640x100 band is scaled to about 301x50 (640*0.47, 100*0.5), placed 35 above center
        // behind the event icon and point text.
        wavyPointObject.setScale(0.47f, 0.50f);
        disposables.add(wavyPointObject);

        final AtlasImage image = new AtlasImage(commonAtlas.findRegion("top_button_event"));
        addActor(image);
        PositionUtil.setCenter(image, -120, 35);
        image.setScale(0.5f);

        earnablePoint = new BoldEdgingTextObject(parent.rootStage, 256, 32);
        disposables.add(earnablePoint);
        earnablePoint.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        earnablePoint.setEdgeColor(Color.WHITE);
        earnablePoint.setFont(2);
        addActor(earnablePoint);
        // Positioned from half the component's size, so this relies on initBackground having
        // already set that size.
        earnablePoint.setPosition(getWidth() / 2 + 140, getHeight() / 2 + 35, 16);
    }

    private void refreshEarnablePointText() {
        // The localized template is filled with the model's current earnable point, so the text is
        // only as current as the last refresh() call.
        String text = LocalizeHolder.INSTANCE.getText("ranking_event18", parent.model.getCurrentEarnablePointByShipment());
        earnablePoint.setText(text, 28, 8, -1);
    }

    private void initShipmentButton(TextureAtlas commonAtlas, TextureAtlas grokeAtlas) {
        shipmentButton = new ShipmentButton(rootStage) {
            @Override
            public void onClick() {
                onClickExecuteShipmentButton();
            }
        };
        disposables.add(shipmentButton);
        // Multiplies whatever scale the button already has, rather than replacing it.
        shipmentButton.setScale(shipmentButton.getScaleX() * 1.7f);
        addActor(shipmentButton);
        PositionUtil.setAnchor(shipmentButton, 12, 24, 25);
    }

    void onClickExecuteShipmentButton() {
        // With every slot filled the shipment runs at once. Otherwise a confirmation window is
        // shown, and only its OK button ships.
        if (parent.model.isFilledAllSlot()) {
            parent.executeShipment();
        } else {
            CommonWindow confirmWindow = new CommonWindow(rootStage, true) {
                @Override
                protected void init(Group parent) {
                    super.init(parent);

                    // Everything built here goes into the window's autoDisposables rather than
                    // this block's list, so it is released with the window.
                    TextObject confirmationMessage = new TextObject(rootStage, 512, 128);
                    this.autoDisposables.add(confirmationMessage);
                    confirmationMessage.setFont(1);
                    confirmationMessage.setColor(Color.BLACK);
                    confirmationMessage.setText(LocalizeHolder.INSTANCE.getText("groke_event15"), 26, 0, -1);
                    window.addActor(confirmationMessage);
                    PositionUtil.setCenter(confirmationMessage, 0, 60);

                    final CommonSmallButton okButton = new CommonSmallButton(rootStage) {
                        @Override
                        public void onClick() {
                            // The window closes before shipping. ShipmentBlock.this is needed
                            // because parent inside this init(Group parent) means the method's
                            // parameter, not the scene.
                            closeScene();
                            ShipmentBlock.this.parent.executeShipment();
                        }
                    };
                    autoDisposables.add(okButton);
                    window.addActor(okButton);
                    PositionUtil.setCenter(okButton, 0, -100);
                    okButton.setScale(0.75f);

                    final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                    final AtlasImage image = new AtlasImage(common.findRegion("common_icon_base1"));
                    image.setScale(0.93f);
                    okButton.imageGroup.addActor(image);
                    PositionUtil.setCenter(image, 0, 3);

                    final String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
                    TextObject to = new TextObject(rootStage, 128, 32);
                    autoDisposables.add(to);
                    to.setFont(2);
                    to.setColor(Color.BLACK);
                    to.setText(text, 34, 0, -1);
                    okButton.imageGroup.addActor(to);
                    PositionUtil.setCenter(to, 0, 0);

                    final CloseButton btn = new CloseButton(rootStage) {
                        @Override
                        public void onClick() {
                            closeScene();
                        }
                    };
                    autoDisposables.add(btn);
                    window.addActor(btn);
                    btn.setScale(0.4f);
                    PositionUtil.setAnchor(btn, 18, 10, 10);
                }
            };
            confirmWindow.showScene(parent);
        }
    }

    @Override
    public void init() {
    }

    public void refresh() {
        refreshEarnablePointText();
        refreshShipmentButton();
    }

    private void refreshShipmentButton() {
        for (Slot slot : parent.getCargo().slots) {
            // The first slot with slotState 1 enables the button and ends the loop. With no such
            // slot, or an empty slot list, the button ends up disabled, and ShipmentButton's
            // override shows or hides its grey overlay to match.
            if (slot.slotState == 1) {
                shipmentButton.setTouchable(Touchable.enabled);
                return;
            }
        }
        shipmentButton.setTouchable(Touchable.disabled);
    }

    @Override
    public void dispose() {
        super.dispose();
        // This list includes shipmentButton, whose own dispose() also releases its label.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Abstract, so the creator must supply onClick(). The button draws a base, a label and the
     * boss image, plus a grey overlay that marks the disabled state.
     */
    private static abstract class ShipmentButton extends CommonButton {
        private TextObject shipmentText;
        private AtlasImage white;

        public ShipmentButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            AtlasImage btnBase = new AtlasImage(atlas.findRegion("common_icon_base4"));
            this.imageGroup.addActor(btnBase);
            PositionUtil.setCenter(btnBase, -1, 3);

            shipmentText = new TextObject(rootStage, 256, 64);
            shipmentText.setFont(1);
            shipmentText.setColor(Color.BLACK);
            shipmentText.setText(LocalizeHolder.INSTANCE.getText("groke_event14"), 35, 0, -1);
            this.imageGroup.addActor(shipmentText);
            PositionUtil.setCenter(shipmentText, 0, 0);
            white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The overlay is drawn with a single-color shader so it becomes a flat tint,
                    // and the shader is reset to null afterwards so later draws in the batch use
                    // the default.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            this.imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);
            // The button starts disabled, with the overlay showing, until ShipmentBlock.refresh()
            // finds a slot with slotState 1.
            setTouchable(Touchable.disabled);

            AtlasImage bossImage = new AtlasImage(GrokeEventDataManager.getNormalBossAtlasRegion(rootStage));
            bossImage.setScale(0.5f / TextureAtlasConstants.GROKE_EVENT_BOSS_SCALE);
            this.imageGroup.addActor(bossImage);
            PositionUtil.setAnchor(bossImage, 20, 60, -5);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // Keeps the overlay visible exactly when touch is disabled. This assumes init() has
            // already created white.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            shipmentText.dispose();
        }
    }
}
