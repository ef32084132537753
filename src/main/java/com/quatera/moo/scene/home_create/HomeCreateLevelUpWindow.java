/*
 * Shows a window after a create type levels up, using the same background and ribbon frame as
 * HomeCreateDecoTypeHoldWindow. On top of that frame it adds a two-layer star badge with the
 * stored level plus one and a sparkle effect, the type's character image, and a message whose font
 * shrinks step by step until it fits. For most types the message reports deco counts taken from
 * decoScene's model; one category gets a fixed text instead. Pressing OK closes this scene, then
 * either opens a character unlock window over decoScene or calls showButton on completeWindow. The
 * constructor loads the HOME_CREATE_LEVEL_UP atlas set synchronously, and dispose unloads it.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_create.layout.CreateLvIcon;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;

public class HomeCreateLevelUpWindow extends SceneObject {
    private CreateType createType;
    /**
     * Used only by the OK handler, which either passes it to the unlock window or calls
     * showButton(0) on it.
     */
    private HomeCreateCompleteWindow completeWindow;
    /**
     * Supplies the model for the message counts and is the scene the unlock window opens over.
     */
    private HomeCreateDecoScene decoScene;
    /**
     * May be null, in which case OK never opens the unlock window.
     */
    private CreateType unlock;

    public HomeCreateLevelUpWindow(RootStage rootStage, CreateType createType, HomeCreateDecoScene decoScene
            , HomeCreateCompleteWindow completeWindow, CreateType unlock) {
        super(rootStage);
        this.createType = createType;
        this.completeWindow = completeWindow;
        this.decoScene = decoScene;
        this.unlock = unlock;
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
        // Blocks until the atlas set is loaded, because init fetches atlases from assetManager
        // directly.
        this.rootStage.assetManager.finishLoading();
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void init(Group contentLayer) {
        rootStage.seManager.play("se/success3.mp3");
        final Group window = new Group();
        contentLayer.addActor(window);
        initBg(window);
        // Same height cap as elsewhere: a 750-high window against a 600 limit gets scale 0.8.
        final float maxHeight = RootStage.GAME_HEIGHT - 120;
        if (window.getHeight() > maxHeight) {
            window.setScale(maxHeight / window.getHeight());
        }

        // Despite its name, this is the home_create atlas; it supplies the level logo and the
        // character region.
        TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

        Group group = new Group();
        window.addActor(group);
        AtlasRegion windowRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
        AtlasImage windowImage = new AtlasImage(windowRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        windowImage.setScale(0.6f, 0.45f);
        group.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
        window.addActor(group);
        PositionUtil.setAnchor(group, 2, 0, 20);
        group.addActor(windowImage);
        PositionUtil.setAnchor(windowImage, 1, 0, 0);

        Group starGroup = new Group();
        HomeCreateStar star = HomeCreateStar.largeStar(this.rootStage);
        starGroup.setSize(star.getWidth(), star.getHeight());
        group.addActor(starGroup);
        PositionUtil.setAnchor(starGroup, 1, -140, 10);

        starGroup.addActor(star);
        PositionUtil.setAnchor(star, 1, 0, 0);
        // The star is scaled up after starGroup has already taken the star's unscaled size.
        star.setScale(star.getScaleX() * 1.25f);

        CreateLvIcon starTitle = new CreateLvIcon(rootStage);
        // Scales the level icon to 35 units wide, e.g. a 70-wide icon gets 0.5.
        starTitle.setScale(35 / starTitle.getWidth());
        starGroup.addActor(starTitle);
        PositionUtil.setAnchor(starTitle, 1, -20, 0);
        // Shows the level stored in gameData for createType.id plus one, so a stored 4 displays
        // "5".
        String lvText = String.valueOf(HomeDataManager.getCreateLv(this.rootStage.gameData, createType.id) + 1);
        TextObject lvTextObject = new TextObject(rootStage, 128, 64);
        lvTextObject.setFont(2);
        this.autoDisposables.add(lvTextObject);
        lvTextObject.setText(lvText, 42, 0, Color.WHITE, -1);
        starGroup.addActor(lvTextObject);
        PositionUtil.setAnchor(lvTextObject, 1, 5, -5);
        KiraEffectObject kiraEffect = new KiraEffectObject(rootStage.assetManager);
        kiraEffect.setScale(0.65f);
        // Added last to starGroup, so it draws over the star, the icon and the number.
        starGroup.addActor(kiraEffect);
        PositionUtil.setAnchor(kiraEffect, 1, 0, 0);
        AtlasRegion nextDegreeRegion = commonAtlas.findRegion("create_lv_font_logo");
        AtlasImage nextDegreeImage = new AtlasImage(nextDegreeRegion);
        nextDegreeImage.setScale(1.125f);
        group.addActor(nextDegreeImage);
        PositionUtil.setAnchor(nextDegreeImage, 1, 25, 7);

        String fileName = HomeCreateLogic.cutPng(createType.chara_img);
        String[] fileIndex = HomeCreateLogic.getFileNameAndIndex(fileName);
        // chara_img "name_3.png" resolves to region "name" with index 3, through cutPng and
        // getFileNameAndIndex.
        AtlasRegion charaRegion = commonAtlas.findRegion(fileIndex[0], Integer.parseInt(fileIndex[1]));
        AtlasImage charaImage = new AtlasImage(charaRegion);
        charaImage.setScale(1.2f);
        window.addActor(charaImage);
        PositionUtil.setAnchor(charaImage, 1, 0, 13);

        String messageText;
        // This category gets the fixed text home_create19 with no counts.
        if (HomeCreateCategoryModel.isSnufkin(createType)) {
            messageText = LocalizeHolder.INSTANCE.getText("home_create19");
        } else {
            // The first count uses the stored level of the deco scene's own category type, which
            // is read from decoScene's model rather than from the createType field.
            String lestDeco = String.valueOf(decoScene.model.lestDecoCount(HomeDataManager.getCreateLv(this.rootStage.gameData, this.decoScene.model.categoryModel.createType.id)));
            // The second count uses the level that getCreateLv derives from total_count + 1, e.g.
            // total_count 9 asks for the level of 10.
            String nextDeco = String.valueOf(decoScene.model.lestDecoCount(HomeCreateCategoryModel.getCreateLv(decoScene.model.categoryModel.createType, this.decoScene.model.categoryModel.data.total_count + 1)));
            messageText = LocalizeHolder.INSTANCE.getText("home_create8", lestDeco, nextDeco);
        }

        final TextObject messageTextObject = new TextObject(rootStage, 1024, 32);
        messageTextObject.setFont(1);
        this.autoDisposables.add(messageTextObject);
        float initialSize = 30;
        int[] size = messageTextObject.setText(messageText, initialSize, 0, Color.WHITE, -1);

        // Lowers the font size by one and re-renders until the width fits within window width
        // minus 40; in a 600-wide window the text must reach 560 or less.
        final float MAX_SIZE = window.getWidth() - 40;
        if (MAX_SIZE < size[0]) {
            for (; MAX_SIZE < size[0]; ) {
                initialSize--;
                size = messageTextObject.setText(messageText, initialSize, 0, Color.WHITE, -1);
            }
        }

        window.addActor(messageTextObject);
        PositionUtil.setAnchor(messageTextObject, 4, 0, 50);

        HomeCreateButton closeButton = new HomeCreateButton(rootStage, "button_ok") {
            @Override
            public void onClick() {
                // Closes this window first, so the next window opens after it is gone.
                closeScene();

                // The unlock window opens only when unlock is non-null and both
                // checkCreateCharaStatus and checkTutorialFinish hold for it in gameData; it
                // receives completeWindow so that window can still be reached afterwards.
                if (unlock != null && HomeCreateCategoryModel.checkCreateCharaStatus(rootStage.gameData, unlock)
                        && HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, unlock)) {
                    final HomeCreateCharaUnlockWindow window = new HomeCreateCharaUnlockWindow(rootStage, unlock, completeWindow);
                    window.showScene(decoScene);
                } else {
                    // Every other case reveals completeWindow's button with argument 0.
                    completeWindow.showButton(0);
                }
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
        bgImage.setScale(bgImage.getScaleX() * 0.7f);
        // The window size comes from the 0.7-scaled background; init's height cap and anchors
        // depend on it.
        window.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
        PositionUtil.setCenter(window, 0, -26);
        window.addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);
        bgRegion = rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background");
        // Crops the store background texture to the window's size, starting at half the source
        // region's x plus 100 and at y 140.
        AtlasRegion bgRegion2 = new AtlasRegion(bgRegion.getTexture(), bgRegion.getRegionX() / 2 + 100, 140, (int) window.getWidth(), (int) window.getHeight());
        Image backgroundImage = new Image(bgRegion2);
        Color color = this.getColor();
        // Half a unit less alpha than the scene's colour; it is drawn over bgImage because it is
        // added after it.
        backgroundImage.setColor(color.r, color.g, color.b, color.a - .5f);
        window.addActor(backgroundImage);
        PositionUtil.setAnchor(backgroundImage, 1, 5, -5);
        TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage flower11 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
        window.addActor(flower11);
        // Negative x scale mirrors the flower so each pair faces each other across the window.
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
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
    }

    /**
     * Star badge made of two copies of one atlas region. The first copy is tinted with edging,
     * scaled 1.2 and sets the component size. The second is tinted with color and centred on top
     * at its own scale, so an edging-coloured rim shows around it.
     */
    private static class HomeCreateStar extends AbstractComponent {
        private static final String REGION = "collection_icon_star";

        private final RootStage rootStage;
        private final Color color;
        private final Color edging;

        private HomeCreateStar(RootStage rootStage, Color color, Color edging) {
            this.rootStage = rootStage;
            this.color = color;
            this.edging = edging;
        }

        public static HomeCreateStar largeStar(RootStage rootStage) {
            // Passes fixed fill and rim colours to the private constructor.
            return new HomeCreateStar(rootStage, new Color(0.90980393f, 0.3882353f, 0.54509807f, 1), new Color(0.91764706f, 0.7058824f, 0.76862746f, 1));
        }

        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            AtlasImage whiteStar = new AtlasImage(atlas.findRegion(REGION));
            // A null edging would leave the rim copy untinted.
            if (edging != null) {
                whiteStar.setColor(edging);
            }
            whiteStar.setScale(1.2f);
            addActor(whiteStar);
            // The size comes from the larger rim copy, so centring both copies measures against
            // the outer extent.
            setSize(whiteStar.getWidth() * whiteStar.getScaleX(), whiteStar.getHeight() * whiteStar.getScaleY());
            PositionUtil.setCenter(whiteStar, 0, 0);

            AtlasImage yellowStar = new AtlasImage(atlas.findRegion(REGION));
            yellowStar.setColor(this.color.r, this.color.g, this.color.b, this.color.a);
            addActor(yellowStar);
            PositionUtil.setCenter(yellowStar, 0, 0);
        }
    }
}
