/*
 * Builds and animates the result window shown after a decoration is crafted. init lays out the
 * crafted item's image, a sparkle effect, a rarity badge when rare is 3 or more, a row of stars, a
 * "new" banner on first acquisition and the item name on a ribbon, then calls showAction.
 * showAction schedules timed animations whose start delays add up: the banner first, then the
 * rarity badge, then either a hand-off to HomeCreateSkillUpWindow or showButton. showButton runs
 * buildLestAction, whose remaining-count panel animates before the confirm button and an optional
 * close button are added. Both buttons go through close(), which updates collection state, deploys
 * the model and closes this window and the deco scene.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

/**
 * 家具作成結果
 */
public class HomeCreateCompleteWindow extends CommonWindow {
    /**
     * Content group of 620 by 380 centred in the window; the background, item image, badge, stars
     * and banner are positioned inside it.
     */
    private Group baseGroup;
    private RootStage rootStage;
    private Group rareGroup;
    private HomeCreateData.HomeCreateCategoryData data;
    private HomeCreateDecoScene decoScene;
    private CloseButton closeButton;
    private Group newGroup;
    /**
     * The three parts of the new banner, created fully transparent in init and brought in one
     * after another by showAction.
     */
    private AtlasImage imgN, imgE, imgW;
    /**
     * Count returned by model.lestDecoCount for the level after this creation; buildLestAction
     * sets it, and its animation shows this value minus one.
     */
    private int lestCnt;
    private EdgingTextObject lestCountText;
    private EdgingTextObject lestText;
    private Group lestGroup;

    /**
     * Looks up the category data by the create type id of the deco scene's category, and sets the
     * opening sound effect path.
     */
    public HomeCreateCompleteWindow(RootStage rootStage, HomeCreateDecoScene decoScene) {
        super(rootStage);
        this.rootStage = rootStage;
        this.decoScene = decoScene;
        this.data = HomeCreateDataManager.getCategoryData(rootStage.gameData, decoScene.model.categoryModel.createType.id);
        this.openSe = "se/success1.mp3";
    }

    /**
     * Actors are added in drawing order, so each one added later draws over the earlier ones;
     * showAction is called only after every animated actor exists.
     */
    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        baseGroup = new Group();
        baseGroup.setSize(620, 380);
        window.addActor(baseGroup);
        PositionUtil.setCenter(baseGroup, -5, 0);

        TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        TextureAtlas homeCreateAtlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            AtlasImage img = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
            baseGroup.addActor(img);
            // Scales width and height separately so the popup background fills the 620 by 380
            // group exactly.
            img.setScale(baseGroup.getWidth() / img.getWidth(), baseGroup.getHeight() / img.getHeight());
            PositionUtil.setCenter(img, 0, 5);
        }
        {
            AtlasImage img = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_base"));
            // Scales the inner base to exactly 420 by 300, whatever the region's own size.
            img.setScale(420 / img.getWidth(), 300 / img.getHeight());
            baseGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 5);
        }
        {
            Actor decoImage = HomeCreateScene.getDecoImage(rootStage, decoScene.model.createDeco.id);
            // Fits the item into a 620 by 260 box, which is the group's height less 120 pixels.
            decoImage.setScale(HomeCreateLogic.getHomeFitScale(decoImage, baseGroup.getWidth(), baseGroup.getHeight() - 120));
            // Small items are enlarged: when both displayed sides are under 100, sw and sh are the
            // factors that would bring each side to 100, and the larger one is kept.
            if (decoImage.getWidth() * decoImage.getScaleX() < 100 && decoImage.getHeight() * decoImage.getScaleY() < 100) {
                float sw = 100 / (decoImage.getWidth() * decoImage.getScaleX());
                float sh = 100 / (decoImage.getHeight() * decoImage.getScaleY());
                // Keeps the larger factor. For a displayed size of 50 by 80, sw is 2 and sh is
                // 1.25, so sw stays 2 and the new scale is 12 / TextureAtlasConstants.SCALE.
                if (!(sh < sw)) sw = sh;
                // This replaces the earlier fit scale rather than multiplying it.
                decoImage.setScale(6 * sw / TextureAtlasConstants.SCALE);
            }
            baseGroup.addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.center, -5, 0);
        }

        KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        baseGroup.addActor(kira);
        PositionUtil.setAnchor(kira, Align.center, -5, 5);

        int rare = decoScene.model.categoryModel.data.rare;
        // The badge appears only for rare 3 and up. It starts at alpha 0 and is faded in by
        // showAction.
        if (3 <= rare) {
            rareGroup = new Group();
            Color c = rareGroup.getColor();
            rareGroup.setColor(c.r, c.g, c.b, 0);
            // Draws the shadow before the image so the image sits on top of it; the banner parts
            // and the ribbon below use the same override.
            AtlasImage base = new AtlasImage(homeCreateAtlas.findRegion("create_rarity_base")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            base.setScale(1.13f);
            // The group takes the scaled size of its base, so centring it at (-180, 100) and
            // centring children inside it line up.
            rareGroup.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
            baseGroup.addActor(rareGroup);
            PositionUtil.setCenter(rareGroup, -180, 100);
            rareGroup.addActor(base);
            PositionUtil.setCenter(base, 0, 0);

            // Picks the superrare art for rare 5 and up and the rare art for 3 or 4, with the
            // lowercase language name as suffix. Because this block only runs for rare 3 and up,
            // one branch always matches and img is never null here.
            AtlasImage img = null;
            if (5 <= rare) {
                img = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_superrare_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
            } else if (3 == rare || 4 == rare) {
                img = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_rare_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
            }
            img.setScale(0.95f);
            rareGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 0);
        }

        {
            Group group = new Group();
            // Width is one 50-pixel slot per star plus 10-pixel gaps. For rare 3 this gives 150 +
            // 20 = 170.
            group.setSize(rare * 50 + ((rare - 1) * 10), 50);
            int w = 0;
            // Stars are placed every 60 pixels from the left edge and scaled to 0.6, so the row is
            // centred as one group at the bottom.
            for (int i = 0; i < rare; i++) {
                Star star = Star.largeYellow(rootStage);
                group.addActor(star);
                star.setScale(0.6f);
                PositionUtil.setAnchor(star, Align.bottomLeft, w, 0);
                w += 60;
            }
            baseGroup.addActor(group);
            PositionUtil.setAnchor(group, Align.bottom, 0, 40);
        }
        // The banner is built only when isFirstGetDeco holds for the created decoration. Its parts
        // sit at x offsets of -55, 0 and 60 and stay invisible until animated.
        if (HomeCreateDecoModel.isFirstGetDeco(rootStage.gameData, decoScene.model.createDeco)) {
            newGroup = new Group();
            baseGroup.addActor(newGroup);
            PositionUtil.setAnchor(newGroup, Align.center, 0, 0);
            imgN = new AtlasImage(homeCreateAtlas.findRegion("create_get_new1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            imgN.setScale(1.3f);
            newGroup.addActor(imgN);
            PositionUtil.setAnchor(imgN, Align.center, -55, 0);
            Color c = imgN.getColor();
            imgN.setColor(c.r, c.g, c.b, 0);

            imgE = new AtlasImage(homeCreateAtlas.findRegion("create_get_new2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            imgE.setScale(1.3f);
            newGroup.addActor(imgE);
            PositionUtil.setAnchor(imgE, Align.center, 0, 0);
            c = imgE.getColor();
            imgE.setColor(c.r, c.g, c.b, 0);

            imgW = new AtlasImage(homeCreateAtlas.findRegion("create_get_new3")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            imgW.setScale(1.3f);
            newGroup.addActor(imgW);
            PositionUtil.setAnchor(imgW, Align.center, 60, 0);
            c = imgW.getColor();
            imgW.setColor(c.r, c.g, c.b, 0);
        }

        // The ribbon and the name are added to the window rather than to baseGroup, so they are
        // placed against the window, 200 and 205 pixels above its centre.
        AtlasImage img2 = new AtlasImage(commonAtlas.findRegion("common_window_ribon")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        img2.setScale(0.6f);
        window.addActor(img2);
        PositionUtil.setAnchor(img2, Align.center, 0, 200);

        TextObject text = new TextObject(rootStage, 512, 32);
        text.setFont(1);
        // deco_type 1 takes its name from HomeHolder and 2 from HomeBgHolder, joining name and sub
        // name; any other type leaves the text empty.
        String str = "";
        if (decoScene.model.createDeco.deco_type == 1) {
            Home home = HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id);
            str = home.getName(rootStage.gameData.sessionData.lang) + home.getSubName(rootStage.gameData.sessionData.lang);
        } else if (decoScene.model.createDeco.deco_type == 2) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id);
            str = homeBg.getName(rootStage.gameData.sessionData.lang) + homeBg.getSubName(rootStage.gameData.sessionData.lang);
        }
        // Shrinks the font one step at a time while the first value returned by setText is over
        // 400. At size 1 it is set once more; if still too wide, the size drops to 0 and the loop
        // ends with the size-1 text kept.
        int textDefaultSize = 28;
        int[] size = text.setText(str, textDefaultSize, 0, Color.BLACK, -1);
        while (400 < size[0]) {
            textDefaultSize--;
            if (0 >= textDefaultSize) break;
            size = text.setText(str, textDefaultSize, 0, Color.BLACK, -1);
        }

        window.addActor(text);
        PositionUtil.setAnchor(text, Align.center, 0, 205);
        // Registered so the text object is disposed together with the window.
        autoDisposables.add(text);
        showAction();
    }

    /**
     * Works on a running delay. It grows by 1.3 s when the banner is shown and by 1 s when the
     * badge is shown, and the final step waits on that total.
     */
    private void showAction() {
        SequenceAction seq = Actions.sequence();
        addAction(seq);
        float delay = 0;

        // The banner starts 0.5 s after opening. Each part drops 100 pixels while fading in over
        // 0.2 s, then squashes and restores its vertical scale. The parts start 0, 0.2 and 0.4 s
        // apart.
        if (null != newGroup) {
            newGroup.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    final float offsetY = 100;
                    // Bottom origin makes the vertical squash collapse toward the part's base
                    // instead of its centre.
                    imgN.setOrigin(Align.bottom);
                    imgN.setY(imgN.getY() + offsetY);
                    imgN.addAction(Actions.sequence(
                            Actions.parallel(Actions.moveBy(0, -offsetY, 0.2f), Actions.alpha(1.0f, 0.2f)),
                            Actions.scaleBy(0, -0.2f, 0.1f),
                            Actions.scaleBy(0, 0.2f, 0.1f)));

                    imgE.setOrigin(Align.bottom);
                    imgE.setY(imgE.getY() + offsetY);
                    imgE.addAction(Actions.sequence(
                            Actions.delay(0.2f),
                            Actions.parallel(Actions.moveBy(0, -offsetY, 0.2f), Actions.alpha(1.0f, 0.2f)),
                            Actions.scaleBy(0, -0.2f, 0.1f),
                            Actions.scaleBy(0, 0.2f, 0.1f)));

                    imgW.setOrigin(Align.bottom);
                    imgW.setY(imgW.getY() + offsetY);
                    imgW.addAction(Actions.sequence(
                            Actions.delay(0.4f),
                            Actions.parallel(Actions.moveBy(0, -offsetY, 0.2f), Actions.alpha(1.0f, 0.2f)),
                            Actions.scaleBy(0, -0.2f, 0.1f),
                            Actions.scaleBy(0, 0.2f, 0.1f)));

                    // Queued at the 0.5 s mark with its own 1.5 s wait, so at about 2 s the whole
                    // banner dips 5 pixels, then rises 30 while fading out.
                    newGroup.addAction(Actions.delay(1.5f, Actions.sequence(
                            Actions.parallel(
                                    Actions.scaleBy(0, -0.2f, 0.1f),
                                    Actions.moveBy(0, -5f, 0.1f)
                            ),
                            Actions.parallel(
                                    Actions.scaleBy(0, 0.2f, 0.2f),
                                    Actions.moveBy(0, 30f, 0.2f),
                                    Actions.alpha(0.0f, 0.2f)
                            ))));
                }
            })));
            // The last part lands at 0.5 + 0.4 + 0.2 = 1.1 s and finishes its squash at 1.3 s, so
            // the badge waits that long.
            delay += 1.3f;
        }
        if (null != rareGroup) {
            // Badge timeline: wait for the running delay, jump to scale 2, fade to 0.3 in 0.1 s,
            // hold 0.5 s, play a sound, shrink to 1 while becoming opaque, shake the window and
            // add sparkles, then bounce to 1.2 and back.
            SequenceAction rareSeq = Actions.sequence();
            rareGroup.addAction(rareSeq);
            rareSeq.addAction(Actions.delay(delay));
            rareSeq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rareGroup.setScale(2);
                }
            }));
            rareSeq.addAction(Actions.alpha(0.3f, 0.1f));
            rareSeq.addAction(Actions.delay(0.5f));
            rareSeq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play("se/game_start.mp3");
                }
            }));
            rareSeq.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.alpha(1, 0.2f)));
            rareSeq.addAction(Actions.parallel(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // One wobble of -3 then +3 degrees. The closing rotateBy of 0 adds
                            // only a 0.1 s pause.
                            window.addAction(Actions.sequence(Actions.repeat(1,
                                            Actions.sequence(Actions.rotateBy(-3, 0.05f), Actions.rotateBy(3, 0.05f))),
                                    Actions.rotateBy(0, 0.1f)));
                        }
                    }), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The sparkles go at (-180, 100) in baseGroup, the same spot the badge
                            // is centred on.
                            KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                            baseGroup.addActor(kira);
                            PositionUtil.setCenter(kira, -180, 100);
                        }
                    })));
            rareSeq.addAction(Actions.scaleTo(1.2f, 1.2f, 0.1f));
            rareSeq.addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));

            seq.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                @Override
                public void run() {
                }
            })));
            // The badge steps take about 0.1 + 0.5 + 0.3 + 0.1 + 0.1 = 1.1 s, and later steps wait
            // one more second.
            delay += 1f;
        }

        // Below create level 4 the window hides after 2 s plus the running delay and opens the
        // skill-up window, passing this window along. For example, with banner and badge both
        // shown the hand-off happens at 2 + 1.3 + 1 = 4.3 s.
        if (4 != HomeDataManager.getCreateLv(rootStage.gameData, decoScene.model.categoryModel.createType.id)) {
            addAction(Actions.sequence(Actions.delay(2 + delay), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Hidden rather than closed, so the window stays on the stage; showButton sets
                    // it visible again.
                    setVisible(false);
                    HomeCreateSkillUpWindow decoProductionScene = new HomeCreateSkillUpWindow(
                            rootStage,
                            decoScene.model.categoryModel.createType,
                            decoScene,
                            HomeCreateCompleteWindow.this);
                    decoProductionScene.showScene(decoScene);
                }
            })));
        }
        // At level 4 there is no skill-up step, and the button sequence starts straight away with
        // the same delay.
        if (4 == HomeDataManager.getCreateLv(rootStage.gameData, decoScene.model.categoryModel.createType.id)) {
            showButton(delay);
        }

    }

    /**
     * Makes the window visible, then hands the delay to buildLestAction. The buttons are created
     * only when that panel's animation calls back.
     */
    void showButton(float delay) {
        setVisible(true);
        buildLestAction(delay, new Runnable() {
            @Override
            public void run() {
                HomeCreateButton button = new HomeCreateButton(rootStage, "home_create6") {
                    @Override
                    public void onClick() {
                        // close() runs first, so collection updates, model deployment and closing
                        // of both windows happen before any placement mode starts.
                        HomeCreateCompleteWindow.this.close();
                        // When isTutorialAfterTotalCount holds, no placement mode starts and the
                        // new mark is not cleared; the create scene still closes.
                        if (!decoScene.model.isTutorialAfterTotalCount()) {
                            if (1 == decoScene.model.createDeco.deco_type) {
                                // Maps the item's home data to a placement mode. A type that
                                // matches none of these cases starts no mode, but its new mark is
                                // still removed.
                                HomeDecoModel.HomeDecoType type = HomeDecoModel.HomeDecoType.valueOf(HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
                                switch (type) {
                                    case TABLE:
                                    case NORMAL:
                                    case CHAIR:
                                        HomeDecoModel.startDeployDecoMode(rootStage.gameData, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                    case DESKTOP:
                                        HomeDecoModel.startDeployDesktopDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                    case CARPET:
                                        HomeDecoModel.startDeployFloorMode(rootStage.gameData, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                }
                                HomeDataManager.HomeDecoStrage.removeNewDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
                            } else if (2 == decoScene.model.createDeco.deco_type) {
                                // Background items use the same scheme: each of the four listed
                                // types starts its own placement mode, then the new mark is
                                // cleared.
                                HomeBgDecoModel.HomeBgDecoType type = HomeBgDecoModel.HomeBgDecoType.valueOf(HomeBgHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
                                switch (type) {
                                    case WALL_PAPER:
                                        HomeBgDecoModel.startDeployWallpaperDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                    case HANGING:
                                        HomeBgDecoModel.startDeployHangingDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                    case WALL_ORNAMENT:
                                        HomeBgDecoModel.startDeployBgDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                    case CURTAIN:
                                        HomeBgDecoModel.startDeployWindowDeco(rootStage, decoScene.homeCreateScene.homeScene, decoScene.model.createDeco.deco_id);
                                        break;
                                }
                                HomeDataManager.HomeBgStrage.removeNewDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
                            }
                        }
                        decoScene.homeCreateScene.closeScene();
                    }
                };
                window.addActor(button);
                PositionUtil.setAnchor(button, Align.center, 0, -225);
                if (decoScene.model.createDeco.deco_type == 1) {
                    // A desktop decoration is disabled when the current room holds no table
                    // decoration. Every non-text child of the button is tinted gray, and its label
                    // keeps its colour.
                    if (HomeDecoModel.HomeDecoType.DESKTOP == HomeDecoModel.HomeDecoType.valueOf(HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id)) && !HomeDataManager.containsTableDeco(decoScene.homeCreateScene.homeScene.currentRoom)) {
                        button.setEnabled(false);
                        for (Actor actor : button.imageGroup.getChildren()) {
                            if (!(actor instanceof TextObject)) {
                                actor.setColor(Color.GRAY);
                            }
                        }
                    }
                }

                //ストーリー進行
                if (decoScene.homeCreateScene.homeScene.storyManager.isActive()) {
                    // While a story is active, only the main button is added, and the story
                    // advances only if the home story progress is recorded and still below 100.
                    Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
                    if (progress != null && progress < 100) {
                        decoScene.homeCreateScene.homeScene.storyManager.nextAction();
                    }
                } else if (!decoScene.model.isTutorialCheckStoryProgress()) {
                    // Offered only when no story is active and isTutorialCheckStoryProgress is
                    // false. It records the item as new through the model, closes, refreshes the
                    // create scene and resumes the "create" background music.
                    closeButton = new CloseButton(rootStage) {
                        @Override
                        public void onClick() {
                            if (decoScene.model.createDeco.deco_type == 1) {
                                decoScene.model.addNewHomeDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
                            } else if (decoScene.model.createDeco.deco_type == 2) {
                                decoScene.model.addNewHomeBgDeco(rootStage.gameData, decoScene.model.createDeco.deco_id);
                            }
                            HomeCreateCompleteWindow.this.close();
                            decoScene.homeCreateScene.refresh();
                            rootStage.bgmManager.play("create");
                        }
                    };
                    // Shrinks the button to 0.79 of its current scale and clears its se field
                    // before anchoring it 5 pixels into the top-right corner.
                    closeButton.setScale(closeButton.getScaleX() * 0.79f);
                    closeButton.se = null;
                    window.addActor(closeButton);
                    PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
                }
            }
        });
    }

    /**
     * When the stored count for this decoration is 0 or less, the menu badge is shown and the item
     * is marked purchased in the collection; this count is read before deploy() runs.
     */
    private void close() {
        if (1 == decoScene.model.createDeco.deco_type) {
            if (0 >= HomeDataManager.HomeDecoStrage.getAllCount(rootStage.gameData, decoScene.model.createDeco.deco_id)) {
                decoScene.homeCreateScene.homeScene.farmScene.iconLayer.showMenuBadge(true);
                CollectionManager.setHomePurchased(rootStage.gameData, HomeHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
            }
        } else if (2 == decoScene.model.createDeco.deco_type) {
            if (0 >= HomeDataManager.HomeBgStrage.getAllCount(rootStage.gameData, decoScene.model.createDeco.deco_id)) {
                decoScene.homeCreateScene.homeScene.farmScene.iconLayer.showMenuBadge(true);
                CollectionManager.setHomeBgPurchased(rootStage.gameData, HomeBgHolder.INSTANCE.findById(decoScene.model.createDeco.deco_id));
            }
        }

        decoScene.model.deploy();
        // Both this window and the deco scene are closed with animation switched off, this window
        // first.
        useAnimation = false;
        closeScene();
        decoScene.useAnimation = false;
        decoScene.closeScene();
    }

    private void buildLestAction(float delay, final Runnable onFinish) {
        final TextureAtlas homeCreateAtlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        // Level and count are both taken for total_count + 1, the category's count including the
        // creation just made.
        lestCnt = decoScene.model.lestDecoCount(HomeCreateCategoryModel.getCreateLv(decoScene.model.categoryModel.createType, decoScene.model.categoryModel.data.total_count + 1));
        final int createLv = HomeCreateCategoryModel.getCreateLv(decoScene.model.categoryModel.createType, decoScene.model.categoryModel.data.total_count + 1);
        lestGroup = new Group();
        AtlasImage base = new AtlasImage(homeCreateAtlas.findRegion("create_remnant_base"));
        // The base keeps its default scale, so the group takes its size; the centre origin makes
        // the 1.2 and 1.4 scalings grow around the middle.
        lestGroup.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
        window.addActor(lestGroup);
        PositionUtil.setAnchor(lestGroup, Align.bottomRight, -60, 30);
        lestGroup.setOrigin(Align.center);
        lestGroup.setScale(1.2f);

        lestGroup.addActor(base);
        PositionUtil.setAnchor(base, Align.center, 0, 10);

        // A count of 0 or less at level 4 shows the completed-text image instead of the label and
        // count.
        if ((0 >= lestCnt) && 4 == createLv) {
            AtlasImage cmp = new AtlasImage(homeCreateAtlas.findRegion("create_remnant_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
            lestGroup.addActor(cmp);
            PositionUtil.setAnchor(cmp, Align.center, 0, 10);
        } else {
            String text = LocalizeHolder.INSTANCE.getText("home_create20");
            lestText = new EdgingTextObject(rootStage, 256, 32);
            lestText.setFont(1);
            lestText.setEdgeColor(Color.WHITE);
            autoDisposables.add(lestText);
            lestText.setText(text, 22, 0, HomeCreateRestTime.TIME_COLOR, -1);
            lestGroup.addActor(lestText);
            PositionUtil.setAnchor(lestText, Align.center, 0, 25);

            text = LocalizeHolder.INSTANCE.getText("home_create21", lestCnt);
            lestCountText = new EdgingTextObject(rootStage, 256, 32);
            lestCountText.setFont(1);
            lestCountText.setEdgeColor(Color.WHITE);
            autoDisposables.add(lestCountText);
            lestCountText.setText(text, 24, 0, HomeCreateRestTime.TIME_COLOR, -1);
            lestGroup.addActor(lestCountText);
            PositionUtil.setAnchor(lestCountText, Align.center, 0, 0);

            // When the count is 0 or less below level 4, a third, smaller line is added under the
            // count.
            if (0 >= lestCnt) {
                EdgingTextObject create22text = new EdgingTextObject(rootStage, 256, 32);
                create22text.setFont(1);
                create22text.setEdgeColor(Color.WHITE);
                autoDisposables.add(create22text);
                create22text.setText(LocalizeHolder.INSTANCE.getText("home_create22", lestCnt), 14, 0, HomeCreateRestTime.TIME_COLOR, -1);
                lestGroup.addActor(create22text);
                PositionUtil.setAnchor(create22text, Align.center, 0, -23);
            }
        }

        SequenceAction lestSeq = Actions.sequence();
        lestGroup.addAction(lestSeq);
        // Animates only on first acquisition: it waits for the showAction delay plus 0.5 s, grows
        // to 1.4 over 0.5 s, updates the display with a sound and sparkles, shrinks back to 1.2,
        // waits 0.5 s and then calls onFinish. Otherwise onFinish runs at once.
        if (HomeCreateDecoModel.isFirstGetDeco(rootStage.gameData, decoScene.model.createDeco)) {
            lestSeq.addAction(Actions.delay(delay));
            lestSeq.addAction(Actions.delay(0.5f));
            lestSeq.addAction(Actions.scaleTo(1.4f, 1.4f, 0.5f));
            lestSeq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play("se/kira.wav");
                    // The panel first shows lestCnt and then steps down by one. For example,
                    // lestCnt 1 at level 4 gives 0 here, so the label and count are replaced by
                    // the completed-text image.
                    int nextLestCount = lestCnt - 1;

                    if ((0 >= nextLestCount) && 4 == createLv) {
                        lestCountText.remove();
                        lestText.remove();
                        AtlasImage cmp = new AtlasImage(homeCreateAtlas.findRegion("create_remnant_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
                        lestGroup.addActor(cmp);
                        PositionUtil.setAnchor(cmp, Align.center, 0, 10);
                    } else {
                        String text = LocalizeHolder.INSTANCE.getText("home_create21", nextLestCount);
                        lestCountText.setText(text, 24, 0, HomeCreateRestTime.TIME_COLOR, -1);

                        if (0 >= nextLestCount) {
                            EdgingTextObject create22text = new EdgingTextObject(rootStage, 256, 32);
                            create22text.setFont(1);
                            create22text.setEdgeColor(Color.WHITE);
                            autoDisposables.add(create22text);
                            create22text.setText(LocalizeHolder.INSTANCE.getText("home_create22", lestCnt), 14, 0, HomeCreateRestTime.TIME_COLOR, -1);
                            lestGroup.addActor(create22text);
                            PositionUtil.setAnchor(create22text, Align.center, 0, -23);
                        }
                    }

                    KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                    window.addActor(kira);
                    kira.setScale(0.5f);
                    // The sparkles are added to the window, anchored near its bottom-right corner
                    // close to the panel, at half scale.
                    PositionUtil.setAnchor(kira, Align.bottomRight, 120, -10);
                }
            }));
            lestSeq.addAction(Actions.scaleTo(1.2f, 1.2f, 0.3f));
            lestSeq.addAction(Actions.delay(0.5f));
            lestSeq.addAction(Actions.run(onFinish));
        } else {
            onFinish.run();
        }
    }

    /**
     * The back key acts like the close button when one exists. When none was added, back does
     * nothing here.
     */
    @Override
    protected void onBack() {
        if (null != closeButton) {
            closeButton.onClick();
        }
    }
}
