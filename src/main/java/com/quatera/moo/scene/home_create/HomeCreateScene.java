/*
 * Shows a screen where the player picks a creation category from a horizontally scrolling row. The
 * constructor loads the HOME_CREATE atlas and dispose unloads it. init builds the fixed header
 * with the title and the owned/max home count, then calls refresh. refresh rebuilds everything
 * under categorySelectLayer: the week bonus ribbon, the category row, the scroll arrows, the
 * balloon, and either a close button or a story arrow. It also starts a once-per-second ticker.
 * touchCategory and closeScene both save the scroll offset in sessionData.homeCreateScroll, and
 * refresh restores it, so the row reopens where the player left it.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.layout.HomeCreateBalloon;
import com.quatera.moo.scene.home_create.layout.HomeCreateCategory;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.home_create.model.HomeCreateModel;

public class HomeCreateScene extends SceneObject {

    /**
     * Holds the deco scene most recently opened by touchCategory.
     */
    public HomeCreateDecoScene decoScene;

    /**
     * Shadow settings shared by every shadowed image here: 40% alpha, drawn 3 px right and 3 px
     * down, since the y offset is passed negated.
     */
    public static final float SHADOW_ALPHA = 0.4f;
    public static final float SHADOW_OFFSET = 3f;

    private Group categorySelectLayer;
    private ScrollPaneH scroll;
    private StatusBalloon window;
    /**
     * Rebuilt on each refresh, which first disposes the old entries and drops them from
     * autoDisposables so they are not disposed twice.
     */
    private Array<HomeCreateCategory> categories = new Array<HomeCreateCategory>();
    private AtlasImage[] arrows;
    private TextObject created;

    HomeCreateModel model;
    /**
     * Position of the next deco in the bonus rotation; wraps back to 0 once it reaches the list
     * size.
     */
    private int bonusIndex;
    private Group weekBonusGroup;
    public HomeCreateBalloon balloon;
    public HomeCreateCategory currentCategory;
    public HomeCreateCategoryModel bonusCategoryModel;
    /**
     * While true, the per-second ticker skips balloon.refresh and onBack does nothing; this file
     * only reads it.
     */
    public boolean isDirecting = false;
    public HomeScene homeScene;

    /**
     * Loading the atlas here lets init's finishLoading complete it before any assetManager.get on
     * home_create.txt. The story is advanced one step only while the home story is active and its
     * progress is known and below 100.
     */
    public HomeCreateScene(RootStage rootStage, HomeScene homeScene) {
        super(rootStage);
        homeScene.farmScene.iconLayer.homeIconLayer.diyButton.setBlink(false);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE);

        this.homeScene = homeScene;
        if (homeScene.storyManager.isActive()) {
            final Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
            if (progress != null && progress < 100) {
                homeScene.storyManager.nextAction();
            }
        }
    }

    @Override
    protected void init(final Group contentLayer) {
        // Blocks until queued assets, including the atlas requested in the constructor, are
        // loaded, so the get calls below find them.
        rootStage.assetManager.finishLoading();
        initBg(contentLayer);

        final TextObject title = new TextObject(rootStage, 256, 32);
        title.setFont(1);
        final String text = LocalizeHolder.INSTANCE.getText("home_create1");
        title.setText(text, 30, 0, Color.WHITE, -1);
        contentLayer.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -20);
        autoDisposables.add(title);

        // The "icon N/M" counter, 200x32, anchored 200 px right of the top-centre title.
        final Group decoCountGroup = new Group();
        decoCountGroup.setSize(200, 32);
        contentLayer.addActor(decoCountGroup);
        PositionUtil.setAnchor(decoCountGroup, Align.top, 200, -20);

        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        final AtlasImage mark = new AtlasImage(atlas.findRegion("create_lv_icon")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, SHADOW_ALPHA, SHADOW_OFFSET, -SHADOW_OFFSET);
                super.draw(batch, parentAlpha);
            }
        };
        // Scales the icon so its drawn width is 30 px; a 60 px wide region gets scale 0.5.
        mark.setScale(30 / mark.getWidth());
        decoCountGroup.addActor(mark);
        PositionUtil.setAnchor(mark, Align.center, -80, 0);

        // Kept as a field so refresh can show the new owned count after a home is made.
        created = new TextObject(rootStage, 64, 32);
        created.setFont(2);
        final String text2 = String.valueOf(HomeDataManager.getOwnHomeCount(rootStage.gameData));
        created.setText(text2, 30, Align.left, Color.WHITE, -1);
        decoCountGroup.addActor(created);
        PositionUtil.setAnchor(created, Align.center, -50, -3);
        autoDisposables.add(created);

        final TextObject textObject = new TextObject(rootStage, 64, 32);
        textObject.setFont(2);
        // A maximum of 20 produces "/20".
        final String text1 = String.format("/%s", String.valueOf(HomeDataManager.getMaxHomeCount(rootStage.gameData)));
        textObject.setText(text1, 30, 4, Color.WHITE, -1);
        decoCountGroup.addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.center, 17, -3);
        autoDisposables.add(textObject);

        // Everything refresh builds goes in this layer, so one clear removes the row, arrows,
        // balloon, ribbon and close button together.
        categorySelectLayer = new Group();
        categorySelectLayer.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(categorySelectLayer);

        refresh();
    }

    /**
     * clearActions must come first: it stops the previous forever ticker and bonus rotation, which
     * would otherwise stack up with each refresh.
     */
    void refresh() {
        clearActions();
        categorySelectLayer.clear();

        // A fresh model on each refresh makes the categories, unlock states and bonus reflect the
        // current game data.
        model = new HomeCreateModel(rootStage.gameData, rootStage.environment.getTimeZone());

        rootStage.bgmManager.play("create");

        buildWeekBonus();

        final String text2 = String.valueOf(HomeDataManager.getOwnHomeCount(rootStage.gameData));
        created.setText(text2, 30, Align.left, Color.WHITE, -1);

        final Group scrollWidget = new Group();
        // Mutable width holder starting at a 20 px left margin.
        final class widthAccumulator {
            private float width = 20;
        }
        final widthAccumulator acc = new widthAccumulator();
        scrollWidget.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 175);

        scroll = new ScrollPaneH(rootStage, scrollWidget);
        scroll.setSize(scrollWidget.getWidth(), scrollWidget.getHeight());

        for (HomeCreateCategory category : categories) {
            category.dispose();
            autoDisposables.removeValue(category, true);
        }
        categories.clear();

        // Layout trace with 300 px categories: the first gives width 320 and x 20, then width
        // grows to 330. The second gives 630 and x 330, and the total ends at 640. This leaves a
        // 10 px gap after each category, including the last.
        for (final HomeCreateCategoryModel categoryModel : model.categoryModels) {
            final HomeCreateCategory category = new HomeCreateCategory(rootStage, this, categoryModel);
            categories.add(category);
            // An unlock window is shown for a category only if it is still locked, passes both the
            // character and tutorial checks, and its unlock_number is at most the total count. For
            // example, unlock_number 5 with a total of 5 qualifies. Each qualifying category opens
            // its own window.
            if (!categoryModel.data.unlocked && HomeCreateCategoryModel.checkCreateCharaStatus(rootStage.gameData, categoryModel.createType)
                    && HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, categoryModel.createType)) {
                if (categoryModel.createType.unlock_number <= HomeCreateDataManager.getAllTotalCount(rootStage.gameData)) {
                    final HomeCreateCharaUnlockWindow window = new HomeCreateCharaUnlockWindow(rootStage, categoryModel.createType, null);
                    window.showScene(this);
                }
            }

            scrollWidget.addActor(category);
            acc.width += category.getWidth();
            // Centres the category vertically inside the scroll widget.
            category.setY(scrollWidget.getHeight() / 2 - category.getHeight() / 2);
            category.setX(acc.width - category.getWidth());
            acc.width += 10;

            autoDisposables.add(category);
        }
        // Widening the widget to the accumulated width is what lets the pane scroll across all
        // categories.
        scrollWidget.setWidth(acc.width);

        scroll.layout();
        categorySelectLayer.addActor(scroll);
        PositionUtil.setAnchor(scroll, Align.center, 0, 10);

        addArrows(categorySelectLayer);

        // Restores the offset saved by touchCategory or closeScene; updateVisualScroll applies it
        // at once instead of animating.
        final float scrollX = rootStage.gameData.sessionData.homeCreateScroll;
        scroll.setScrollX(scrollX);
        scroll.updateVisualScroll();

        // The balloon is replaced on every refresh, so the old one is disposed and removed from
        // autoDisposables first.
        if (balloon != null) {
            balloon.dispose();
            autoDisposables.removeValue(balloon, true);
        }
        balloon = new HomeCreateBalloon(rootStage, this);
        categorySelectLayer.addActor(balloon);
        PositionUtil.setAnchor(balloon, Align.right, 0, 0);

        autoDisposables.add(balloon);
        // During the home story there is no close button. A hidden arrow is attached to the
        // category whose create type id equals CREATE_TYPE_MOOMIN_PAPA, 80 px above its centre. A
        // missing progress value counts as 0.
        if (homeScene.storyManager.isActive()) {
            Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
            if (progress == null) {
                progress = 0;
            }
            if (progress < 100) {
                for (final HomeCreateCategory category : categories) {
                    if (HomeConstants.CREATE_TYPE_MOOMIN_PAPA == category.model.createType.id) {
                        homeScene.storyManager.addArrow(category);
                        PositionUtil.setAnchor(homeScene.storyManager.currentArrow, Align.center, 0, 80);
                        homeScene.storyManager.currentArrow.setVisible(false);
                    }
                }
            }
        } else {
            // Outside the story, a close button scaled to 79% sits 5 px in from the top-right
            // corner, plus the device corner offset.
            final CloseButton btn = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    HomeCreateScene.this.closeScene();
                }
            };
            btn.setScale(btn.getScaleX() * 0.79f);
            categorySelectLayer.addActor(btn);
            final float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
            final float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
            PositionUtil.setAnchor(btn, Align.topRight, xPos, yPos);
        }
        // When the deco type window flag is set, the row jumps back to the start. The session flag
        // is then cleared so this happens only once.
        if (HomeCreateModel.isShowDecoTypeWindow(rootStage.gameData)) {
            scroll.setScrollX(0);
            scroll.updateVisualScroll();
            rootStage.gameData.sessionData.isShowDecoTypeWindow = false;
        }
        // Runs every second. It updates every category's remaining time from the current clock and
        // refreshes each category whose creation is made. It refreshes the balloon only for the
        // selected category and only when isDirecting is false.
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (final HomeCreateCategory category : categories) {
                    category.restTime.refresh(HomeCreateDataManager.getRestTime(rootStage.gameData, category.model.createType, System.currentTimeMillis()));
                    if (HomeCreateDataManager.isMade(rootStage.gameData, category.model.createType)) {
                        category.refresh();
                        if (category == currentCategory && !isDirecting) {
                            balloon.refresh();
                        }
                    }
                }
            }
        }))));
    }

    /**
     * Builds the static backdrop behind the row. It adds a solid colour fill, a faint illustration
     * scaled to game width, a darker flipped wavy border at the top, a second unflipped wavy
     * border, and two characters anchored to the bottom corners.
     */
    private void initBg(Group categorySelectLayer) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        Color color = ColorConstants.HOME_STORAGE_BG;
        final FillRectObject bgColor = new FillRectObject(color.r, color.g, color.b, 1);
        // Sized from getParent, so the scene must already be attached when init runs.
        bgColor.setSize(getParent().getWidth(), getParent().getHeight());
        categorySelectLayer.addActor(bgColor);

        final AtlasImage img = new AtlasImage(rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class)
                .findRegion("store_illust_background"));
        // Scales the illustration to fill the game width; a 512 px region on a 1024 px wide game
        // gets twice its current scale.
        final float bgScale = img.getScaleX() * RootStage.GAME_WIDTH / img.getWidth();
        color = img.getColor();
        // Keeps the image's colour but drops its alpha to 40%.
        img.setColor(color.r, color.g, color.b, color.a * 0.4f);
        img.setScale(bgScale);
        categorySelectLayer.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        final WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        wbo.setColor(0, 0, 0, 0.2f);
        wbo.setFlip(false, true);
        categorySelectLayer.addActor(wbo);
        PositionUtil.setAnchor(wbo, Align.top, 0, 0);

        final WavyBorderObject wbo1 = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        categorySelectLayer.addActor(wbo1);

        final AtlasImage img1 = new AtlasImage(atlas.findRegion("create_illust_chara1"));
        // Setting the origin to the anchored corner makes the 0.88 scale shrink toward that
        // corner, keeping the character on the bottom edge.
        img1.setOrigin(Align.bottomLeft);
        img1.setScale(img1.getScaleX() * 0.88f);
        categorySelectLayer.addActor(img1);
        PositionUtil.setAnchor(img1, Align.bottomLeft, 20, 0);

        final AtlasImage img2 = new AtlasImage(atlas.findRegion("create_illust_chara2"));
        img2.setOrigin(Align.bottomRight);
        img2.setScale(img2.getScaleX() * 0.88f);
        categorySelectLayer.addActor(img2);
        PositionUtil.setAnchor(img2, Align.bottomRight, -20, 0);
    }

    /**
     * Removes any earlier ribbon and builds a new one only when the model has a bonus category
     * with at least one bonus deco.
     */
    private void buildWeekBonus() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        if (weekBonusGroup != null) {
            weekBonusGroup.remove();
        }
        bonusCategoryModel = model.getBonusCategory();
        if (bonusCategoryModel != null) {
            final Array<CreateDeco> bonusDecoList = bonusCategoryModel.getBonusDecoList();
            if (bonusDecoList.size > 0) {
                weekBonusGroup = new Group();
                final AtlasImage image = new AtlasImage(atlas.findRegion("create_window_ribon")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, SHADOW_ALPHA, SHADOW_OFFSET, -SHADOW_OFFSET);
                        super.draw(batch, parentAlpha);
                    }
                };
                // The ribbon is stretched 1.2 wide and 0.95 tall. The group takes the scaled size
                // so bottom-anchoring and centring use the drawn size.
                image.setScale(1.2f, 0.95f);
                weekBonusGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
                categorySelectLayer.addActor(weekBonusGroup);
                PositionUtil.setAnchor(weekBonusGroup, Align.bottom, 0, 0);
                weekBonusGroup.addActor(image);
                PositionUtil.setAnchor(image, Align.center, 0, 0);

                final String text = String.valueOf(bonusCategoryModel.createType.getBonusName(rootStage.gameData.sessionData.lang));
                final TextObject bonusTitle = new TextObject(rootStage, 512, 32);
                bonusTitle.setFont(1);
                autoDisposables.add(bonusTitle);
                bonusTitle.setText(text, 20, 0, HomeCreateRestTime.TIME_COLOR, -1);
                weekBonusGroup.addActor(bonusTitle);
                PositionUtil.setAnchor(bonusTitle, Align.center, 60, 10);

                final TextObject sentence = new TextObject(rootStage, 1024, 32);
                sentence.setFont(1);
                autoDisposables.add(sentence);
                weekBonusGroup.addActor(sentence);
                PositionUtil.setAnchor(sentence, Align.center, 60, -15);

                final Group decoGroup = new Group();
                decoGroup.setSize(90, 90);
                decoGroup.setOrigin(Align.center);
                weekBonusGroup.addActor(decoGroup);
                PositionUtil.setAnchor(decoGroup, Align.center, 260, 0);

                // The first deco is shown immediately, before any rotation starts.
                final CreateDeco bonusDeco = bonusDecoList.get(0);
                buildWeekBonusDeco(decoGroup, bonusDeco, sentence, bonusCategoryModel);
                // With two or more decos, each 4 s cycle clears the group, shows the deco at
                // bonusIndex and advances the index. It then waits 3 s, squeezes the group to zero
                // width over 0.5 s and waits 1 s. With three decos, the order is index 0, 1, 2, 0
                // and so on. The first cycle repeats the deco already shown.
                if (2 <= bonusDecoList.size) {
                    addAction(Actions.forever(Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    decoGroup.clear();
                                    final CreateDeco bonusDeco = bonusDecoList.get(bonusIndex);
                                    bonusIndex++;
                                    if (bonusDecoList.size <= bonusIndex) {
                                        bonusIndex = 0;
                                    }
                                    buildWeekBonusDeco(decoGroup, bonusDeco, sentence, bonusCategoryModel);
                                }
                            }),
                            Actions.delay(3),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the x scale goes to 0; buildWeekBonusDeco scales it
                                    // back to 1 when the next deco appears.
                                    decoGroup.addAction(Actions.scaleTo(0, decoGroup.getScaleY(), 0.5f, Interpolation.swing));
                                }
                            }),
                            Actions.delay(1))));
                }
            }
        }
    }

    /**
     * Fits the deco image into the 90x90 group, pops the group back to full scale, then sets the
     * bonus sentence and keeps it clear of the deco.
     */
    private void buildWeekBonusDeco(final Group decoGroup, CreateDeco bonusDeco, TextObject sentence,
                                    final HomeCreateCategoryModel bonusCategoryModel) {
        final Actor decoImage = getDecoImage(rootStage, bonusDeco.id);
        decoImage.setScale(HomeCreateLogic.getHomeFitScale(decoImage, decoGroup.getWidth(), decoGroup.getHeight()));
        decoGroup.addActor(decoImage);
        PositionUtil.setAnchor(decoImage, Align.center, 0, 0);

        decoGroup.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.swing));

        // Half-width budget for the sentence: 200 minus half the group width, which is 155 px.
        final float textWidth = 200 - decoGroup.getWidth() / 2;
        final String text = String.valueOf(bonusCategoryModel.createType.getBonusSentence(rootStage.gameData.sessionData.lang, bonusDeco));
        final int[] size = sentence.setText(text, 18, 0, Color.BLACK, -1);
        // Re-anchoring at the default position first stops shifts from earlier decos from adding
        // up.
        PositionUtil.setAnchor(sentence, Align.center, 60, -15);
        // Trace: a width of 360 has half 180 and offset 25, below 30, so the sentence moves 25 px
        // left to x 35. A width of 400 gives offset 45, so the sentence sits at x 30 and is scaled
        // to 360/400 = 0.9.
        if (size[0] > 0) {
            final float offset = size[0] / 2 - textWidth;
            if (size[0] / 2 > textWidth) {
                if (offset < 30) {
                    PositionUtil.setAnchor(sentence, Align.center, 60 - offset, -15);
                } else {
                    PositionUtil.setAnchor(sentence, Align.center, 30, -15);
                    sentence.setScale(360f / size[0]);
                }
            }
        }
    }

    /**
     * Saves the scroll offset so refresh can restore it, then clears the layer and opens the deco
     * scene for the touched category. The cleared categories stay in autoDisposables.
     */
    public void touchCategory(HomeCreateCategory category) {
        rootStage.gameData.sessionData.homeCreateScroll = scroll.getScrollX();
        currentCategory = category;
        categorySelectLayer.clear();
        decoScene = new HomeCreateDecoScene(rootStage, this, new HomeCreateDecoModel(rootStage.gameData, category.model));
        decoScene.showScene(this);
    }

    /**
     * Takes the pane's two arrow images and pins them 8 px in from the left and right edges, plus
     * the sensor housing offset.
     */
    private void addArrows(Group contentLayer) {
        arrows = scroll.getAtlasImageArrows();
        contentLayer.addActor(arrows[0]);
        contentLayer.addActor(arrows[1]);
        final float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(arrows[0], Align.left, 8 + offset, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -8 - offset, 0);
    }

    /**
     * Only one status balloon is kept; any earlier one is removed. The new one is added to the
     * category itself, so it scrolls with it, 30 px above its centre.
     */
    public void showStatusWindow(HomeCreateCategory category, String text) {
        if (window != null) {
            window.remove();
        }
        rootStage.seManager.play("se/ok_mes.wav");

        window = new StatusBalloon(text);
        category.addActor(window);
        PositionUtil.setCenter(window, 0, 30);
    }

    /**
     * Maps a creation deco to its image: deco_type 1 uses HomeDecoImage and 2 uses
     * HomeBgDecoImage. Any other type returns null.
     */
    public static Actor getDecoImage(RootStage rootStage, int create_deco_id) {
        Actor decoImage = null;

        final CreateDeco createDeco = CreateDecoHolder.INSTANCE.findById(create_deco_id);
        if (createDeco.deco_type == 1) {
            decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, createDeco.deco_id);
        } else if (createDeco.deco_type == 2) {
            decoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, createDeco.deco_id);
        }
        return decoImage;
    }

    /**
     * After the base close, this saves the scroll offset, updates the storage badge with the
     * new-deco count and switches the music. It then advances the story while progress is below
     * 100, or runs the home tutorial check when no story is active.
     */
    @Override
    public void closeScene() {
        super.closeScene();

        rootStage.gameData.sessionData.homeCreateScroll = scroll.getScrollX();
        homeScene.farmScene.iconLayer.showHomeStorageBadge(HomeDataManager.getNewDecoSize(rootStage.gameData));
        rootStage.bgmManager.play("home2");
        if (homeScene.storyManager.isActive()) {
            final Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
            if (progress != null && progress < 100) {
                homeScene.storyManager.nextAction();
            }
        } else {
            homeScene.checkTutorial();
        }
    }

    /**
     * Releases the atlas loaded in the constructor and refreshes the home status window.
     */
    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE);
        homeScene.farmScene.iconLayer.refreshStatusWindow();
    }

    /**
     * Back navigation is ignored while isDirecting is set or the story is active.
     */
    @Override
    protected void onBack() {
        if (!isDirecting && !homeScene.storyManager.isActive()) {
            super.onBack();
        }
    }

    /**
     * Info bubble with a drop shadow that removes itself when clicked. Its text is stored by the
     * constructor and drawn in init.
     */
    private class StatusBalloon extends AbstractComponent {

        public final TextObject desc = new TextObject(rootStage, 256, 256);
        private String text;

        public StatusBalloon(String text) {
            this.text = text;

            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img = new AtlasImage(atlas.findRegion("common_window_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, SHADOW_ALPHA, SHADOW_OFFSET, -SHADOW_OFFSET);
                    super.draw(batch, parentAlpha);
                }
            };
            setSize(img.getWidth(), img.getHeight());
            addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            addActor(desc);
            PositionUtil.setCenter(desc, 0, 25);

            this.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    StatusBalloon.this.remove();
                }
            });
        }

        @Override
        public void init() {
            desc.setFont(1);
            // Font 1, size 21, black; 250 is passed as the final argument, as the other setText
            // calls here pass -1.
            desc.setText(text, 21, 0, Color.BLACK, 250);
        }

        @Override
        public void dispose() {
            desc.dispose();
        }
    }
}
