/*
 * Draws one save slot of a layout save and load screen as a fixed 440 by 340 group. Each refresh
 * asks the manager whether the slot is unlocked and whether it holds data, then builds one of
 * three looks: locked, empty with a save button, or filled with a thumbnail plus load and delete
 * buttons. Everything a refresh builds is recorded in two sets, so the next refresh or dispose can
 * remove and free it first. The name button lives for the whole life of the component and is
 * raised above each new build. The subclass supplies what happens on save, load, delete, unlock
 * and rename.
 */
package com.quatera.moo.scene.savelayout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.InputTextManager;
import com.quatera.moo.logic.LayoutSaveDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;

/**
 * レイアウトセーブ、ロードにおける枠の部品
 * ロックされた枠、セーブデータのある枠、セーブデータの無い枠、の3種類表示を行う
 */
public abstract class LayoutFrameComponent<T1 extends LayoutSaveDataManager<T2>, T2 extends LayoutSaveDataManager.LayoutSaveData> extends Group implements Disposable {
    /**
     * Supplies the unlocked slot ids, the save data stored for a slot, and the pixmap drawn as a
     * filled slot's thumbnail.
     */
    private final T1 layoutSaveDataManager;
    final RootStage rootStage;
    /**
     * Key passed to the manager to look up this slot's data; it is also the number shown in the
     * default name, plus one.
     */
    final int frameId;
    private LayoutNameButton layoutNameButton;
    private TextObject layoutName;
    // リフレッシュにより画面内からremoveを行うACTOR
    private final ObjectSet<Actor> clearedActorsBeforeNextRefresh;
    // リフレッシュにより処分を行うDISPOSABLE
    private final ObjectSet<Disposable> disposablesBeforeNextRefresh;

    /**
     * 枠の初期化と表示
     *
     * @param rootStage 表示用のRootStage
     * @param frameId   表示する枠のID. POSITION
     */
    public LayoutFrameComponent(RootStage rootStage, int frameId, T1 layoutSaveDataManager) {
        this.rootStage = rootStage;
        this.frameId = frameId;
        this.layoutSaveDataManager = layoutSaveDataManager;
        clearedActorsBeforeNextRefresh = new ObjectSet<>();
        disposablesBeforeNextRefresh = new ObjectSet<>();
        setSize(440, 340);
        initLayoutName();
        refresh();
    }

    /**
     * Builds the name button and its text once; refresh never removes them, because neither is
     * added to the cleanup sets.
     */
    private void initLayoutName() {
        layoutNameButton = new LayoutNameButton(rootStage) {
            @Override
            public void onClick() {
                onClickLayoutNameButton();
            }
        };
        addActor(layoutNameButton);
        // レイアウト系のscaleを打ち消し、1.4倍としている
        layoutNameButton.setScale(layoutNameButton.getScaleX() * 1.4f / TextureAtlasConstants.SAVE_LAYOUT_SCALE);
        layoutNameButton.shadow.moveBy(-4, 3);
        PositionUtil.setAnchor(layoutNameButton, 2, -3, 0);

        // The text is a child of the button's image group, so it moves and scales with the button.
        // Setting its own scale to SAVE_LAYOUT_SCALE offsets the division by that constant on the
        // button just above.
        layoutName = new TextObject(rootStage, 512, 64);
        layoutName.setFont(1);
        layoutName.setColor(Color.BLACK);
        layoutName.setScale(TextureAtlasConstants.SAVE_LAYOUT_SCALE);
        layoutNameButton.imageGroup.addActor(layoutName);
        PositionUtil.setAnchor(layoutName, 1, 0, -1);

        refreshLayoutName();
    }

    /**
     * Rename only runs when the slot holds save data; in an empty or locked slot a click does
     * nothing. The name in effect when the dialog opens is captured, so the callback can compare
     * the entered text against it.
     */
    void onClickLayoutNameButton() {
        if (getCurrentLayoutSaveData() != null) {
            final String currentLayoutName = getCurrentLayoutName();
            InputTextManager.inputText(
                    rootStage,
                    "レイアウト名入力",
                    currentLayoutName,
                    "",
                    10,
                    new InputTextManager.InputTextCallback() {
                        @Override
                        public void input(final String inputText) {
                            // The text arrives through the input manager's callback, so the change
                            // is handed to the game thread before the subclass updates data or
                            // actors.
                            rootStage.environment.runGameThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the text comes back unchanged, nothing is called,
                                            // so the subclass only sees real changes.
                                            if (!inputText.equals(currentLayoutName)) {
                                                //新しい名称を設定
                                                onInputNewLayoutName(inputText);
                                            }
                                        }
                                    }
                            );
                        }

                        // Cancelling leaves the name as it was.
                        @Override
                        public void canceled() {
                        }
                    }
            );
        }
    }

    protected abstract void onInputNewLayoutName(String newLayoutName);

    /**
     * 現在設定されているレイアウト名を取得
     *
     * @return 現在設定されているレイアウト名
     */
    private String getCurrentLayoutName() {
        if (!isUnlockedFrame()) {
            return "";
        } else {
            final T2 layoutSaveData = getCurrentLayoutSaveData();
            return layoutSaveData == null ? getDefaultLayoutName() : layoutSaveData.getLayoutName();
        }
    }

    /**
     * 現在設定されているレイアウトセーブデータを取得
     *
     * @return 現在設定されているレイアウトセーブデータ
     */
    private T2 getCurrentLayoutSaveData() {
        // Read from the manager on every call and never cached, so each refresh sees the current
        // game data.
        return layoutSaveDataManager.getLayoutSaveData(rootStage.gameData, frameId);
    }

    /**
     * 表示を更新する
     */
    public void refresh() {
        // Removes and frees the previous build first, so the three looks never stack on top of
        // each other.
        clearForNextRefresh();
        refreshLayoutName();
        if (!isUnlockedFrame()) {
            // アンロックされていない領域
            initAsLockedFrame();
        } else {
            T2 layoutSaveData = getCurrentLayoutSaveData();
            if (layoutSaveData == null) {
                // 何もないセーブデータ領域
                initAsNoSaveDataFrame();
            } else {
                // セーブデータのある領域
                initAsLayoutSaveDataFrame(layoutSaveData);
            }
        }
    }

    /**
     * Each tracked actor is detached from its parent, and each tracked disposable is disposed;
     * then both sets are emptied so nothing is freed twice. Children added to a button's image
     * group are not tracked for removal; they leave the stage together with the button. A button
     * sits in both sets, so it is removed and disposed.
     */
    private void clearForNextRefresh() {
        for (Actor actor : clearedActorsBeforeNextRefresh) {
            actor.remove();
        }
        clearedActorsBeforeNextRefresh.clear();
        for (Disposable disposable : disposablesBeforeNextRefresh) {
            disposable.dispose();
        }
        disposablesBeforeNextRefresh.clear();
    }

    private boolean isUnlockedFrame() {
        return layoutSaveDataManager.getUnlockedFrameIds(rootStage.gameData).contains(frameId);
    }

    /**
     * The locked look: a base map image, plus unlock controls when this slot is the next one in
     * line. The name button is disabled in both cases.
     */
    private void initAsLockedFrame() {
        final TextureAtlas saveLayoutAtlas = rootStage.assetManager.get(TextureAtlasConstants.SAVE_LAYOUT, TextureAtlas.class);

        // 枠画像の大きさから表示倍率を決める
        final TextureAtlas.AtlasRegion unlockMap = saveLayoutAtlas.findRegion("layout_base_map2");
        // Uses the largest scale that fits both the width and the height limit. For a 400 by 300
        // region in this 440 by 340 group: 440/400 = 1.1 and 325/300 ≈ 1.083, so 1.083 is used.
        // The original region size is used, so packing trim does not affect the fit.
        float scale = Math.min(getWidth() / unlockMap.originalWidth, getImageFrameMaxHeight() / unlockMap.originalHeight);

        final AtlasImage image = new AtlasImage(saveLayoutAtlas.findRegion("layout_base_map")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                // Here the shadow is drawn after the image, so it lies over it; the other images
                // in this file draw the shadow first.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 0, 0);
            }
        };
        image.setScale(scale);
        addActor(image);
        PositionUtil.setAnchor(image, 4, 0, 0);
        clearedActorsBeforeNextRefresh.add(image);

        // Only the slot right after the highest unlocked one gets unlock controls. Later slots
        // show just the base map.
        if (!isNextUnlockFrame()) {
            layoutNameButton.toFront();
            layoutNameButton.setEnabled(false);
        } else {
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            final AbstractButton button = new AbstractButton(rootStage, commonAtlas.findRegion("common_button_square")) {
                @Override
                public void onClick() {
                    onUnlockButtonClicked();
                }
            };
            addActor(button);
            button.setScale(button.getScaleX() * 0.55f);
            PositionUtil.setCenter(button, -70, -5);
            // The button goes into both sets, so the next refresh both removes and disposes it.
            // The icon added to its image group goes away with it.
            clearedActorsBeforeNextRefresh.add(button);
            disposablesBeforeNextRefresh.add(button);

            final AtlasImage atlasImage = new AtlasImage(commonAtlas.findRegion("common_icon_rubyshop")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            atlasImage.setScale(2.3f);
            button.imageGroup.addActor(atlasImage);
            PositionUtil.setCenter(atlasImage, 0, 4);

            // The cost group holds a window image, an icon and a text label. It is sized to the
            // window image, so centring the group inside the slot centres the window.
            final Group cost = new Group();
            final TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
            final AtlasImage costImage = new AtlasImage(productAtlas.findRegion("product_window_mini")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            cost.addActor(costImage);
            cost.setSize(costImage.getWidth(), costImage.getHeight());
            PositionUtil.setCenter(costImage, 0, 0);
            // Only the group is tracked for removal; its text child is tracked separately for
            // disposal below.
            clearedActorsBeforeNextRefresh.add(cost);
            {
                final AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                icon.setScale(icon.getScaleX() * 0.39f);
                cost.addActor(icon);
                PositionUtil.setCenter(icon, -35, 0);
            }
            {
                TextObject text = new TextObject(rootStage, 128, 64);
                text.setFont(2);
                // Draws the fixed label "50" in black beside the icon inside the cost group.
                text.setText("50", 33, 0, Color.BLACK, -1);
                cost.addActor(text);
                PositionUtil.setCenter(text, 15, -2);
                disposablesBeforeNextRefresh.add(text);
            }
            addActor(cost);
            cost.setScale(0.85f);
            PositionUtil.setCenter(cost, 40, -5);

            // Brought to the front because the actors added above would otherwise be drawn over
            // the name button.
            layoutNameButton.toFront();
            layoutNameButton.setEnabled(false);
        }
    }

    /**
     * アンロックボタンがクリックされた時の処理
     */
    protected abstract void onUnlockButtonClicked();

    /**
     * アンロックされた枠番号から、現在対象の枠が次のアンロック対象になっているかをリターンします
     *
     * @return 次のアンロック対象のフレーム場合、true
     */
    private boolean isNextUnlockFrame() {
        boolean isNextUnlockFrame = false;
        int maxUnlockedId = 0;
        for (int id : layoutSaveDataManager.getUnlockedFrameIds(rootStage.gameData).toArray()) {
            maxUnlockedId = Math.max(id, maxUnlockedId);
        }
        if ((maxUnlockedId + 1) == frameId) {
            isNextUnlockFrame = true;
        }
        return isNextUnlockFrame;
    }

    /**
     * The empty look: two base map layers, a caption and a save button. The name button stays
     * enabled here, but its click is ignored while there is no save data.
     */
    private void initAsNoSaveDataFrame() {
        final TextureAtlas saveLayoutAtlas = rootStage.assetManager.get(TextureAtlasConstants.SAVE_LAYOUT, TextureAtlas.class);
        final AtlasImage baseMap = new AtlasImage(saveLayoutAtlas.findRegion("layout_base_map"));
        final AtlasImage baseMap2 = new AtlasImage(saveLayoutAtlas.findRegion("layout_base_map2"));

        // Fits both layers to the second layer's size, with the same min rule as the locked look.
        // Both get the same scale and anchor, so they line up exactly.
        final float scale = Math.min(getWidth() / baseMap2.getWidth(), getImageFrameMaxHeight() / baseMap2.getHeight());
        baseMap.setScale(scale);
        baseMap2.setScale(scale);

        addActor(baseMap);
        addActor(baseMap2);
        PositionUtil.setAnchor(baseMap, 4, 0, 0);
        PositionUtil.setAnchor(baseMap2, 4, 0, 0);
        clearedActorsBeforeNextRefresh.add(baseMap);
        clearedActorsBeforeNextRefresh.add(baseMap2);

        final TextObject textObject = new TextObject(rootStage, 256, 128);
        textObject.setFont(1);
        textObject.setText(LocalizeHolder.INSTANCE.getText("deco_layout3"), 21, 0, Color.WHITE, -1);
        addActor(textObject);
        PositionUtil.setCenter(textObject, -3, 30);
        clearedActorsBeforeNextRefresh.add(textObject);
        // The caption is added to the group directly, so it is tracked both for removal and for
        // disposal.
        disposablesBeforeNextRefresh.add(textObject);

        final CommonButton saveButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onSaveButtonClicked();
            }
        };
        saveButton.setScale(saveButton.getScaleX() * 1.25f);
        addActor(saveButton);
        PositionUtil.setCenter(saveButton, -3, -50);
        clearedActorsBeforeNextRefresh.add(saveButton);
        disposablesBeforeNextRefresh.add(saveButton);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            AtlasImage balloon = new AtlasImage(commonAtlas.findRegion("common_icon_base3"));
            saveButton.imageGroup.addActor(balloon);
            PositionUtil.setCenter(balloon, -1, 2);
        }

        final TextObject buttonText = new TextObject(rootStage, 256, 128);
        buttonText.setFont(1);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("deco_layout4"), 34, 0, Color.BLACK, -1);
        saveButton.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 35, 2);
        // The button text lives inside the button's image group, so only its disposal needs
        // tracking.
        disposablesBeforeNextRefresh.add(buttonText);

        {
            AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            saveButton.imageGroup.addActor(icon);
            icon.setScale(0.875f);
            PositionUtil.setAnchor(icon, 8, 10, 3);
        }
        layoutNameButton.toFront();
        layoutNameButton.setEnabled(true);
    }

    /**
     * セーブボタンがクリックされた時の処理
     */
    protected abstract void onSaveButtonClicked();

    /**
     * Leaves 15 units of the height out of the image area, so 340 gives 325.
     */
    private float getImageFrameMaxHeight() {
        return getHeight() - 15.0f;
    }

    /**
     * The filled look. Actors are added in this order: the thumbnail, a translucent white band,
     * the base map overlay, the load button and the delete button. Since later children draw on
     * top, the overlay sits above the thumbnail and the buttons sit above everything.
     */
    private void initAsLayoutSaveDataFrame(T2 layoutSaveData) {
        final Pixmap pixmap = layoutSaveDataManager.createPixmap(layoutSaveData);
        // If no pixmap is created, the thumbnail is skipped and the rest of the slot is still
        // built.
        if (pixmap != null) {
            final Texture texture = TextureManager.createTexture(pixmap);
            final int imageWidth = texture.getWidth();
            final int imageHeight = texture.getHeight();
            // The region spans the whole texture, so the thumbnail shows the full pixmap.
            final TextureAtlas.AtlasRegion atlasRegion = new TextureAtlas.AtlasRegion(texture, 0, 0, imageWidth, imageHeight);
            final AtlasImage image = new AtlasImage(atlasRegion);
            // Keeps 10 units of width spare as well as the height limit. For a 640 by 480 image:
            // 430/640 ≈ 0.672 and 325/480 ≈ 0.677, so 0.672 is used.
            float scale = Math.min((getWidth() - 10.0f) / imageWidth, getImageFrameMaxHeight() / imageHeight);
            image.setScale(scale);
            addActor(image);
            PositionUtil.setAnchor(image, 4, 0, 10);
            clearedActorsBeforeNextRefresh.add(image);
            // The pixmap and texture belong to this build; they are freed on the next refresh or
            // on dispose, not while they are on screen.
            disposablesBeforeNextRefresh.add(pixmap);
            disposablesBeforeNextRefresh.add(texture);
        }

        {
            final WavyRectObject whiteImage = new WavyRectObject(rootStage);
            // 174/255 is about 0.68 alpha, so the content under the white band stays partly
            // visible.
            whiteImage.setColor(new Color(1f, 1f, 1f, 174 / 255f));
            whiteImage.setSize(getWidth() - 5.0f, getHeight() * 0.26f);
            addActor(whiteImage);
            PositionUtil.setAnchor(whiteImage, 4, 0, 3);
            clearedActorsBeforeNextRefresh.add(whiteImage);
            disposablesBeforeNextRefresh.add(whiteImage);
        }

        final TextureAtlas saveLayoutAtlas = rootStage.assetManager.get(TextureAtlasConstants.SAVE_LAYOUT, TextureAtlas.class);
        final AtlasImage baseMap2 = new AtlasImage(saveLayoutAtlas.findRegion("layout_base_map2"));
        // The ternary picks the smaller of the two ratios, which is the same min fit used in the
        // other looks.
        final float scale = getWidth() / baseMap2.getWidth() > getImageFrameMaxHeight() / baseMap2.getHeight()
                ? getImageFrameMaxHeight() / baseMap2.getHeight()
                : getWidth() / baseMap2.getWidth();
        baseMap2.setScale(scale);
        addActor(baseMap2);
        PositionUtil.setAnchor(baseMap2, 4, 0, 0);
        clearedActorsBeforeNextRefresh.add(baseMap2);

        {
            final CommonButton button = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    onLoadButtonClicked();
                }
            };
            button.setScale(button.getScaleX() * 1.25f);
            addActor(button);
            PositionUtil.setAnchor(button, 4, -3, 22);
            clearedActorsBeforeNextRefresh.add(button);
            disposablesBeforeNextRefresh.add(button);

            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final TextureAtlas layoutAtlas = rootStage.assetManager.get("image/layout.txt", TextureAtlas.class);
            {
                AtlasImage balloon = new AtlasImage(commonAtlas.findRegion("common_icon_base3"));
                button.imageGroup.addActor(balloon);
                PositionUtil.setCenter(balloon, -1, 2);
            }
            {
                final TextObject textObject = new TextObject(rootStage, 256, 128);
                textObject.setFont(1);
                textObject.setText(LocalizeHolder.INSTANCE.getText("deco_layout7"), 34, 0, Color.BLACK, -1);
                button.imageGroup.addActor(textObject);
                PositionUtil.setCenter(textObject, 35, 2);
                disposablesBeforeNextRefresh.add(textObject);
            }

            {
                final AtlasImage atlasImage = new AtlasImage(layoutAtlas.findRegion("layout_icon_edit")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(atlasImage);
                atlasImage.setScale(0.675f);
                PositionUtil.setAnchor(atlasImage, 8, 10, 3);
            }
        }

        {
            final RoundButton button = new RoundButton(rootStage) {
                @Override
                public void onClick() {
                    onDeleteButtonClicked();
                }
            };
            button.setScale(button.getScaleX() * 0.65f);
            addActor(button);
            // The delete button is placed by a separate anchor call, apart from the load button,
            // and is scaled down to 0.65 of its size.
            PositionUtil.setAnchor(button, 20, -20, 25);
            clearedActorsBeforeNextRefresh.add(button);
            disposablesBeforeNextRefresh.add(button);

            {
                final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                final AtlasImage atlasImage = new AtlasImage(commonAtlas.findRegion("common_icon_cancell")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(atlasImage);
                atlasImage.setScale(1.5f);
                PositionUtil.setAnchor(atlasImage, 1, 0, 1);
            }
        }
        // Raised above the buttons just added, and enabled so the stored name can be edited.
        layoutNameButton.toFront();
        layoutNameButton.setEnabled(true);
    }

    /**
     * セーブデータのロード時に行う処理
     */
    protected abstract void onLoadButtonClicked();

    /**
     * セーブデータの削除時に行う処理
     */
    protected abstract void onDeleteButtonClicked();

    /**
     * レイアウト名を更新する
     */
    public void refreshLayoutName() {
        layoutName.setText(getCurrentLayoutName(), 27, 0, -1);
    }

    /**
     * デフォルトでフレームに表示するレイアウト名
     *
     * @return レイアウト名
     */
    public String getDefaultLayoutName() {
        // The frame id is shifted by one before it is passed to the localized text, so frame 0 is
        // shown with the number 1.
        return LocalizeHolder.INSTANCE.getText("deco_layout2", frameId + 1);
    }

    @Override
    public void dispose() {
        clearForNextRefresh();
        layoutNameButton.dispose();
        layoutName.dispose();
    }

    /**
     * The name button's image comes from the save layout atlas. A static helper looks it up,
     * because the region is needed in the super call, before the instance exists.
     */
    private static abstract class LayoutNameButton extends AbstractButton {

        public LayoutNameButton(RootStage rootStage) {
            super(rootStage, getBaseAtlasRegion(rootStage));
        }

        private static TextureAtlas.AtlasRegion getBaseAtlasRegion(RootStage rootStage) {
            return rootStage.assetManager.get(TextureAtlasConstants.SAVE_LAYOUT, TextureAtlas.class).findRegion("layout_icon_name");
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // Disabled buttons get a 0.4 alpha shadow drawn at the button's position. The image's
            // origin and scale are switched to the button's only while the shadow is drawn, then
            // restored, so normal drawing of the image is unchanged.
            if (!isEnabled()) {
                float x = getX();
                float y = getY();
                float imageOriginX = image.getOriginX();
                float imageOriginY = image.getOriginY();
                float imageScale = image.getScaleX();
                image.setOrigin(getOriginX(), getOriginY());
                image.setScale(getScaleX());
                ShadowUtils.drawShadow(image, image.getSprite(), batch, parentAlpha, 0.4f, x, y);
                image.setOrigin(imageOriginX, imageOriginY);
                image.setScale(imageScale);
            }
        }
    }
}
