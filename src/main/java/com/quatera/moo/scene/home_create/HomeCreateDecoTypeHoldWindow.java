/*
 * Builds a popup for the create type chosen by a HomeConstants constant and plays a sound when it
 * opens. The popup has a shadowed background that also sets the window's size, a translucent crop
 * of the store background texture, four mirrored flower images, a ribbon header with a localized
 * title, the type's character image, a localized message and an OK button that closes the scene.
 * The constructor loads the HOME_CREATE_LEVEL_UP atlas set and blocks until it is loaded, so init
 * can fetch atlases right away; dispose unloads that same set. init must call initBg before
 * anything reads the window's width or height, because only initBg gives the window a size.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;

public class HomeCreateDecoTypeHoldWindow extends SceneObject {

    /**
     * Looked up once in the constructor; init reads only its chara_img.
     */
    private CreateType createType;

    public HomeCreateDecoTypeHoldWindow(RootStage rootStage) {
        super(rootStage);
        createType = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_SNUFKIN);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
        // Blocking wait: init calls assetManager.get on these atlases, and get throws for an asset
        // that is still loading.
        this.rootStage.assetManager.finishLoading();
    }

    @Override
    protected void init(Group contentLayer) {
        rootStage.seManager.play("se/success3.mp3");
        final Group window = new Group();
        contentLayer.addActor(window);
        initBg(window);

        // Caps the window at 120 units under the game height; for example, a 750-high window
        // against a 600 limit gets scale 0.8, which every child added to the window shares.
        final float maxHeight = RootStage.GAME_HEIGHT - 120;
        if (window.getHeight() > maxHeight) {
            window.setScale(maxHeight / window.getHeight());
        }

        Group group = new Group();
        window.addActor(group);
        AtlasRegion windowRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
        AtlasImage windowImage = new AtlasImage(windowRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so it lies beneath it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        windowImage.setScale(0.6f, 0.45f);
        // The group takes the ribbon's scaled size, e.g. a 500x200 region at 0.6x0.45 gives
        // 300x90, so anchors inside the group line up with the ribbon as drawn.
        group.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
        window.addActor(group);
        PositionUtil.setAnchor(group, 2, 0, 30);
        group.addActor(windowImage);
        PositionUtil.setAnchor(windowImage, 1, 0, 0);

        String title = LocalizeHolder.INSTANCE.getText("home_create15");
        TextObject titleTextObject = new TextObject(rootStage, 512, 32);
        titleTextObject.setFont(1);
        this.autoDisposables.add(titleTextObject);
        // The first element of the returned array is used as the rendered text width.
        int[] titleSize = titleTextObject.setText(title, 30, 0, Color.BLACK, -1);

        // Keeps 80 units free on each side of the ribbon; with a 300-wide ribbon, a 200-wide title
        // scales to 140/200 = 0.7.
        if (group.getWidth() - 160 < titleSize[0]) {
            titleTextObject.setScale((group.getWidth() - 160) / titleSize[0]);
        }

        group.addActor(titleTextObject);
        PositionUtil.setAnchor(titleTextObject, 4, 0, 25);

        TextureAtlas atlas = this.rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        // A chara_img of "name_3.png" becomes "name_3", then ["name", "3"], which selects region
        // "name" with index 3 from the home_create atlas.
        String fileName = HomeCreateLogic.cutPng(createType.chara_img);
        String[] fileIndex = HomeCreateLogic.getFileNameAndIndex(fileName);
        AtlasRegion charaRegion = atlas.findRegion(fileIndex[0], Integer.parseInt(fileIndex[1]));
        AtlasImage charaImage = new AtlasImage(charaRegion);
        charaImage.setScale(1.2f);
        window.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, 1, 0, 20);

        String messageText = LocalizeHolder.INSTANCE.getText("home_create16");
        TextObject messageTextObject = new TextObject(rootStage, 1024, 64);
        messageTextObject.setFont(1);
        this.autoDisposables.add(messageTextObject);
        int[] size = messageTextObject.setText(messageText, 30, 0, Color.WHITE, -1);

        // The same shrink rule, measured against the whole window with 30 units of margin on each
        // side.
        if (window.getWidth() - 60 < size[0]) {
            messageTextObject.setScale((window.getWidth() - 60) / size[0]);
        }

        window.addActor(messageTextObject);
        PositionUtil.setAnchor(messageTextObject, 4, 0, 65);

        HomeCreateButton closeButton = new HomeCreateButton(rootStage, "button_ok") {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 4, 0, -33);
    }

    private void initBg(Group window) {
        AtlasRegion bgRegion = rootStage.assetManager.get("image/collection_window_detail4.txt", TextureAtlas.class).findRegion("collection_window_detail4");
        AtlasImage bgImage = new AtlasImage(bgRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };
        // Multiplies the existing scale instead of setting 0.7 outright.
        bgImage.setScale(bgImage.getScaleX() * 0.7f);
        // The window takes the scaled background size; the height cap and every anchor in init
        // measure against this.
        window.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
        PositionUtil.setCenter(window, 0, -26);
        window.addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);
        bgRegion = rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background");
        // A new region over the same texture, with its origin at half the source region's x plus
        // 100 and at y 140, sized to the window so the crop covers exactly the window's area.
        AtlasRegion bgRegion2 = new AtlasRegion(bgRegion.getTexture(), bgRegion.getRegionX() / 2 + 100, 140, (int) window.getWidth(), (int) window.getHeight());
        Image backgroundImage = new Image(bgRegion2);
        Color color = this.getColor();
        // Alpha is this scene's alpha minus 0.5, e.g. 1.0 becomes 0.5; it is added after bgImage,
        // so it draws over it.
        backgroundImage.setColor(color.r, color.g, color.b, color.a - .5f);
        window.addActor(backgroundImage);
        PositionUtil.setAnchor(backgroundImage, 1, 5, -5);
        TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage flower11 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
        window.addActor(flower11);
        // The negative x scale mirrors this flower against its partner; the pairs sit at x offsets
        // of +314/-314 and +285/-285.
        flower11.setScale(-0.75f, 0.75f);
        PositionUtil.setAnchor(flower11, 1, 314, 190);
        AtlasImage flower12 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
        window.addActor(flower12);
        flower12.setScale(0.75f);
        PositionUtil.setAnchor(flower12, 1, -314, 190);
        AtlasImage flower21 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower2"));
        window.addActor(flower21);
        flower21.setScale(0.75f);
        PositionUtil.setAnchor(flower21, 4, 285, -20);
        AtlasImage flower22 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower2"));
        window.addActor(flower22);
        flower22.setScale(-0.75f, 0.75f);
        PositionUtil.setAnchor(flower22, 4, -285, -20);
    }

    @Override
    public void dispose() {
        // Releases the atlas set the constructor loaded; the text objects were handed to
        // autoDisposables instead.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
    }
}
