/*
 * Builds the in-game menu window: a main layer with two rows of icon buttons, plus a settings
 * layer and, when ChangeLandManager allows it, a land-change layer. Both sub-layers take the main
 * layer's place in the same window. Each button is backed by a MenuItem constant whose onClick
 * opens a sub-layer, another scene, a browser URL or the title screen. showMenuItemLayer fades the
 * main layer out and a sub-layer in while blockLayer stops input, and hideMenuItemLayer reverses
 * that. Back and the close button first leave an open sub-layer and only close the whole scene
 * from the main layer.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.changeland.ChangeLandLayer;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.issue.TransferScene;

public class MenuScene extends RibbonWindow {
    /**
     * Holds the two button rows; it is faded out while a sub-layer is showing.
     */
    private final Group mainLayer = new Group();
    /**
     * Passed into every MenuItem click so items can hide or change the farm scene.
     */
    public final FarmScene farmScene;
    private final MenuSettingLayer settingLayer;
    /**
     * Built for every menu, but added to the window only when shouldShowChangeLandButton is true.
     */
    private final ChangeLandLayer changeLandLayer;

    public MenuScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        settingLayer = new MenuSettingLayer(rootStage, this);
        changeLandLayer = new ChangeLandLayer(rootStage, this);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        // All three layers take the window's size so they overlap exactly and can be swapped with
        // fades.
        mainLayer.setSize(window.getWidth(), window.getHeight());
        settingLayer.setSize(window.getWidth(), window.getHeight());
        changeLandLayer.setSize(window.getWidth(), window.getHeight());

        window.addActor(mainLayer);

        // Always attached, because showMenuItemLayer and hideMenuItemLayer act only on layers that
        // are children of window.
        autoDisposables.add(settingLayer);
        window.addActor(settingLayer);

        final boolean showChangeLandButton = shouldShowChangeLandButton();
        // When the layer is not added, the CHANGE_LAND button is left out too, and the children
        // checks in show and hide skip this layer.
        if (showChangeLandButton) {
            window.addActor(changeLandLayer);
            autoDisposables.add(changeLandLayer);
        }

        title.setText(LocalizeHolder.INSTANCE.getText("pt_menu"), 32, 0, Color.BLACK, -1);

        // Row 1 takes indices 0 to 3 and row 2 takes indices 4 to 7. With seven items row 2 gets
        // three buttons because index 7 is skipped; with eight items both rows get four.
        Array<MenuItem> menuItems = getMenuItems(showChangeLandButton);
        HorizontalGroup menuRow1 = createMenuRow(menuItems, 0, 3);
        HorizontalGroup menuRow2 = createMenuRow(menuItems, 4, 7);
        mainLayer.addActor(menuRow1);
        mainLayer.addActor(menuRow2);
        // The rows are centred 70 units above and 70 units below the middle.
        PositionUtil.setCenter(menuRow1, 0, 70);
        PositionUtil.setCenter(menuRow2, 0, -70);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeMenuScene();
            }
        };
        // Shrinks the close button to 79% of whatever scale CloseButton set.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = "se/dialog2.wav";
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
    }

    /**
     * Hides the inherited fill actor while the window itself stays visible.
     */
    public void hideBackground() {
        fill.setVisible(false);
    }

    /**
     * メニュー項目の一覧を作る
     *
     * @return 土地変更ボタンを表示するかどうかによって決まる
     */
    private static Array<MenuItem> getMenuItems(boolean showLandChangeButton) {
        // Both lists keep the same order. The land-change entry is inserted fourth, which pushes
        // CHANGE_NAME from the first row to the second.
        Array<MenuItem> result = new Array<>();

        if (!showLandChangeButton) {
            result.add(MenuItem.SETTING);
            result.add(MenuItem.NEWS);
            result.add(MenuItem.COLLECTION);
            result.add(MenuItem.CHANGE_NAME);
            result.add(MenuItem.CHANGE_MACHINE);
            result.add(MenuItem.INFORMATION);
            result.add(MenuItem.TO_TITLE);
        } else {
            result.add(MenuItem.SETTING);
            result.add(MenuItem.NEWS);
            result.add(MenuItem.COLLECTION);
            result.add(MenuItem.CHANGE_LAND);
            result.add(MenuItem.CHANGE_NAME);
            result.add(MenuItem.CHANGE_MACHINE);
            result.add(MenuItem.INFORMATION);
            result.add(MenuItem.TO_TITLE);
        }

        return result;
    }

    private boolean shouldShowChangeLandButton() {
        return ChangeLandManager.canChangeLand(rootStage.gameData);
    }

    /**
     * Adds the items from startIndex to endIndex inclusive and ignores indices past the end of the
     * list, so a short list gives a shorter or empty row. pack sizes the group to its children so
     * it can be centred.
     */
    private HorizontalGroup createMenuRow(Array<MenuItem> menuItems, int startIndex, int endIndex) {
        HorizontalGroup result = new HorizontalGroup();
        result.space(17.5f);

        for (int i = startIndex; i <= endIndex; i++) {
            if (i < menuItems.size) {
                Group menu = createMenu(menuItems.get(i));
                result.addActor(menu);
            }
        }

        result.pack();
        return result;
    }


    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void onBack() {
        // Back is ignored while blockLayer or fadeLayer is visible, which covers the sub-layer
        // fade-in and scene fades.
        if (!rootStage.blockLayer.isVisible() && !rootStage.fadeLayer.isVisible()) {
            closeMenuScene();
        }
    }

    private Group createMenu(final MenuItem item) {
        Group group = new Group();
        // Each cell is a fixed 128 by 130 group holding a label and the icon button, so
        // HorizontalGroup spaces cells evenly.
        group.setSize(128, 130);

        TextObject to = new TextObject(rootStage, 128, 32);
        to.setFont(1);
        to.setText(item.getTitle(), item.fontSize, 0, Color.BLACK, -1);
        group.addActor(to);
        PositionUtil.setAnchor(to, 2, 0, 0);
        // The label goes into the scene's autoDisposables list rather than being tracked by the
        // group.
        autoDisposables.add(to);

        TextureAtlas atlas = rootStage.assetManager.get(item.atlasName, TextureAtlas.class);
        MenuButton button = new MenuButton(atlas.findRegion(item.regionName)) {
            @Override
            public void onClick() {
                item.onClick(MenuScene.this, farmScene);
            }
        };
        // 42/80 gives a scale of 0.525.
        button.setScale(42f / 80f);
        group.addActor(button);
        PositionUtil.setAnchor(button, 2, 0, -32);
        // Only some items get a badge; getBadgeText decides which.
        button.setBadge(item);

        return group;
    }

    private void closeMenuScene() {
        // An open settings layer is closed first, then an open land-change layer. The whole scene
        // closes only when neither is visible. A land-change layer that was never added stays
        // hidden from its constructor.
        if (settingLayer.isVisible()) {
            hideMenuItemLayer(settingLayer);
        } else if (changeLandLayer.isVisible()) {
            hideMenuItemLayer(changeLandLayer);
        } else {
            closeScene();
        }
    }

    void hideMenuItemLayer(MenuItemLayer menuItemLayer) {
        // Does nothing for a layer that is not in the window. Otherwise the layer fades out over
        // 0.3 seconds and is hidden, and then the main layer restores the menu title and fades
        // back in.
        if (window.getChildren().contains(menuItemLayer, true)) {
            menuItemLayer.addAction(Actions.sequence(
                    Actions.fadeOut(0.3f, Interpolation.fade),
                    Actions.hide(),
                    getShowMainLayerAction()
            ));
        }
    }

    private Action getShowMainLayerAction() {
        // As in getShowAction, this sequence is attached to mainLayer only when the action runs,
        // which is after the sub-layer has been hidden.
        return Actions.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(LocalizeHolder.INSTANCE.getText("pt_menu"), 32, 0, Color.BLACK, -1);
                    }
                }),
                Actions.show(),
                Actions.fadeIn(0.3f, Interpolation.fade)
        ), mainLayer);
    }

    void showMenuItemLayer(MenuItemLayer menuItemLayer, String title, int fontSize) {
        // blockLayer is shown first so input is blocked through both 0.3 second fades. The
        // afterShow action hides it again once the sub-layer has faded in. The sub-layer's show
        // sequence starts only after mainLayer has faded out.
        if (window.getChildren().contains(menuItemLayer, true)) {
            rootStage.blockLayer.setVisible(true);
            Action afterShowSettingLayerAction = Actions.addAction(Actions.hide(), rootStage.blockLayer);
            mainLayer.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade),
                    menuItemLayer.getShowAction(afterShowSettingLayerAction, title, fontSize)));
        }
    }

    /**
     * Gives classes in this package access to the scene's autoDisposables list.
     */
    Array<Disposable> getAutoDisposable() {
        return autoDisposables;
    }

    /**
     * Square button that disables itself in init and is covered by a half-transparent black shade
     * with a question mark on top.
     */
    private abstract class DisableButton extends SquareButton {
        private final TextObject question = new TextObject(rootStage, 64, 64);
        private final AtlasImage shade;

        public DisableButton() {
            super(MenuScene.this.rootStage);
            question.setFont(1);
            question.setText("?", 50, 0, -1);

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            shade = new AtlasImage(atlas.findRegion("common_button_square")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-colour shader applies to this draw only. Resetting it to null
                    // afterwards lets following actors draw with the default shader.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
        }

        @Override
        public void init() {
            super.init();
            setEnabled(false);

            imageGroup.addActor(shade);
            shade.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.5f);
            shade.setScale(shade.getScaleX() * 1.01f);
            PositionUtil.setCenter(shade, 0, 0);

            imageGroup.addActor(question);
            PositionUtil.setCenter(question, 0, 0);
        }
    }

    /**
     * Icon button for one MenuItem. The icon is built in init from the region given at
     * construction, and every button uses the dialog1 click sound.
     */
    private abstract class MenuButton extends SquareButton {
        private final TextureAtlas.AtlasRegion region;

        public MenuButton(TextureAtlas.AtlasRegion region) {
            super(MenuScene.this.rootStage);
            this.region = region;
            this.se = "se/dialog1.wav";
        }

        @Override
        public void init() {
            super.init();
            AtlasImage img = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the icon so the icon sits on top of it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(img);
            img.setScale(1.2f);
            PositionUtil.setCenter(img, 0, 0);
        }

        public void setBadge(MenuItem item) {
            String text = getBadgeText(item);
            // A null text means no badge is created.
            if (text != null) {
                BadgeObject badge = new BadgeObject(rootStage);
                badge.setScale(0.5f);
                imageGroup.addActor(badge);
                PositionUtil.setCenter(badge, 75, -60);
                badge.updateText(text);
            }
        }

        /**
         * Only COLLECTION can get a badge, showing CollectionManager.getTotalStarNotDisplay. For
         * example, 3 gives "3", while 0 or less gives null and no badge.
         */
        private String getBadgeText(MenuItem item) {
            String s;

            switch (item) {
                case COLLECTION:
                    int starNotDisplayed = CollectionManager.getTotalStarNotDisplay(rootStage.gameData);
                    if (starNotDisplayed > 0) {
                        s = Integer.toString(starNotDisplayed);
                    } else {
                        s = null;
                    }
                    break;
                default:
                    s = null;
                    break;
            }

            return s;
        }
    }

    /**
     * Lets each MenuItem constant carry its own click behaviour, with access to the menu and the
     * farm scene.
     */
    private interface MenuClickHandler {
        void onClick(MenuScene scene, FarmScene farmScene);
    }

    /**
     * Each constant holds a localisation key for its title, a label font size, and the atlas and
     * region of its icon, and overrides onClick. The on-screen order comes from getMenuItems, not
     * from declaration order.
     */
    private enum MenuItem implements MenuClickHandler {
        SETTING("pt_option", 18, "image/menu.txt", "menu_icon_option", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // Swaps the main layer for the settings layer, titled with the "option" text at
                // size 32.
                scene.showMenuItemLayer(scene.settingLayer, LocalizeHolder.INSTANCE.getText("option"), 32);
            }
        },
        NEWS("pt_news", 18, "image/menu.txt", "menu_icon_news", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // The news URL depends on the session language and the platform OS name, and the
                // page opens in a FramedWebViewScene shown over this menu.
                String osName = scene.rootStage.environment.getOsName();
                String url = Url.getNewsUrl(scene.rootStage.gameData.sessionData.lang, osName);
                FramedWebViewScene newsScene = new FramedWebViewScene(scene.rootStage, url, true);
                newsScene.showScene(scene);
            }
        },
        COLLECTION("pt_collection", 18, "image/menu.txt", "menu_icon_collection", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // The collection opens without animation, and the menu closes without its close
                // sound. Once the collection has shown, the farm scene is hidden. When the
                // collection starts closing, the farm's main status, hidden below, is shown again.
                CollectionScene cs = new CollectionScene(scene.rootStage, CollectionTab.Type.CHARA, farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        farmScene.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        farmScene.mainStatus.setVisible(true);
                    }
                };
                cs.useAnimation = false;
                cs.showQueue();
                scene.closeSe = null;
                scene.closeScene();
                farmScene.mainStatus.setVisible(false);
            }
        },
        CHANGE_NAME("pt_name_change", 18, "image/menu.txt", "menu_icon_name", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                NameChangeScene nextScene = new NameChangeScene(scene.rootStage);
                nextScene.showScene(scene);
            }
        },
        CHANGE_MACHINE("pt_transfer", 18, "image/menu.txt", "menu_icon_modelchange", true) {
            @Override
            public void onClick(final MenuScene scene, FarmScene farmScene) {
                Logger.debug("機種変更-クリック");

                // A tokenStatus of -1 makes it confirm the token status through TransferManager
                // first, with the loading layer in wait mode. Any other value opens TransferScene
                // directly.
                if (scene.rootStage.gameData.sessionData.tokenStatus == -1) {
                    scene.rootStage.loadingLayer.showAndInitWaitMode();
                    TransferManager.confirmTokenStatus(scene.rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
                        @Override
                        public void onSuccess(ModelChangeReq response) {
                            scene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    TransferScene nextScene = new TransferScene(scene.rootStage, scene);
                                    nextScene.showScene(scene);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, byte[] response) {
                            scene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    // The menu closes in both branches. The network error dialog
                                    // is queued only when the popup queue holds fewer than two
                                    // entries.
                                    if (scene.rootStage.popupLayer.getQueueSize() >= 2) {
                                        scene.closeScene();
                                    } else {
                                        NetworkErrorDialog dialog = new NetworkErrorDialog(scene.rootStage);
                                        scene.closeScene();
                                        dialog.showQueue();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    TransferScene nextScene = new TransferScene(scene.rootStage, scene);
                    nextScene.showScene(scene);
                }
            }
        },
        INFORMATION("pt_tips", 18, "image/menu.txt", "menu_icon_capture", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                Logger.debug("サポート-クリック");
                // Opens the support page outside the game through libGDX's Gdx.net.openURI.
                Gdx.net.openURI(Url.getSupportUrl(scene.rootStage));
            }
        },
        TO_TITLE("pt_back_to_title", 15, "image/menu.txt", "menu_icon_title", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                // The menu closes with no animation and no close sound before the title switch.
                scene.useAnimation = false;
                scene.closeSe = null;
                scene.closeScene();
                // When isShowingMoominHouse() is true, homeScene.isShowBlockerWhenSceneClosing is
                // cleared before leaving.
                if (farmScene.isShowingMoominHouse()) {
                    farmScene.homeScene.isShowBlockerWhenSceneClosing = false;
                }
                // The title switch happens only when the popup queue holds at most one entry.
                if (scene.rootStage.popupLayer.getQueueSize() <= 1) {
                    scene.rootStage.goToTitle();
                }
            }
        },
        CHANGE_LAND("pt_bgchange", 18, "image/menu.txt", "menu_icon_land", true) {
            @Override
            public void onClick(MenuScene scene, FarmScene farmScene) {
                Logger.debug("地面色変更-クリック");

                final boolean isNyoroIsland = scene.farmScene.isShowingNyoroIsland();
                if (isNyoroIsland) {
                    // ニョロ島では 土地 (ニョロ島以外の色) 変更ができない
                    MessageDialog cannotChangeLandDialog = new MessageDialog(scene.rootStage, "", LocalizeHolder.INSTANCE.getText("bg_change8"), true) {
                        // Left empty, so pressing OK triggers no extra action.
                        @Override
                        public void onOk() {
                            // do nothing...
                        }

                        @Override
                        protected void showContent(String text) {
                            // お知らせ位置調整
                            content = new TextObject(rootStage, 1024, 256);
                            content.setFont(1);
                            content.setText(text, 27, 0, Color.BLACK, 480);
                            autoDisposables.add(content);
                            // Starts fully transparent so the fade-in below begins from nothing.
                            content.getColor().a = 0;
                            window.addActor(content);
                            PositionUtil.setAnchor(content, 1, 0, 60);
                            content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                        }
                    };
                    cannotChangeLandDialog.showScene(scene);
                } else {
                    // Otherwise the land-change layer takes the main layer's place, titled with
                    // the "bg_change1" text at size 27.
                    scene.showMenuItemLayer(scene.changeLandLayer, LocalizeHolder.INSTANCE.getText("bg_change1"), 27);
                }
            }
        };

        /**
         * Localisation key that getTitle looks up on every call.
         */
        private final String titleId;
        /**
         * Label font size: 15 for TO_TITLE and 18 for every other item.
         */
        private final int fontSize;
        private final String atlasName;
        private final String regionName;
        private final boolean enable;

        MenuItem(String titleId, int fontSize, String atlasName, String regionName, boolean enable) {
            this.titleId = titleId;
            this.fontSize = fontSize;
            this.atlasName = atlasName;
            this.regionName = regionName;
            this.enable = enable;
        }

        public String getTitle() {
            return LocalizeHolder.INSTANCE.getText(titleId);
        }
    }
}
