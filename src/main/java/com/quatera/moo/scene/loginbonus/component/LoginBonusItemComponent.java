/*
 * Builds one tile of the login bonus grid as a scene2d actor tree. A base is chosen first: a
 * clickable SquareButton when the item can be received, otherwise a plain scaled Group. Frame,
 * item picture, count label, blink effect, check mark and an optional dimming overlay are then
 * stacked onto that base in order, so later layers draw over earlier ones. Clicking a receivable
 * tile opens a receive dialog on the root stage's popup layer. init() must run after construction
 * to build the actors, and dispose() releases what was collected in disposables.
 */
package com.quatera.moo.scene.loginbonus.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.loginbonus.LoginBonusManager;
import com.quatera.moo.scene.loginbonus.LoginBonusReceiveDialog;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;

public class LoginBonusItemComponent extends AbstractComponent {
    public static final float WIDTH = 140.0f;
    public static final float HEIGHT = 130.0f;

    /**
     * Edge colour for the count label, built from a packed RGBA8888 int.
     */
    private static final Color ITEM_COUNT_TEXT_COLOR = new Color(1061782271);
    /**
     * Fetched once when the class loads and shared by every tile's blink image.
     */
    private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();

    private final RootStage rootStage;
    private final LoginBonusItem item;

    /**
     * Assigned only when the item is receivable; it stays null otherwise.
     */
    private AtlasImage blinkImage;
    /**
     * Holds the SquareButton and the count label when they are created, so dispose() can release
     * them.
     */
    private Array<Disposable> disposables = new Array<>();
    private final LoginBonusScene loginBonusScene;

    /**
     * Only stores references; no actors exist until init() runs.
     */
    public LoginBonusItemComponent(final LoginBonusScene loginBonusScene, final RootStage rootStage, final LoginBonusItem item) {
        this.loginBonusScene = loginBonusScene;
        this.rootStage = rootStage;
        this.item = item;
    }

    @Override
    public void init() {
        // The size is set before the base is built, so the base is centered within this 140x130
        // area.
        setSize(WIDTH, HEIGHT);

        // Each step below adds actors to the same base, and scene2d draws children in insertion
        // order, so the frame ends up under the item picture, which is under the label, blink and
        // check mark.
        final Group base = initBase();
        initFrame(base);
        initItemImage(base);
        initCountLabel(base);
        initBlink(base);
        initCheckMark(base);

        // The overlay is added after everything else, so it darkens the check mark and picture
        // too.
        if (LoginBonusManager.isPast(item)) {
            initDarkness(base);
        }
    }

    protected Group initBase() {
        // The result is the group that every later layer is added to, so the choice here also
        // decides whether the tile reacts to clicks.
        return LoginBonusManager.canReceiveItem(item) ? initReceivableItemBase() : initUnreceivableItemBase();
    }

    private Group initReceivableItemBase() {
        final SquareButton button = new SquareButton(rootStage) {
            @Override
            public void onClick() {
                LoginBonusItemComponent.this.click();
            }
        };
        button.setScale(0.66f);
        addActor(button);
        PositionUtil.setCenter(button, 0, 0);
        disposables.add(button);
        // Layers are placed in the button's imageGroup rather than on the button itself.
        return button.imageGroup;
    }

    protected Group initUnreceivableItemBase() {
        final Group base = new Group();
        // At scale 0.66, 176x166 shows as about 116x110, which fits inside the 140x130 tile.
        base.setSize(176f, 166f);
        base.setScale(0.66f);
        addActor(base);
        PositionUtil.setCenter(base, 0, 0);
        return base;
    }

    private void click() {
        LoginBonusReceiveDialog dialog = new LoginBonusReceiveDialog(loginBonusScene, rootStage, item);
        dialog.showScene(rootStage.popupLayer);
    }

    private void initFrame(final Group base) {
        final AtlasImage normalFrame = getNormalFrameImage(base);
        base.addActor(normalFrame);
        // The frame sits 2 units right of center; initDarkness uses the same offset so its overlay
        // lines up.
        PositionUtil.setCenter(normalFrame, 2, 0);

        if (item.isSpecial) {
            final AtlasImage specialFrame = getSpecialFrameImage(base);
            base.addActor(specialFrame);
            PositionUtil.setCenter(specialFrame, 2, 0);
        }
    }

    private AtlasImage getSpecialFrameImage(final Group base) {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT);
        final AtlasImage image = new AtlasImage(atlas.findRegion("limit_time_base01"));
        // The 18-unit inset only applies to receivable tiles. With a base 176 wide and a region
        // 160 wide, the scale is 176/160 = 1.1 without the inset and 158/160 ≈ 0.99 with it. The
        // scale is derived from width alone and applied to both axes.
        final float w = LoginBonusManager.canReceiveItem(item) ? 18f : 0f;
        final float s = (base.getWidth() - w) / image.getWidth();
        image.setScale(s);
        return image;
    }

    private AtlasImage getNormalFrameImage(final Group base) {
        // Same sizing rule as the special frame, but taken from the login bonus atlas.
        final TextureAtlas atlas = rootStage.assetManager.get("image/login_bonus.txt");
        final AtlasImage image = new AtlasImage(atlas.findRegion("loginbonus_icon_base"));
        final float w = LoginBonusManager.canReceiveItem(item) ? 18f : 0f;
        final float s = (base.getWidth() - w) / image.getWidth();
        image.setScale(s);
        return image;
    }

    protected void initItemImage(final Group base) {
        if (LoginBonusManager.isLost(item)) {
            return; // 獲得機会を失っている場合は画像を表示しない
        }

        // 中身の画像
        final Actor itemImage = item();
        // item() returns null for item types it does not handle, and then no picture is added.
        if (itemImage == null) {
            return;
        }
        // Multiplies the fit scale from item(). A picture fitted to 60 units therefore grows to
        // about 108 units inside the base.
        itemImage.setScale(itemImage.getScaleX() * 1.8f);
        base.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, 0);
    }

    protected void initCountLabel(final Group base) {
        // 個数ラベル
        if (item.itemValue >= 2 && !LoginBonusManager.isLost(item)) {
            final BoldEdgingTextObject countLabel = new BoldEdgingTextObject(rootStage, 128, 64);
            countLabel.setTouchable(Touchable.disabled);
            countLabel.setFont(2);
            countLabel.setColor(Color.WHITE);
            countLabel.setEdgeColor(ITEM_COUNT_TEXT_COLOR);
            // For an itemValue of 3, the label reads "x3".
            countLabel.setText("x" + item.itemValue, 30.0f, 8, -1);
            countLabel.setScale(countLabel.getScaleX() * 1.0f);
            base.addActor(countLabel);
            // Pinned to the base's bottom-right corner, pulled 15 left and 5 down.
            PositionUtil.setAnchor(countLabel, com.badlogic.gdx.utils.Align.bottomRight, -15, -5);
            disposables.add(countLabel);
        }
    }

    /**
     * Maps itemType to a display actor. Types 5, 7, 8, 9, 10, 12, 17 and 18 share one lookup in
     * the item atlas, and any unlisted type is logged and yields null. Types 6, 13, 14, 15 and 16
     * parse itemCode as an int, so a non-numeric code throws NumberFormatException here.
     */
    protected Actor item() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        final Actor itemImage;
        switch (item.itemType) {
            case 2:
                itemImage = new Image(commonAtlas.findRegion("common_icon_XP")) {
                    @Override
                    public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                        // The shadow is drawn before super.draw so it sits beneath the icon.
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                ((Image) itemImage).setSize(60f, 40.7f);
                break;
            case 3:
                itemImage = new Image(commonAtlas.findRegion("common_icon_money1")) {
                    @Override
                    public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                ((Image) itemImage).setSize(56, 56);
                break;
            case 4:
                itemImage = new Image(commonAtlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                ((Image) itemImage).setSize(56, 56);
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 17:
            case 18:
                // For itemCode "123", the region name is "item123".
                final TextureAtlas.AtlasRegion region = itemAtlas.findRegion(String.format("item%s", item.itemCode));
                if (region == null) {
                    // A missing region yields an empty 60x60 actor. It draws nothing but still
                    // keeps the tile's layout.
                    itemImage = new Actor();
                    itemImage.setSize(60, 60);
                } else {
                    itemImage = new Image(region) {
                        @Override
                        public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                            ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2.5f, -2.5f);
                            super.draw(batch, parentAlpha);
                        }
                    };
                    setScale(itemImage);
                }
                break;
            case 6:
                final DecoImage deco = DecoImage.create(rootStage.assetManager, Integer.parseInt(item.itemCode));
                // Divides out the current scale before fitting. For example, a deco 240 wide at
                // scale 2 becomes width 120, and setScale then replaces the scale with 60/120 =
                // 0.5.
                deco.setSize(
                        deco.getWidth() / deco.getScaleX(),
                        deco.getHeight() / deco.getScaleY()
                );
                setScale(deco);
                itemImage = deco;
                break;
            case 11:
                itemImage = new Image(commonAtlas.findRegion("common_icon_ticket")) {
                    @Override
                    public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                ((Image) itemImage).setScale(0.5f);
                break;

            case 13:
                itemImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.parseInt(item.itemCode));
                setScale(itemImage);
                break;
            case 14:
                itemImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.parseInt(item.itemCode));
                setScale(itemImage);
                break;
            case 15:
                // The wrapper keeps a fixed 60x60 box for centering, while only the inner
                // thumbnail is fitted.
                itemImage = new Group();
                ((Group)itemImage).setSize(60f,60f);
                SquareDecoThumbImage decoThumbImage = new SquareDecoThumbImage(rootStage.assetManager, Integer.parseInt(item.itemCode));
                ((Group) itemImage).addActor(decoThumbImage);
                setScale(decoThumbImage);
                break;
            case 16:
                itemImage = new Group();
                // The group takes the icon's size and the icon is nudged 2 units up inside it.
                GeneralIcon iconImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, Integer.parseInt(item.itemCode), 1f, true);
                ((Group) itemImage).addActor(iconImage);
                ((Group) itemImage).setSize(iconImage.getWidth(), iconImage.getHeight());
                PositionUtil.setCenter(iconImage, 0,2);

                break;
            default:
                itemImage = null;
                debugUnexpectedRewardType();
                break;
        }
        return itemImage;
    }

    /**
     * Fits the actor into a 60x60 box while keeping its aspect ratio. Each axis yields 60/size
     * when it is over 60, otherwise its current scale, and the smaller value is used for both
     * axes. For example, 120x80 at scale 1 gives 0.5 and 0.75, so 0.5 is applied and the actor
     * draws at 60x40. A 40x30 actor keeps its scale.
     */
    protected void setScale(final Actor itemImage) {
        final float w = 60f < itemImage.getWidth() ? 60f / itemImage.getWidth() : itemImage.getScaleX();
        final float h = 60f < itemImage.getHeight() ? 60f / itemImage.getHeight() : itemImage.getScaleY();
        itemImage.setScale(w < h ? w : h);
    }

    protected void initCheckMark(final Group base) {
        if (item.isReceived) {
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage checkMark = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
                @Override
                public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
                    super.draw(batch, parentAlpha);
                }
            };
            checkMark.setTouchable(Touchable.disabled);
            // The scale is the region width divided by this tile's width of 140, so a 70-wide
            // region gets 0.5.
            checkMark.setScale(checkMark.getWidth() / getWidth());
            base.addActor(checkMark);
            PositionUtil.setCenter(checkMark, 0, 0);
        }
    }

    /**
     * まだ開封していない場合、エフェクトを入れる
     */
    protected void initBlink(final Group base) {
        // Only unclaimed, receivable items pulse.
        if (LoginBonusManager.canReceiveItem(item)) {
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            // 見えていたら促すエフェクト
            blinkImage = new AtlasImage(commonAtlas.findRegion("common_button_square")) {
                @Override
                public void draw(final com.badlogic.gdx.graphics.g2d.Batch batch, final float parentAlpha) {
                    batch.setShader(SHADER_PROGRAM); //光る色に変更
                    super.draw(batch, parentAlpha);
                    // Resetting the shader makes the actors drawn after this one use the batch's
                    // default shader instead of the single-colour one.
                    batch.setShader(null);
                }
            };

            blinkImage.setTouchable(Touchable.disabled);
            // Scaled to cover the base's full width so the glow outlines the whole tile.
            blinkImage.setScale(base.getWidth() / blinkImage.getWidth());
            blinkImage.setColor(Color.WHITE);
            // Loops forever between 85% and 10% opacity, taking 0.5 seconds each way, so one pulse
            // lasts one second.
            blinkImage.addAction(Actions.forever(Actions.sequence(
                            Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                            Actions.alpha(0.1f, 0.5f, Interpolation.fade)
                    ))
            );
            base.addActor(blinkImage);
            PositionUtil.setCenter(blinkImage, 0, 0);
        }
    }

    private void initDarkness(final Group base) {
        final AtlasImage normalFrame = getNormalFrameImage(base);
        // Draws second copies of the frames, tinted black at half alpha, on top of all earlier
        // layers to dim a past day's tile.
        normalFrame.setColor(0.0f, 0.0f, 0.0f, 0.5f);
        base.addActor(normalFrame);
        PositionUtil.setCenter(normalFrame, 2, 0);

        if (item.isSpecial) {
            final AtlasImage specialFrame = getSpecialFrameImage(base);
            specialFrame.setColor(0.0f, 0.0f, 0.0f, 0.5f);
            base.addActor(specialFrame);
            PositionUtil.setCenter(specialFrame, 2, 0);
        }
    }


    private void debugUnexpectedRewardType() {
        // itemType fills the first two placeholders. itemCode is formatted with %s because it is a
        // string.
        final String rewardMessage = String.format(
                "Unexpected login bonus reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%s).",
                item.itemType, item.itemType, item.itemValue, item.itemCode
        );
        Logger.debug(rewardMessage);
    }

    @Override
    public void dispose() {
        // Only the actors added to disposables are released here. The frames, the item picture and
        // the blink image are not in that list.
        super.dispose();

        for (final Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
