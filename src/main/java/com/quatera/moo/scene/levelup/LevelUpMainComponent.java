/*
 * Builds the level-up screen as one scene2d group: a static background layer with the level label,
 * a row of rewards, a horizontally scrolling strip of newly available characters and decorations
 * with arrows, a character illustration and a receive button. init creates these in order, and the
 * shared ItemBalloon is added last so it draws above everything else. Long-press listeners on
 * rewards and decorations compute stage coordinates and show the balloon there, while touch-up and
 * drags hide it. Disposable children are collected in autoDisposables and released together in
 * dispose. Rewards marked for a get effect are exposed through getEffectTarget.
 */
package com.quatera.moo.scene.levelup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.levelup.layout.DecoImageWrapper;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.levelup.model.LevelUp;
import com.quatera.moo.scene.levelup.model.Reward;
import com.quatera.moo.scene.levelup.model.UnlockedDeco;

import java.util.NoSuchElementException;

public class LevelUpMainComponent extends AbstractComponent {

    /**
     * Owned resources released by dispose: the balloon from the constructor, plus text objects and
     * the button created during init, so calling dispose before init releases only the balloon.
     */
    private final Array<Disposable> autoDisposables = new Array<>();

    private static final float ARROW_HEIGHT = 45f;
    private static final float ARROW_WIDTH = 72f;

    private static final float INFO_HEIGHT = RootStage.GAME_HEIGHT;
    private static final float INFO_WIDTH = 840f;

    private static final float BACKGROUND_HEIGHT = 450f;
    private static final float BACKGROUND_WIDTH = 720f;

    private static final float BALLOON_MARGIN = 5f;

    private static final float MOUNTAIN_HEIGHT = 215f;

    private static final String TOP_FLOWER = "LvUP_illust_flower1";

    private static final float FLOWER_HORIZONTAL_POSITION = 314f;
    private static final float RIGHT_BOTTOM_FLOWER_HORIZONTAL_POSITION = 285f;

    private static final float BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER = 20f;
    /**
     * Gap between the top of the info area and the top edge of the 450-high background, which sits
     * 20 below center: half the leftover height plus 20; BACKGROUND_BOTTOM is the same half minus
     * 20.
     */
    private static final float BACKGROUND_TOP = (float)((double)(INFO_HEIGHT - BACKGROUND_HEIGHT) / 2.0F + BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER);
    private static final float BACKGROUND_BOTTOM = (float)((double)(INFO_HEIGHT - BACKGROUND_HEIGHT) / 2.0F - BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER);
    private static final float MOUNTAIN_POSITION_TO_UPPER_FROM_CENTER = 80f;

    private static final float REWARD_HEIGHT = 95f;
    private static final float REWARD_WIDTH = 360f;
    private static final float REWARD_ITEM_HEIGHT = 50f;
    private static final float REWARD_ITEM_WIDTH = 50f;

    private static final float AVAILABLE_ITEM_HEIGHT = 250f;
    private static final float AVAILABLE_ITEM_WIDTH = 190f;
    private static final float AVAILABLE_ITEM_MARGIN = 10f;

    private static final float SCROLL_WIDTH = 570f;

    private final RootStage rootStage;
    private final LevelUp levelUp;
    private final Runnable receiveAction;

    private final ItemBalloon balloon;

    /**
     * Reward images whose reward asks for a get effect, each carrying its Reward as user object;
     * filled by rewardLayer during init and returned as the live array, not a copy.
     */
    private Array<Actor> effectTarget = new Array<>();

    public static float getRewardItemWidth() {
        return REWARD_ITEM_WIDTH;
    }

    /**
     * Only the balloon is created here and registered for disposal; all layout waits for init.
     */
    private LevelUpMainComponent(RootStage rootStage, LevelUp levelUp, Runnable receiveAction) {
        this.rootStage = rootStage;
        this.levelUp = levelUp;
        this.receiveAction = receiveAction;
        this.balloon = new ItemBalloon(rootStage);
        autoDisposables.add(balloon);
    }

    LevelUpMainComponent(LevelUpScene lu) {
        // The scene itself is passed as the receive action, so the receive button ends up running
        // the scene.
        this(lu.getRootStage(), lu.getLevelUp(), lu);
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // Children are added in drawing order: scene2d draws later actors over earlier ones, which
        // is why the balloon is added at the very end of init.
        Group staticContents = backgroundLayer();
        addActor(staticContents);
        PositionUtil.setCenter(staticContents, 0, 0);

        Group rewardLayer = rewardLayer();
        addActor(rewardLayer);
        PositionUtil.setCenter(rewardLayer, -30f, 0);

        // availableLayer adds the scroll pane to this group itself; arrows then wraps the pane's
        // own two arrow images and adds them to this group beside it.
        ScrollPaneH scroll = availableLayer(this);
        arrows(scroll).to(this);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        AtlasImage image = new AtlasImage(common.findRegion("LvUP_illust_chara"));
        // Scales relative to the image's current scale rather than setting an absolute value.
        image.setScale(0.625f * image.getScaleX());

        this.addActor(image);
        PositionUtil.setAnchor(image, 1, -305, -167);

        receiveButton(this);

        labelForLevel(staticContents);
        addActor(balloon);
    }

    @Override
    public void dispose() {
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    public Array<Actor> getEffectTarget() {
        return effectTarget;
    }

    private void labelForLevel(Group staticContents) {
        Group g = new Group();
        BitmapTextObject to = new BitmapTextObject(rootStage, 128, 64);
        to.setFont(2);
        to.setText(levelUp.getLevelAsString(), 50, 0, -1);
        g.addActor(to);

        // The label is raised 5 inside its group and the group's vertical offset subtracts the
        // same 5, so both the label and the sparkle effect follow that one value.
        final float yDisplacement = 5f;
        PositionUtil.setCenter(to, 0, yDisplacement);
        // The text object is registered here because it is a disposable that this component owns.
        autoDisposables.add(to);

        KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
        kira.setScale(0.5f);
        g.addActor(kira);
        PositionUtil.setCenter(kira, 0, 0);

        staticContents.addActor(g);

        PositionUtil.setAnchor(g, 2, -110, -(BACKGROUND_TOP - yDisplacement));
    }

    private Group backgroundLayer() {
        Group layer = new Group();
        layer.setSize(INFO_WIDTH, INFO_HEIGHT);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas shop = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
        TextureAtlas levelUp = rootStage.assetManager.get("image/lvup.txt", TextureAtlas.class);
        TextureAtlas detail2 = rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class);

        // The shadow is drawn first so the window image paints over it.
        Image image = new Image(detail2.findRegion("collection_window_detail2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        layer.addActor(image);
        image.setSize(BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        PositionUtil.setAnchor(image, 1, 0, -BACKGROUND_POSITION_TO_BOTTOM_FROM_CENTER);

        TextureAtlas.AtlasRegion ar = shop.findRegion("shop_illust_background");
        // Cuts a new region from the same texture: 1200 pixels wide, starting 200 pixels right of
        // the atlas region's x, with the region's full height; it is then stretched to 720 by 215.
        Image image1 = new Image(new TextureAtlas.AtlasRegion(ar.getTexture(), ar.getRegionX()+ 200, 0, 1200, ar.getRegionHeight()));
        layer.addActor(image1);
        image1.setSize(BACKGROUND_WIDTH, MOUNTAIN_HEIGHT);
        PositionUtil.setAnchor(image1, 1, 0, MOUNTAIN_POSITION_TO_UPPER_FROM_CENTER);

        AtlasImage image2 = new AtlasImage(common.findRegion(TOP_FLOWER));
        layer.addActor(image2);
        image2.setScale(0.75f);
        PositionUtil.setAnchor(image2, 1, -FLOWER_HORIZONTAL_POSITION, 170f);

        ar = common.findRegion(TOP_FLOWER);
        AtlasImage image3 = new AtlasImage(ar);
        layer.addActor(image3);
        // A negative x scale mirrors the second copy of the flower, so it faces the first one
        // across the center at the opposite horizontal offset.
        image3.setScale(-0.75f, 0.75f);
        PositionUtil.setAnchor(image3, 1, FLOWER_HORIZONTAL_POSITION, 170f);

        Image image4 = new Image(levelUp.findRegion("LvUP_window_base"));
        image4.setSize(717, 110);
        layer.addActor(image4);
        PositionUtil.setAnchor(image4, 1, 0, -189.5f);

        AtlasImage image5 = new AtlasImage(common.findRegion("LvUP_illust_flower2"));
        layer.addActor(image5);
        image5.setScale(0.75f);
        // The vertical offset starts from BACKGROUND_BOTTOM and lowers the flower by a fifth of
        // its unscaled height.
        PositionUtil.setAnchor(image5, 4, RIGHT_BOTTOM_FLOWER_HORIZONTAL_POSITION, BACKGROUND_BOTTOM - image5.getHeight() / 5f);

        AtlasImage image6 = new AtlasImage(common.findRegion("common_window_ribon"));
        layer.addActor(image6);
        image6.setScale(0.5f);
        PositionUtil.setAnchor(image6, 1, 0, 215f);

        AtlasImage image7 = new AtlasImage(levelUp.findRegion("LvUP_font_logo"));
        layer.addActor(image7);
        image7.setScale(0.625f);
        PositionUtil.setAnchor(image7, 1, 35, 213f);

        AtlasImage image8 = new AtlasImage(common.findRegion("collection_icon_masu1"));
        layer.addActor(image8);
        image8.setScale(0.45f);
        image8.setColor(0.09375f, 0.375f, 0.625f, 1f);
        PositionUtil.setAnchor(image8, 1, -110, 213f);

        // Both icons share one position, so this tinted second icon is drawn over the first.
        AtlasImage image9 = new AtlasImage(common.findRegion("collection_icon_masu2"));
        layer.addActor(image9);
        image9.setScale(0.45f);
        image9.setColor(0.15625f, 0.6875f, 1.0f, 1f);
        PositionUtil.setAnchor(image9, 1, -110, 213f);

        return layer;
    }

    /**
     * Each slot is 180 wide (190 minus the 10 margin) and sits at a 190 step. Characters come
     * first and decorations follow them, so with 2 characters and 3 decorations the content is 950
     * wide and the last decoration starts at (2 + 2) * 190 = 760.
     */
    private ScrollPaneH availableLayer(Group layer) {
        final Group contents = new Group();

        Array<Chara> charas = getAvailableChara();
        Array<UnlockedDeco> decos = levelUp.getDecos();

        float groupSize = charas.size + decos.size;
        contents.setSize(groupSize * AVAILABLE_ITEM_WIDTH, AVAILABLE_ITEM_HEIGHT);

        // The listeners below are built before the scroll pane exists, so they read it through
        // this write-once holder; set runs at the end of this method, before any long press can
        // fire.
        final Reference<ScrollPaneH> ref = new Reference<>();

        for (int index = 0, size = charas.size; index < size; index++) {
            Chara chara = charas.get(index);

            Group group = new Group();
            contents.addActor(group);

            float width = (float)((double)AVAILABLE_ITEM_WIDTH) - AVAILABLE_ITEM_MARGIN;

            group.setSize(width, AVAILABLE_ITEM_HEIGHT);
            float xPos = index * AVAILABLE_ITEM_WIDTH;

            PositionUtil.setAnchor(group, 8, xPos, 0);

            TextureAtlas charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

            // Region name from the character id and two fixed parts, for example id 12 gives
            // "12-6-1".
            String format = String.format("%d-%d-%d", chara.id, 6, 1);

            TextureAtlas.AtlasRegion region = charaAtlas.findRegion(format);

            AtlasImage charaImage = new AtlasImage(region);
            group.addActor(charaImage);
            // Each axis starts at the base scale and is capped so the region fits within 190 by
            // 250. The smaller of the two is then used so the aspect ratio is kept. For example,
            // with a base of 1 and a 300 by 200 region, the width cap 190 / 300 ≈ 0.633 wins.
            float scale = 5f / TextureAtlasConstants.SCALE_DL1;
            float heightScale = scale;
            if (region.getRegionHeight() * heightScale > AVAILABLE_ITEM_HEIGHT) {
                heightScale = AVAILABLE_ITEM_HEIGHT / (float) region.getRegionHeight();
            }
            float widthScale = scale;
            if (region.getRegionWidth() * widthScale > AVAILABLE_ITEM_WIDTH) {
                widthScale = AVAILABLE_ITEM_WIDTH / (float)region.getRegionWidth();
            }
            charaImage.setScale(widthScale <= heightScale ? widthScale : heightScale);

            PositionUtil.setAnchor(charaImage, 4, 0, AVAILABLE_ITEM_MARGIN);
            // A black tint on a textured image draws it as a solid silhouette.
            charaImage.setColor(Color.BLACK);

            AtlasImage image = buildShopIconNew();
            group.addActor(image);
            PositionUtil.setAnchor(image, 4, 0, 0);
        }

        for (int index = 0; index < decos.size; index++) {
            final UnlockedDeco unlockedDeco = decos.get(index);
            Group group = new Group();

            float width = (float)((double)AVAILABLE_ITEM_WIDTH - AVAILABLE_ITEM_MARGIN);

            group.setSize(width, AVAILABLE_ITEM_HEIGHT);
            // Slot x is also captured by the long-press listener to place the balloon.
            float xPos = (charas.size + index) * AVAILABLE_ITEM_WIDTH;

            DecoImageWrapper wrapper = unlockedDeco.createImageWith(rootStage).to(group)
                    .scale(DecoImageWrapper.fitTo(width, AVAILABLE_ITEM_HEIGHT));

            // In libGDX's ActorGestureListener these arguments are the half tap square size, tap
            // count interval, long-press duration and maximum fling delay, so a hold of 0.2
            // seconds counts as a long press.
            wrapper.addListener(new ActorGestureListener(15, 0.1f, 0.2f, 1.0f) {
                @Override
                public boolean longPress(Actor actor, float tapX, float tapY) {
                    if (balloon.isVisible()) {
                        balloon.hide();
                    }

                    final ScrollPaneH scroll = ref.get();
                    // The top limit is 40 below the background's top edge.
                    final float rightTop = (float)((double)(RootStage.GAME_HEIGHT + BACKGROUND_HEIGHT) / 2.0f - 40.0f);

                    // minX is the background's left edge in stage coordinates plus the balloon
                    // margin. maxX mirrors that margin on the right, after taking off the
                    // balloon's width.
                    float minX = (float)((double)(RootStage.GAME_WIDTH - BACKGROUND_WIDTH) / 2.0F + (double)BALLOON_MARGIN);
                    float maxX = RootStage.GAME_WIDTH - minX - balloon.getWidth();

                    float scaleTapX = actor.getScaleX() * tapX;
                    // minX already includes the margin, so subtracting it again gives background
                    // left + slot x − scroll offset + half the scaled tap x. For example, with no
                    // scroll, slot x 380 and a tap at 100 at scale 1, this is the background's
                    // left edge + 430.
                    float x = minX + scaleTapX / 2.0F + xPos - scroll.getScrollX() - BALLOON_MARGIN;

                    float maxY = rightTop - balloon.getHeight();

                    // Vertical base for the strip, 70 above its unscrolled bottom; the scaled tap
                    // height is added to it below.
                    float bottom = (float)((double)(RootStage.GAME_HEIGHT - AVAILABLE_ITEM_HEIGHT) / 2.0f) + 70.0f;
                    float actorScaleYTapped = actor.getScaleY() * tapY;
                    float y = bottom + actorScaleYTapped;

                    float xDecimal;
                    // x is clamped on both sides so the balloon stays within the background's
                    // horizontal bounds; y is clamped only at the top.
                    if (x < minX) {
                        xDecimal = minX;
                    } else if (x > maxX) {
                        xDecimal = maxX;
                    } else {
                        xDecimal = x;
                    }

                    float yDecimal;
                    if (y > maxY) {
                        yDecimal = maxY;
                    } else {
                        yDecimal = y;
                    }

                    balloon.show(unlockedDeco, xDecimal, yDecimal);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    balloon.hide();
                }
            });

            wrapper.addListener(new DragListener() {
                @Override
                public void dragStop(InputEvent event, float x, float y, int pointer) {
                    balloon.hide();
                }
            });

            AtlasImage image = buildShopIconNew();
            group.addActor(image);
            PositionUtil.setAnchor(image, 4, 0, 0);

            contents.addActor(group);
            PositionUtil.setAnchor(group, 8, xPos, 0);
        }

        ScrollPaneH scroll = new ScrollPaneH(rootStage, contents);
        scroll.setSize(SCROLL_WIDTH, AVAILABLE_ITEM_HEIGHT);
        // Starting to scroll hides the balloon, because its x was computed from the earlier scroll
        // offset.
        scroll.addListener(new DragListener() {
            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                balloon.hide();
            }
        });

        layer.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 40f);

        // Setting a second time would throw, so this must run only once per holder.
        ref.set(scroll);
        return scroll;
    }

    private AtlasImage buildShopIconNew() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion atlasRegion = common.findRegion("shop_icon_new1");
        AtlasImage image = new AtlasImage(atlasRegion);
        image.setScale(0.5f);

        return image;
    }

    /**
     * Scans every character and keeps those whose unlock level equals exactly the new level. If
     * none match, the array is empty and characters take no width in the strip.
     */
    private Array<Chara> getAvailableChara() {
        Array<Chara> charas = new Array<>();
        for (Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (levelUp.getLevel() == chara.unlock_lv) {
                charas.add(chara);
            }
        }
        return charas;
    }

    private Group rewardLayer() {
        Group layer = new Group();
        layer.setSize(REWARD_WIDTH, INFO_HEIGHT);

        Group contents = new Group();
        contents.setSize(REWARD_WIDTH, REWARD_HEIGHT);
        layer.addActor(contents);
        PositionUtil.setCenter(contents, 0, -190);

        Array<Reward> rewards = levelUp.getRewards();

        // index counts every reward, including ones that are not shown, so a hidden reward leaves
        // an empty slot rather than closing the gap.
        for (int index = 0; index < rewards.size; ++index) {
            final Reward reward = rewards.get(index);

            if (reward.canShow()) {
                // Slots are a third of the 360 width apart, with a 35 offset; index 2 gives 240 +
                // 35 = 275.
                float right = index * REWARD_WIDTH / 3f + 35;
                TextureAtlas charaAtlas = rootStage.assetManager.get(reward.getAtlas(), TextureAtlas.class);

                TextureAtlas.AtlasRegion region = charaAtlas.findRegion(reward.getRegion());

                Image image = new Image(region) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.35f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };

                float v = reward.getWidth();
                // Shrinks only an image wider than the reward's width and never enlarges one. For
                // example, an 80-wide image with a width of 50 gets a scale of 0.625.
                float rightSize = image.getWidth() > v ? v / image.getWidth() : 1f;

                image.setScale(rightSize);

                contents.addActor(image);

                // Shifts by half the difference between the reward's width and the 50-wide item
                // size; a width of 70 moves the image 10 left.
                float xOffset = (reward.getWidth() - REWARD_ITEM_WIDTH) / 2f;
                PositionUtil.setAnchor(image, 10, right - xOffset, 0);

                if (reward.isGetEffect()) {
                    // The user object lets code reading getEffectTarget recover which Reward each
                    // image belongs to.
                    image.setUserObject(reward);
                    effectTarget.add(image);
                }

                final int id = index;
                // Slot x without the 35 offset, captured for placing the balloon.
                float posX = id * REWARD_WIDTH / 3f;
                if (reward.hasPop()) {
                    image.addListener(new ActorGestureListener(15, 0.1f, 0.2f, 1.0f) {
                        @Override
                        public boolean longPress(Actor actor, float x, float y) {
                            if (balloon.isVisible()) {
                                balloon.hide();
                            }

                            // In stage coordinates: the reward area's left edge plus the slot x,
                            // minus half the balloon width, plus the scaled tap x, which roughly
                            // centers the balloon on the tap; unlike the decorations, neither
                            // coordinate is clamped.
                            float rightSize = (float)((double)(RootStage.GAME_WIDTH - REWARD_WIDTH) / 2.0F + posX);
                            float subLeftOffset = (float)((double)balloon.getWidth() / 2.0f);
                            float subSomething = actor.getScaleX() * x;
                            float downLeft = rightSize - subLeftOffset + subSomething;

                            // Fixed vertical base 140 below the centered reward row's lower edge;
                            // the scaled tap height is added to it.
                            float middleRight = (float)((double)(RootStage.GAME_HEIGHT - REWARD_HEIGHT) / 2.0F - 140.0F);
                            float topLeft = middleRight + actor.getScaleY() * y;
                            balloon.show(reward, downLeft, topLeft);
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            balloon.hide();
                        }
                    });

                    image.addListener(new DragListener() {
                        @Override
                        public void dragStop(InputEvent event, float x, float y, int pointer) {
                            balloon.hide();
                        }
                    });
                }

                if (reward.isNewItem()) {
                    AtlasImage newImage = buildShopIconNew();
                    contents.addActor(newImage);
                    // The new-item mark uses the slot x without the image's width offset.
                    PositionUtil.setAnchor(newImage, 10, right, -40);
                }

                TextObject to = new TextObject(rootStage, 512, 32);
                to.setFont(1);
                // Shown with a plus sign, for example an amount of 3 reads "+3".
                to.setText("+" + reward.getAmount(), (float) 22, 0, Color.BLACK, -1);
                contents.addActor(to);

                // Labels step one third of the width apart and start one slot to the left, so
                // indexes 0, 1 and 2 land at −120, 0 and 120.
                float l = (index - 1) * REWARD_WIDTH / 3F;
                PositionUtil.setAnchor(to, 1, l, -31);

                autoDisposables.add(to);
            }
        }

        return layer;
    }

    private ReceiveButton receiveButton(Group layer) {
        // The button runs receiveAction and is disposed with this component.
        ReceiveButton button = new ReceiveButton(rootStage, receiveAction);
        layer.addActor(button);
        PositionUtil.setCenter(button, 250, -185);
        autoDisposables.add(button);

        return button;
    }

    /**
     * Reuses the scroll pane's own arrow images and wraps each in a 72 by 45 group; init then
     * places the pair with ArrowGroups.to.
     */
    private static ArrowGroups arrows(ScrollPaneH scroll) {
        Arrows arrows = fetchArrowFrom(scroll);
        return new ArrowGroups(wrapArrow(arrows.getLeft()), wrapArrow(arrows.getRight()));
    }

    private static Arrows fetchArrowFrom(ScrollPaneH scroll) {
        // Element 0 is taken as the left arrow and element 1 as the right one.
        AtlasImage[] arrows = scroll.getAtlasImageArrows();
        return new Arrows(arrows[0], arrows[1]);
    }

    private static Group wrapArrow(AtlasImage image) {
        Group group = new Group();
        group.setSize(ARROW_WIDTH, ARROW_HEIGHT);
        group.addActor(image);
        PositionUtil.setCenter(image, 0, 0);
        return group;
    }

    /**
     * Immutable left/right pair shared by the arrow image pair and the wrapped arrow groups.
     */
    private static class Holder<T> {
        private final T left;
        private final T right;

        Holder(T left, T right) {
            this.left = left;
            this.right = right;
        }

        public T getLeft() {
            return left;
        }

        public T getRight() {
            return right;
        }
    }

    private static class Arrows extends Holder<AtlasImage> {
        Arrows(AtlasImage left, AtlasImage right) {
            super(left, right);
        }
    }

    private static class ArrowGroups extends Holder<Group> {
        ArrowGroups(Group left, Group right) {
            super(left, right);
        }

        /**
         * Adds both groups to the given layer at mirrored horizontal offsets of 324 from the
         * center.
         */
        void to(Group layer) {
            Group left = getLeft();
            layer.addActor(left);
            PositionUtil.setCenter(left, -324f, 0f);

            Group right = getRight();
            layer.addActor(right);
            PositionUtil.setCenter(right, 324f, 0f);
        }
    }

    /**
     * Write-once holder with synchronized access: a second set throws IllegalStateException, and
     * get before any set throws NoSuchElementException.
     */
    private static class Reference<T> {
        private T ref;
        private boolean used = false;

        synchronized void set(T ref) throws IllegalStateException {
            if (used) { throw new IllegalStateException("this instance already refers to [" + ref + "]"); }
            used = true;
            this.ref = ref;
        }

        synchronized T get() throws NoSuchElementException {
            if (! used) { throw new NoSuchElementException("this instance doesn't refer to anything."); }
            return ref;
        }
    }
}
