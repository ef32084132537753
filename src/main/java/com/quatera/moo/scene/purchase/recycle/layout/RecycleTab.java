/*
 * Builds the middle of the recycle screen tab: a bar group holding an accumulation bar and an OK
 * button, a round button that cycles through deco categories, and one deco list per category that
 * is built the first time it is needed. Selecting or clearing a deco in a list updates the shared
 * RecycleTabModel, then the bar's percentage, then refreshAppearance. refreshAppearance enables
 * the OK button only while something is selected and shows either the current list or that
 * category's empty message. OK opens a confirmation dialog whose onOk recycles through the model
 * and reloads every built list and the bar. When tickets were earned, a completion dialog reports
 * them once it finishes closing.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.recycle.layout.model.RecycleTabModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoPresentationLogic;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;

import java.util.HashMap;
import java.util.Map;

/**
 * リサイクルショップ画面のタブの中心部を現すGroup
 */
public class RecycleTab extends AbstractComponent {

    private final RootStage rootStage;
    final PurchaseCallback purchaseCallback;
    final RecycleTabModel model;

    /**
     * Holds only the lists already built by getDecoList; reload and dispose go through this map,
     * so lists never built are never touched.
     */
    final Map<RecyclableDecoType.RecyclableDecoTypeCategory, RecyclableDecoList> decoLists;

    private Group recycleBarGroup;
    RecycleAccumulationBar recycleBar;
    VisibleTouchableStateButton okButton;
    /**
     * Filled only when a shown category turns out to have no recyclable decos.
     */
    private final Map<RecyclableDecoType.RecyclableDecoTypeCategory, TextObject> noRecyclableDecoTexts;

    /**
     * Actors whose disposal this tab owns; the deco lists and recycleBar are not added here and
     * are disposed separately in dispose.
     */
    private final Array<Disposable> disposables;

    /**
     * Set from the constructor's default category and changed afterwards only by showDecoList.
     */
    private RecyclableDecoType.RecyclableDecoTypeCategory showingDecoCategory;

    // 現在表示中のデコの種類
    protected RecyclableDecoType.RecyclableDecoTypeCategory getShowingDecoType() {
        return showingDecoCategory;
    }

    public RecycleTab(RootStage rootStage, RecyclableDecoType.RecyclableDecoTypeCategory defaultCategory, PurchaseCallback callback) {
        this.rootStage = rootStage;
        this.purchaseCallback = callback;
        model = new RecycleTabModel(rootStage.gameData);

        decoLists = new HashMap<>();
        noRecyclableDecoTexts = new HashMap<>();

        disposables = new Array<>();

        showingDecoCategory = defaultCategory;
    }

    @Override
    public void init() {
        setSize(rootStage.getWidth(), rootStage.getHeight());

        recycleBarGroup = new Group();
        // For heights of 575 or less the group widens by 0.7692308 per unit below 576: a
        // GAME_HEIGHT of 500 gives 76 * 0.7692308 ≈ 58.5, so the width is about 318.5 instead of
        // 260.
        if(RootStage.GAME_HEIGHT <= 575) {
            recycleBarGroup.setSize((576 - RootStage.GAME_HEIGHT) * 0.7692308f + 260f, RecyclableDecoList.HEIGHT - 40f);
        } else {
            recycleBarGroup.setSize(260f, RecyclableDecoList.HEIGHT - 40f);
        }
        addActor(recycleBarGroup);
        PositionUtil.setAnchor(recycleBarGroup, 8, 0, 0);

        {
            VerticalGroup verticalGroup = new VerticalGroup();
            recycleBar = new RecycleAccumulationBar(rootStage, model.getTicketPerPercentage());
            verticalGroup.addActor(recycleBar);

            // Both the target and the shown percentage take the model value, so the bar starts at
            // the stored level; selection changes later set only setPercentage.
            int percentage = model.getRecycleBarPercentage();
            recycleBar.setPercentage(percentage);
            recycleBar.setShowingPercentage(percentage);

            // A click only requests the confirmation dialog; the recycle itself runs from that
            // dialog's onOk.
            okButton = new VisibleTouchableStateButton(rootStage) {
                @Override
                public void onClick() {
                    purchaseCallback.onRequestToShowDialog(new RecycleConfirmationDialog(rootStage, model) {
                        @Override
                        public void onOk() {
                            recycleSelectingDecos();
                        }
                    });
                }
            };
            disposables.add(okButton);

            // Shrinks the scale and the size by the same 0.66, so the bounds the vertical group
            // packs around match the drawn button.
            okButton.setScale(okButton.getScaleX() * 0.66f);
            okButton.setSize(okButton.getWidth() * 0.66f, okButton.getHeight() * 0.66f);
            okButton.setOrigin(12);
            verticalGroup.addActor(okButton);
            // A negative spacing makes the button overlap the bar by 6 units.
            verticalGroup.space(-6);
            verticalGroup.pack();

            recycleBarGroup.addActor(verticalGroup);
            // 領域に収まらない時は縮める
            if (recycleBarGroup.getHeight() < verticalGroup.getHeight()) recycleBarGroup.setScale(recycleBarGroup.getHeight() / verticalGroup.getHeight());

            PositionUtil.setAnchor(verticalGroup, 1, 5, -16);
        }

        // Each click moves to the category getNextType returns for the one currently shown.
        RoundButton switchDecoTypeButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                RecyclableDecoType.RecyclableDecoTypeCategory nextShownType = RecyclableDecoPresentationLogic.getNextType(getShowingDecoType());
                showDecoList(nextShownType);
            }
        };
        addActor(switchDecoTypeButton);
        disposables.add(switchDecoTypeButton);
        switchDecoTypeButton.setScale(switchDecoTypeButton.getScaleX() * 0.775f);
        PositionUtil.setAnchor(switchDecoTypeButton, 18, -120, -5);

        // Every category's icon goes into the button; refreshAppearance then sets each icon's
        // visibility so that only the next category's icon is visible, showing where a click will
        // lead.
        for (RecyclableDecoType.RecyclableDecoTypeCategory category : RecyclableDecoType.RecyclableDecoTypeCategory.values()) {
            Actor iconImage = RecyclableDecoPresentationLogic.getIconImageOf(category, rootStage.assetManager);
            switchDecoTypeButton.imageGroup.addActor(iconImage);
            PositionUtil.setCenter(iconImage, 0, 0);
        }

        // Builds the default category's list and sets the first OK button and icon state; this
        // needs okButton and recycleBarGroup to exist already.
        showDecoList(showingDecoCategory);

        // チュートリアルリサイクル発動処理
        if (model.hasNotFinishedRecycleTutorial()) startRecycleTutorial();
    }

    /**
     * Hides every built list and empty message first, so refreshAppearance only has to show the
     * current category's one.
     */
    public void showDecoList(RecyclableDecoType.RecyclableDecoTypeCategory category) {
        // どの種類のリストが表示されているか
        for (RecyclableDecoList decoList : decoLists.values()) decoList.setVisible(false);
        for (TextObject noRecyclableDecoText : noRecyclableDecoTexts.values()) noRecyclableDecoText.setVisible(false);

        showingDecoCategory = category;
        refreshAppearance();
    }

    /**
     * Builds the list on first request and caches it, so each category has at most one list actor.
     */
    private RecyclableDecoList getDecoList(RecyclableDecoType.RecyclableDecoTypeCategory category) {
        RecyclableDecoList recyclableDecoList = decoLists.get(category);
        if (recyclableDecoList == null) {
            setupDecoList(category);
            recyclableDecoList = decoLists.get(category);
        }
        return recyclableDecoList;
    }
    private void setupDecoList(RecyclableDecoType.RecyclableDecoTypeCategory category) {
        // The list gets the game width minus the bar group's scaled width; with a width of 260 at
        // scale 1, that is GAME_WIDTH - 260.
        RecyclableDecoList decoList = new RecyclableDecoList(rootStage, model.getRecyclableDecos(category), rootStage.GAME_WIDTH - (recycleBarGroup.getWidth() * recycleBarGroup.getScaleX())) {
            @Override
            protected void onChangeSelectedState(RecyclableDecoComponent deco) {
                // The model is updated before the bar and the refresh read it, so both see the new
                // selection.
                if (deco.isSelected()) RecycleTab.this.model.addSelectingDeco(deco.model);
                else RecycleTab.this.model.removeSelectingDeco(deco.model);

                recycleBar.setPercentage(RecycleTab.this.model.getRecycleBarPercentage());
                RecycleTab.this.refreshAppearance();
            }

            @Override
            protected boolean isIncreasable() {
                // The list asks the model whether another deco may still be selected before
                // allowing it.
                return RecycleTab.this.model.canIncreaseSelectingDeco();
            }
        };
        addActor(decoList);
        PositionUtil.setAnchor(decoList, 16, 0, 0);

        decoList.refreshAppearance();

        decoLists.put(category, decoList);
    }

    /**
     * 状態変化時にデコの表示を現在の状態と合わせる
     */
    void refreshAppearance() {
        // The overridden setTouchable also shows or hides the gray overlay, so the button looks
        // disabled whenever nothing is selected.
        if (model.getSelectingDecos().size == 0) okButton.setTouchable(Touchable.disabled);
        else okButton.setTouchable(Touchable.enabled);

        for (RecyclableDecoList decoList : decoLists.values()) decoList.refreshAppearance();

        // 無い文言のテキスト調整
        RecyclableDecoList showingDecoList = getDecoList(showingDecoCategory);
        // An empty category hides its list and shows the message text, creating the text on first
        // use.
        if (showingDecoList.getRecyclableDecoComponents().size == 0) {
            getNoRecyclableDecoText(showingDecoCategory).setVisible(true);
            showingDecoList.setVisible(false);
        } else {
            TextObject noRecyclableDecosText = noRecyclableDecoTexts.get(showingDecoCategory);
            if (noRecyclableDecosText != null) noRecyclableDecosText.setVisible(false);
            showingDecoList.setVisible(true);
        }

        // The icon shown is the category a click on the round button leads to, not the one
        // currently displayed.
        RecyclableDecoType.RecyclableDecoTypeCategory nextCategory = RecyclableDecoPresentationLogic.getNextType(showingDecoCategory);
        for (RecyclableDecoType.RecyclableDecoTypeCategory category : RecyclableDecoType.RecyclableDecoTypeCategory.values()) {
            RecyclableDecoPresentationLogic.getIconImageOf(category, rootStage.assetManager).setVisible(category == nextCategory);
        }
    }


    /**
     * Creates the message text lazily and caches it per category.
     */
    private TextObject getNoRecyclableDecoText(RecyclableDecoType.RecyclableDecoTypeCategory category) {
        TextObject noRecyclableDecoText = noRecyclableDecoTexts.get(category);
        if (noRecyclableDecoText == null) {
            setupNoRecyclableDecoText(showingDecoCategory);
            noRecyclableDecoText = noRecyclableDecoTexts.get(category);
        }
        return noRecyclableDecoText;
    }
    private void setupNoRecyclableDecoText(RecyclableDecoType.RecyclableDecoTypeCategory category) {
        // The text is added to disposables because this tab owns it.
        TextObject noRecyclableDecoText = new TextObject(rootStage, 1024, 128);
        disposables.add(noRecyclableDecoText);
        noRecyclableDecoText.setFont(1);
        noRecyclableDecoText.setText(RecyclableDecoPresentationLogic.getNoRecyclaleText(category), 24, 0, -1);
        addActor(noRecyclableDecoText);
        PositionUtil.setAnchor(noRecyclableDecoText, 1, 30, 0);
        noRecyclableDecoTexts.put(category, noRecyclableDecoText);
    }

    protected void recycleSelectingDecos() {
        // The model returns the number of tickets earned; reload runs before any dialog, so the
        // lists already reflect the result.
        int numberOfTickets = model.recycleSelectingDecos();
        reload();

        // Earning zero tickets shows no dialog and never calls onGetTicket.
        if (numberOfTickets > 0) {
            purchaseCallback.onRequestToShowDialog(new RecycleCompleteDialog(rootStage, numberOfTickets) {
                @Override
                public void onCloseAnimation() {
                    // Tickets are reported only after the close animation has finished.
                    super.onCloseAnimation();
                    purchaseCallback.onGetTicket(numberOfTickets);
                }
            });
        }
    }

    /**
     * リサイクルを行った場合キャッシュをリセットして再描画
     */
    private void reload() {
        // Only lists already built reload; a list built later takes its decos from the model at
        // that point.
        for (RecyclableDecoType.RecyclableDecoTypeCategory category : RecyclableDecoType.RecyclableDecoTypeCategory.values()) {
            RecyclableDecoList decoList = decoLists.get(category);
            if (decoList != null) decoList.reloadDecos();
        }

        // Resets both bar values to the model's percentage, as init does, so the bar does not keep
        // the level from before recycling.
        int percentage = model.getRecycleBarPercentage();
        recycleBar.setPercentage(percentage);
        recycleBar.setShowingPercentage(percentage);

        refreshAppearance();
    }

    /**
     * チュートリアルリサイクルを開始する
     */
    private void startRecycleTutorial() {
        purchaseCallback.onRequestToStartTutorial(33);
    }

    @Override
    public void dispose() {
        // The deco lists and the bar are disposed here because disposables does not hold them.
        for (RecyclableDecoList decoList : decoLists.values()) {
            decoList.dispose();
        }
        recycleBar.dispose();
        for (Disposable disposable : disposables) disposable.dispose();
    }

    /**
     * OKボタン
     */
    private static abstract class VisibleTouchableStateButton extends CommonSmallButton {

        /**
         * Gray overlay drawn over the button while it is disabled.
         */
        private AtlasImage white;
        private TextObject okLabel;

        public VisibleTouchableStateButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();

            // Every image on this button comes from the common atlas.
            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the shadow first so the base image sits on top of it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0, 5);

            okLabel = new TextObject(rootStage, 128, 64);
            okLabel.setFont(2);
            okLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text2", ""), 40, 0, Color.BLACK, -1);
            imageGroup.addActor(okLabel);
            PositionUtil.setCenter(okLabel, 0, 0);

            white = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-color shader flattens the overlay to its tint, and it is cleared
                    // afterwards so that later drawing in the same batch uses the default shader.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Light gray at 0.66 alpha, so the button stays faintly visible beneath it.
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);

            // Starts disabled, so the overlay shows until refreshAppearance finds a selection;
            // this call needs white to be created first.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // The overlay is visible exactly while touch is disabled.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            // The label is disposed here in addition to whatever the parent class disposes.
            okLabel.dispose();
        }
    }
}
