/*
 * A screen of layout save slots ("frames") for the farm: the player can unlock a slot with ruby,
 * save the current layout into it along with the held pixmap, rename it, load it back into the
 * farm scene, or delete it. showScene first makes sure the layout save data has been fetched; if
 * that fetch fails, the scene is opened and closed at once and a network error is shown on the
 * parent. init builds the background, header, footer, a horizontal scroll of frame components, and
 * the help and close buttons. Each frame component's buttons call back into the scene, which shows
 * confirmation dialogs and then calls the LayoutSaveDataManager. Each request callback hides the
 * loading layer and then either refreshes the frame or shows an error that also closes the scene.
 */
package com.quatera.moo.scene.savelayout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.LayoutSaveDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.savelayout.dialog.CouldNotLoadAllDecoDialog;
import com.quatera.moo.scene.savelayout.dialog.DeleteLayoutSaveConfirmationDialog;
import com.quatera.moo.scene.savelayout.dialog.HatakeAlertDialog;
import com.quatera.moo.scene.savelayout.dialog.LoadLayoutConfirmationDialog;
import com.quatera.moo.scene.savelayout.dialog.SaveLayoutSceneDialog;
import com.quatera.moo.scene.savelayout.dialog.UnlockFrameDialog;

/**
 * T1 is the manager that reads and writes slot data, and T2 is the per-slot data type it returns;
 * both are passed through to every LayoutFrameComponent.
 */
public class SaveLayoutScene<T1 extends LayoutSaveDataManager<T2>, T2 extends LayoutSaveDataManager.LayoutSaveData> extends SceneObject {
    final FarmScene farmScene;
    final T1 layoutSaveDataManager;
    /**
     * The scene owns this pixmap: it is handed to the manager on every save and disposed in
     * dispose.
     */
    final Pixmap pixmap;
    TextureAtlas shopAtlas;
    /**
     * Holds one component per frame id, so getFrameComponent can find the neighbouring frame to
     * refresh after an unlock.
     */
    private final ObjectSet<LayoutFrameComponent<T1, T2>> frameComponents;
    private ScrollPaneH layoutFramesScroll;
    /**
     * Set only on the fetch-failure path of showScene. When set, init builds nothing and dispose
     * skips unloading the atlas, since that atlas was never loaded.
     */
    private boolean failedToFetchLayoutData;

    public SaveLayoutScene(RootStage rootStage, FarmScene farmScene, T1 layoutSaveDataManager, Pixmap pixmap) {
        super(rootStage);
        this.farmScene = farmScene;
        this.layoutSaveDataManager = layoutSaveDataManager;
        this.pixmap = pixmap;
        this.frameComponents = new ObjectSet<>();
    }

    @Override
    protected void init(Group parent) {
        // On the failure path, super.showScene still runs init, but the scene is closed right
        // away, so no UI or atlas is needed.
        if (this.failedToFetchLayoutData) {
            return;
        }

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SAVE_LAYOUT);
        // finishLoading blocks until the queued atlas set is loaded, so the get on the next line
        // and the footer's findRegion calls can rely on it.
        this.rootStage.assetManager.finishLoading();
        this.shopAtlas = this.rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        // Build order matters: the background is added first so it is drawn beneath everything
        // else, and the footer needs shopAtlas, which is assigned above.
        initBackground();
        initHeader();
        initFooter();
        initSavedLayoutImages();
        initHelpButton();
        initCloseButton();
    }

    private void initBackground() {
        CommonBackground bg = new CommonBackground(this.rootStage, CommonBackground.Type.SAVE_LAYOUT);
        this.autoDisposables.add(bg);
        this.contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
    }

    private void initHeader() {
        TextObject headerText = new TextObject(this.rootStage, 512, 64);
        this.autoDisposables.add(headerText);
        headerText.setFont(1);
        headerText.setText(LocalizeHolder.INSTANCE.getText("deco_layout1"), 29, 0, Color.WHITE, -1);
        this.contentLayer.addActor(headerText);
        PositionUtil.setAnchor(headerText, 2, 0, 0);
    }

    private void initFooter() {
        final WavyBorderObject wavy = new WavyBorderObject(this.rootStage, RootStage.GAME_WIDTH, 79);
        this.contentLayer.addActor(wavy);

        final AtlasImage bottomLeftChara = new AtlasImage(this.shopAtlas.findRegion("shop_illust_chara1"));
        // Shrinks the character to 5/8 of its current scale; from scale 1 it becomes 0.625.
        bottomLeftChara.setScale(bottomLeftChara.getScaleX() * 5f / 8f);
        this.contentLayer.addActor(bottomLeftChara);
        PositionUtil.setAnchor(bottomLeftChara, 12, 0, 0);

        final AtlasImage bottomRightChara = new AtlasImage(this.shopAtlas.findRegion("shop_illust_chara2"));
        // 21/32 of the current scale; from scale 1 it becomes 0.65625.
        bottomRightChara.setScale(bottomRightChara.getScaleX() * 21f / 32f);
        this.contentLayer.addActor(bottomRightChara);
        PositionUtil.setAnchor(bottomRightChara, 20, 0, 0);
    }

    private void initSavedLayoutImages() {
        final HorizontalGroup layoutFrames = new HorizontalGroup();
        layoutFrames.space(25);
        layoutFrames.padLeft(50);
        layoutFrames.padRight(50);
        // The HorizontalGroup sits inside a plain Group so that the whole row can be scaled as one
        // unit and given an explicit size for the scroll pane.
        final Group layoutFramesWrapper = new Group();
        layoutFramesWrapper.addActor(layoutFrames);

        this.layoutFramesScroll = new ScrollPaneH(this.rootStage, layoutFramesWrapper);
        // The scroll pane spans the full stage width and the stage height minus 200.
        this.layoutFramesScroll.setSize(this.rootStage.getWidth(), this.rootStage.getHeight() - 200);
        this.contentLayer.addActor(this.layoutFramesScroll);
        PositionUtil.setCenter(this.layoutFramesScroll, 0, 0);

        // Each frame id gets a component that is tracked for lookup, added to the row, and
        // registered for automatic disposal; the row order follows the order of toArray.
        for (int frameId : this.layoutSaveDataManager.getAllFrameIds(this.rootStage.gameData).toArray()) {
            LayoutFrameComponent<T1, T2> frameComponent = createLayoutFrameComponent(frameId);
            this.frameComponents.add(frameComponent);
            layoutFrames.addActor(frameComponent);
            this.autoDisposables.add(frameComponent);
        }
        // pack computes the row's size from its children; the wrapper copies that size on the next
        // line so the scroll pane knows the content extent.
        layoutFrames.pack();
        layoutFramesWrapper.setSize(layoutFrames.getWidth(), layoutFrames.getHeight());

        // If the row is taller than the pane minus 10, it is shrunk uniformly. For example, with a
        // pane height of 440 the limit is 430, so a 500-tall row gets scale 0.86. The width and
        // height are scaled too, because setScale alone does not change the size the scroll pane
        // reads.
        final float maxHeight = this.layoutFramesScroll.getHeight() - 10;
        if (layoutFramesWrapper.getHeight() > maxHeight) {
            final float scale =  maxHeight / layoutFramesWrapper.getHeight();
            layoutFramesWrapper.setWidth(layoutFramesWrapper.getWidth() * scale);
            layoutFramesWrapper.setHeight(layoutFramesWrapper.getHeight() * scale);
            layoutFramesWrapper.setScale(scale);
        }

        // Centres the row vertically within the pane: with a pane height of 440 and a wrapper
        // height of 430, the offset is (440-430)/2 = 5.
        PositionUtil.setAnchor(layoutFrames, 12, 0, (this.layoutFramesScroll.getHeight() - layoutFramesWrapper.getHeight()) / 2);

        // The pane's arrow images are added to contentLayer and pushed inward by the sensor
        // housing offset, so they stay clear of the screen cut-out.
        final AtlasImage[] arrows = this.layoutFramesScroll.getAtlasImageArrows();
        this.contentLayer.addActor(arrows[0]);
        this.contentLayer.addActor(arrows[1]);
        final float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(arrows[0], 8, 8 + offset, 0);
        PositionUtil.setAnchor(arrows[1], 16, -8 - offset, 0);
    }

    private LayoutFrameComponent<T1, T2> createLayoutFrameComponent(int frameId) {
        // Each anonymous subclass passes itself, or only its frameId when loading, to the scene
        // method for that button, so all slot actions run through this scene.
        return new LayoutFrameComponent<T1, T2>(this.rootStage, frameId, this.layoutSaveDataManager) {
            @Override
            protected void onUnlockButtonClicked() {
                showUnlockConfirmationDialog(this);
            }

            @Override
            protected void onSaveButtonClicked() {
                saveCurrentLayout(this);
            }

            @Override
            protected void onInputNewLayoutName(String inputText) {
                renameLayoutSaveData(this, inputText);
            }

            @Override
            protected void onLoadButtonClicked() {
                showLoadLayoutConfirmationDialog(this.frameId);
            }

            @Override
            protected void onDeleteButtonClicked() {
                showDeleteLayoutSaveDialog(this);
            }
        };
    }

    void showUnlockConfirmationDialog(LayoutFrameComponent<T1, T2> frameComponent) {
        final int frameId = frameComponent.frameId;
        // The unlock dialog opens only for a frame that is not yet unlocked; for an unlocked
        // frame, the click does nothing.
        if (!this.layoutSaveDataManager.getUnlockedFrameIds(this.rootStage.gameData).contains(frameId)) {
            final UnlockFrameDialog dialog = new UnlockFrameDialog(this.rootStage, this.layoutSaveDataManager.getUnlockDiaCost()) {
                @Override
                protected void onClickOK() {
                    final int costRuby = SaveLayoutScene.this.layoutSaveDataManager.getUnlockDiaCost();
                    // sortCount is the ruby shortfall. With a cost of 100 and 30 ruby held, it is
                    // 70 and the short-ruby dialog opens; with 150 held, it is -50 and the frame
                    // is unlocked.
                    final int sortCount = costRuby - rootStage.gameData.coreData.ruby;
                    if (sortCount > 0) {
                        final UnlockFrameDialog o = this;
                        ShortRubyDialog shortRubyDialog = new ShortRubyDialog(rootStage, SaveLayoutScene.this.farmScene, sortCount) {
                            @Override
                            public void closeScene() {
                                // Closing the short-ruby dialog also closes the unlock dialog
                                // beneath it, through the captured reference o.
                                super.closeScene();
                                ((SaveLayoutSceneDialog)o).closeScene();
                            }
                        };
                        shortRubyDialog.button.setVisible(false);
                        shortRubyDialog.showScene(this);
                        
                    } else {
                        this.closeSe = null;
                        closeScene();
                        // The unlock dialog is closed before the unlock request starts, so the
                        // loading layer shown by unlockFrame is not covered by a dialog.
                        unlockFrame(frameComponent);
                    }
                }
            };
            dialog.showScene(this);
        }
    }

    void unlockFrame(LayoutFrameComponent<T1, T2> frameComponent) {
        final int frameId = frameComponent.frameId;
        // The unlock is applied to gameData before sending the save data. The displayed ruby is
        // reduced by the cost only after the server confirms the save.
        this.layoutSaveDataManager.unlockFrame(this.rootStage.gameData, frameId);
        this.rootStage.loadingLayer.showAndInitWaitMode();
        this.rootStage.saveDataManager.sendSaveData(this.rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        final int costRuby = SaveLayoutScene.this.layoutSaveDataManager.getUnlockDiaCost();
                        farmScene.mainStatus.addRuby(-costRuby);
                        rootStage.seManager.play("se/ruby.wav");

                        frameComponent.refresh();

                        // After the unlocked frame refreshes, the frame with the next id is
                        // refreshed as well, if one exists.
                        final LayoutFrameComponent<T1, T2> nextUnlockTarget = getFrameComponent(frameComponent.frameId + 1);
                        if (nextUnlockTarget != null) {
                            nextUnlockTarget.refresh();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkErrorMessage();
                    }
                });
            }
        });
    }

    /**
     * A linear scan over frameComponents that returns null when no component has the given id, for
     * example after the last frame.
     */
    public LayoutFrameComponent<T1, T2> getFrameComponent (int frameId) {
        for (LayoutFrameComponent<T1, T2> component : this.frameComponents) {
            if (component.frameId == frameId) {
                return component;
            }
        }
        return null;
    }

    void saveCurrentLayout(LayoutFrameComponent<T1, T2> frameComponent) {
        this.rootStage.loadingLayer.showAndInitWaitMode();
        // The slot is saved under the component's default name together with the scene's pixmap.
        // On success, only that frame is refreshed.
        this.layoutSaveDataManager.saveCurrentLayout(this.rootStage, frameComponent.frameId, frameComponent.getDefaultLayoutName(), this.pixmap,
                new LayoutSaveDataManager.Callback<T2>() {
                    @Override
                    public void onSuccess(T2 result) {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                frameComponent.refresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                showNetworkErrorMessage();
                            }
                        });
                    }
                });
    }

    void renameLayoutSaveData(LayoutFrameComponent<T1, T2> frameComponent, String newName) {
        this.rootStage.loadingLayer.showAndInitWaitMode();
        // A successful rename refreshes only the frame's name label, not its whole content.
        this.layoutSaveDataManager.renameLayoutSaveData(this.rootStage, frameComponent.frameId, newName, new LayoutSaveDataManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        frameComponent.refreshLayoutName();
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkErrorMessage();
                    }
                });
            }
        });
    }

    void showLoadLayoutConfirmationDialog(int frameId) {
        new LoadLayoutConfirmationDialog(this.rootStage) {
            @Override
            protected void onClickOK() {
                this.closeSe = null;
                closeScene();

                // If existsCropOnHatake reports crops, a HatakeAlertDialog must be confirmed
                // before loading; otherwise the slot loads straight after the first confirmation.
                if (SaveLayoutScene.this.layoutSaveDataManager.existsCropOnHatake(rootStage.gameData)) {
                    new HatakeAlertDialog(rootStage) {
                        @Override
                        protected void onClickOK() {
                            this.closeSe = null;
                            closeScene();
                            loadLayoutSaveData(frameId);
                        }
                    }.showScene(SaveLayoutScene.this);
                } else {
                    loadLayoutSaveData(frameId);
                }
            }
        }.showScene(this);
    }

    void loadLayoutSaveData(int frameId) {
        // If the slot has no data, nothing happens and the scene stays open.
        final T2 layoutSaveData = this.layoutSaveDataManager.getLayoutSaveData(this.rootStage.gameData, frameId);
        if (layoutSaveData != null) {
            // The boolean reports whether every item in the slot could be placed. The scene closes
            // before the warning appears, so the warning is queued with showQueue rather than
            // shown on this scene.
            boolean loadedCompletely = this.layoutSaveDataManager.loadLayoutSaveData(this.rootStage, this.farmScene, layoutSaveData);
            closeScene();

            if (!loadedCompletely) {
                new CouldNotLoadAllDecoDialog(this.rootStage) {
                    @Override
                    protected void onClickOK() {
                        this.closeSe = null;
                        closeScene();
                    }
                }.showQueue();
            }
        }
    }

    void showDeleteLayoutSaveDialog(LayoutFrameComponent<T1, T2> frameComponent) {
        // The delete confirmation is offered only for a slot that holds data.
        final T2 layoutSaveData = this.layoutSaveDataManager.getLayoutSaveData(this.rootStage.gameData, frameComponent.frameId);
        if (layoutSaveData != null) {
            final DeleteLayoutSaveConfirmationDialog deleteConfirmationDialog = new DeleteLayoutSaveConfirmationDialog(this.rootStage) {
                @Override
                protected void onClickOK() {
                    closeScene();
                    deleteLayoutSaveData(frameComponent);
                }
            };
            deleteConfirmationDialog.showScene(this);
        }
    }

    void deleteLayoutSaveData(LayoutFrameComponent<T1, T2> frameComponent) {
        // The slot data is looked up again at confirmation time, so deletion acts on what the slot
        // holds now. An empty slot leads to no request.
        final T2 layoutSaveData = this.layoutSaveDataManager.getLayoutSaveData(this.rootStage.gameData, frameComponent.frameId);
        if (layoutSaveData != null) {
            this.rootStage.loadingLayer.showAndInitWaitMode();
            this.layoutSaveDataManager.deleteLayoutSaveData(this.rootStage, layoutSaveData, new LayoutSaveDataManager.Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            frameComponent.refresh();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkErrorMessage();
                        }
                    });
                }
            });
        }
    }

    /**
     * Closing the error dialog also closes this whole scene, so every failed request ends the
     * session on this screen.
     */
    void showNetworkErrorMessage() {
        new NetworkErrorDialog(rootStage) {
            @Override
            public void closeScene() {
                super.closeScene();
                SaveLayoutScene.this.closeScene();
            }
        }.showScene(this);
    }

    private void initHelpButton() {
        // The help URL comes from the manager, based on the current game data.
        final String url = this.layoutSaveDataManager.getHelpUrl(this.rootStage.gameData);
        final HelpInfoButton helpInfoButton = new HelpInfoButton(this.rootStage, this, url);
        helpInfoButton.setScale(helpInfoButton.getScaleX() * 0.79f);
        this.contentLayer.addActor(helpInfoButton);
        this.autoDisposables.add(helpInfoButton);
        PositionUtil.setAnchor(helpInfoButton, 18, -165, -5);
    }

    private void initCloseButton() {
        final CloseButton closeButton = new CloseButton(this.rootStage) {
            @Override
            public void onClick() {
                SaveLayoutScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        this.contentLayer.addActor(closeButton);
        this.autoDisposables.add(closeButton);
        // The close button is kept 5 units from the corner, plus the device corner offset on each
        // axis.
        final float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        final float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(closeButton, 18, xPos, yPos);
    }

    @Override
    public void showScene(final Group parent) {
        // If the data was fetched before, the scene is shown at once with no network request.
        if (this.layoutSaveDataManager.hasAlreadyFetchedLayoutSaveDatas(this.rootStage.gameData)) {
            super.showScene(parent);
            return;
        }

        // The loading layer stays up until the fetch callback runs, and the scene is not shown
        // before the data arrives.
        this.rootStage.loadingLayer.showAndInitWaitMode();
        this.layoutSaveDataManager.fetchLayoutSaveDatas(this.rootStage, new LayoutSaveDataManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        SaveLayoutScene.super.showScene(parent);
                    }
                });
            }

            @Override
            public void onFailure() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // Open and immediately close without animation, then show the error on the parent
                        useAnimation = false;
                        // The flag must be set before super.showScene, because showScene runs
                        // init, which checks it.
                        SaveLayoutScene.this.failedToFetchLayoutData = true;
                        SaveLayoutScene.super.showScene(parent);
                        closeScene();
                        // The error dialog is attached to the parent because this scene has
                        // already closed.
                        new NetworkErrorDialog(rootStage).showScene(parent);
                    }
                });
            }
        });
    }

    @Override
    protected void dispose() {
        // The pixmap is disposed on every path, including a failed fetch.
        this.pixmap.dispose();
        // The atlas set is loaded only in init, which returns early when the fetch failed, so it
        // is unloaded only in the other case.
        if (!this.failedToFetchLayoutData) {
            ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SAVE_LAYOUT);
        }
    }
}
