/*
 * Builds one row of the info list as a scene2d group. The constructor only stores the stage, scene
 * and data and builds the InfoModel; all children are created in init. init lays a strip of tinted
 * window tiles as the background, then adds labels for the reward name and count, the optional
 * creation date, the title and the note. It then adds a reward icon picked by reward type, and
 * either a receive button or, for types the scene reports as not receivable, an info button. Text
 * is kept within width limits by shrinking its scale or font size, and deco icons are fitted into
 * a 60-pixel square by setScale.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.model.InfoModel;

import java.util.TimeZone;

public class InfoModelAdapter extends AbstractComponent {

    /**
     * Width limits in pixels: titles lower their font size until they fit TITLE_WIDTH, notes until
     * they fit MESSAGE_WIDTH, and the name label is scaled down to ITEM_NAME_WIDTH.
     */
    private static final float TITLE_WIDTH = 320F;
    private static final float MESSAGE_WIDTH = 400F;
    private static final float ITEM_NAME_WIDTH = 200F;

    /**
     * Size of one row, set in init; the 13 background tiles span about this width.
     */
    public static final float ROW_WIDTH = 896F;
    public static final float ROW_HEIGHT = 72F;

    private final RootStage stage;
    private final InfoModel model;
    private final InfoScene infoScene;
    private final InfoData infoData;

    /**
     * Collects the text labels created in init and, when one is made, the receive button, so an
     * owner can dispose them with the row; the item icon and the info button are not added to it.
     */
    public final Array<Disposable> disposableArray = new Array<Disposable>();

    public InfoModelAdapter(final RootStage stage, final InfoScene infoScene, final InfoData infoData) {
        this.stage = stage;
        this.infoData = infoData;
        // The model is built from the same data and stage, and it supplies the reward name shown
        // by itemName and the reward type checked in init.
        this.model = new InfoModel(infoData, stage);
        this.infoScene = infoScene;
    }

    @Override
    public void init() {
        this.setSize(ROW_WIDTH, ROW_HEIGHT);

        final TextureAtlas atlas = stage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("common_window_tile");
        // Tiles are 89 pixels wide but step by 68 (89 - 21), so neighbours overlap by 21; tile 0
        // starts at x = -1 and tile 12 at x = 815, ending at 904, which covers the 896-pixel row
        // width.
        for (int i = 0; i < 13; i++) {
            final int x = i * 89 - i * 21;
            {
                // Shadow copy of the tile, added before the visible tile so it draws beneath it,
                // offset by (3, -2) from the tile position and tinted half-transparent black.
                final Image img = new Image(atlasRegion);
                img.setHeight(ROW_HEIGHT);
                img.setWidth(89);
                addActor(img);
                PositionUtil.setAnchor(img, Align.left + Align.top, x + 3, -2);
                img.setColor(0F, 0F, 0F, 0.5F);
            }
            {
                // Visible tile, placed one pixel left of the shadow's base position and left
                // untinted.
                final Image img = new Image(atlasRegion);
                img.setHeight(ROW_HEIGHT);
                img.setWidth(89);
                addActor(img);
                PositionUtil.setAnchor(img, Align.left + Align.top, x - 1, 0);
            }
        }

        final TextObject itemNameText = itemName();
        addActor(itemNameText);
        disposableArray.add(itemNameText);
        PositionUtil.setAnchor(itemNameText, Align.left, 115, 0);

        // A creation time of zero means there is no date, so the date label is skipped and only
        // the title appears on that line.
        if (infoData.createDateTime != 0) {
            final TextObject created = created();
            addActor(created);
            disposableArray.add(created);
            PositionUtil.setAnchor(created, Align.left + Align.top, 320, 12);
        }
        final TextObject titleText = title();
        addActor(titleText);
        disposableArray.add(titleText);
        PositionUtil.setAnchor(titleText, Align.left + Align.top, 405, 12);

        final TextObject messageText = message();
        addActor(messageText);
        disposableArray.add(messageText);
        PositionUtil.setAnchor(messageText, Align.left, 320, -12);

        // item() returns null for unknown reward types, and in that case the row simply has no
        // icon.
        final Actor item = item();
        if (item != null) {
            addActor(item);
            PositionUtil.setAnchor(item, Align.center, -376, 0);
        }

        // Types the scene lists as not receivable get no receive button; only the deco types have
        // a message key, so any other type in that set gets neither an info button nor a receive
        // button.
        if (infoScene.getNotReceivableTypes().contains(model.infoData.rewardType)) {
            String notReceivableMsg = "";
            switch (model.infoData.rewardType) {
                case InfoData.RewardType.HOME_DECO:  // FALL THROUGH
                case InfoData.RewardType.HOME_BG_DECO: {
                    notReceivableMsg = "co_text13";
                    break;
                }
                case InfoData.RewardType.SQUARE_DECO: {
                    notReceivableMsg = "co_text15";
                    break;
                }
            }
            // The empty string marks the no-message case left by the switch above.
            if (!notReceivableMsg.isEmpty()) {
                InfoButton button = new InfoButton(stage, infoScene, notReceivableMsg);
                addActor(button);
                PositionUtil.setAnchor(button, Align.left, 760F, 0f);
            }
        } else {
            // The row itself is passed to the button along with the data.
            final SingleReceiveButton button = receiveButton(this);
            addActor(button);
            disposableArray.add(button);
            PositionUtil.setAnchor(button, Align.left, 730F, 0F);
        }
    }

    /**
     * Formats the name and count, e.g. "Apple x3", at size 28, then scales the whole label
     * uniformly when its measured width exceeds 200: a width of 250 gives a scale of 0.8.
     */
    private TextObject itemName() {
        final TextObject textObject = new TextObject(stage, 512, 64);
        textObject.setFont(1);
        {
            final String title = model.getName();
            final int count = infoData.rewardCount;
            final String myTitle = String.format("%s x%d", title, count);
            // setText returns measured sizes, and index 0 is used here as the text width.
            final int w = textObject.setText(myTitle, 28, Align.bottom, Color.BLACK, -1)[0];
            if (w > ITEM_NAME_WIDTH) {
                textObject.setScale(ITEM_NAME_WIDTH / w);
            }
        }
        textObject.setColor(0, 0, 0, 1f);
        textObject.setTouchable(Touchable.disabled);
        return textObject;
    }

    /**
     * Shows the creation date in the environment's time zone; createDateTime is treated as seconds
     * and multiplied by 1000L, which makes the product a long so the millisecond value cannot
     * overflow an int. The label is then narrowed to 87.5% horizontally.
     */
    private TextObject created() {
        final TextObject textObject = new TextObject(stage, 256, 64);
        final TimeZone timeZone = stage.environment.getTimeZone();
        textObject.setFont(1);
        textObject.setText(DatetimeUtils.formatDateAsMilliSec("yyyy/M/d : ", timeZone, infoData.createDateTime * 1000L), 14, Align.bottom, Color.BLACK, -1);
        textObject.setColor(0, 0, 0, 1f);
        textObject.setScale(0.875f, 1f);
        textObject.setTouchable(Touchable.disabled);
        return textObject;
    }

    /**
     * Starts at font size 18 and renders again one size smaller until the measured width is at
     * most 320, so a title measuring 360 at size 18 is tried at 17, then 16, and so on; the font
     * size changes, not the label scale.
     */
    private TextObject title() {
        final TextObject textObject = new TextObject(stage, 512, 64);
        textObject.setFont(1);
        final float titleLimitWidth = TITLE_WIDTH;
        int fontSize = 18;
        int[] sizes = textObject.setText(infoData.title, fontSize, Align.bottom, Color.BLACK, -1);
        if (titleLimitWidth < sizes[0]) {
            while (titleLimitWidth < sizes[0]) {
                fontSize--;
                sizes = textObject.setText(infoData.title, fontSize, Align.bottom, Color.BLACK, -1);
            }
        }
        textObject.setColor(0, 0, 0, 1f);
        textObject.setTouchable(Touchable.disabled);
        return textObject;
    }

    /**
     * Uses the same fitting as title, starting at size 14 with a 400-pixel limit for the note
     * text.
     */
    private TextObject message() {
        final TextObject textObject = new TextObject(stage, 512, 64);
        textObject.setFont(1);
        final float messageLimitWidth = MESSAGE_WIDTH;
        int fontSize = 14;
        int[] sizes = textObject.setText(infoData.note, fontSize, Align.bottom, Color.BLACK, -1);
        if (messageLimitWidth < sizes[0]) {
            while (messageLimitWidth < sizes[0]) {
                fontSize--;
                sizes = textObject.setText(infoData.note, fontSize, Align.bottom, Color.BLACK, -1);
            }
        }
        textObject.setColor(0, 0, 0, 1f);
        textObject.setTouchable(Touchable.disabled);
        return textObject;
    }

    private static final float ICON_SIZE = 60f;

    /**
     * Builds the row's reward icon by reward type: currency, ticket and XP images draw their own
     * shadow, deco types are fitted by setScale, and unknown types are logged and give null.
     */
    public Actor item() {
        Actor actor;
        final TextureAtlas atlas = stage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas itemAtlas = stage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        switch (infoData.rewardType) {
            case InfoData.RewardType.SHELL: {
                // Drawing the shadow first and then calling super.draw puts the shadow behind the
                // icon.
                final Image coin = new Image(atlas.findRegion("common_icon_money1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5F, 4F, -4F);
                        super.draw(batch, parentAlpha);
                    }
                };
                coin.setSize(ICON_SIZE - 4, ICON_SIZE - 4);
                actor = coin;
                break;
            }
            case InfoData.RewardType.RUBY: {
                final Image coin = new Image(atlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5F, 4F, -4F);
                        super.draw(batch, parentAlpha);
                    }
                };
                coin.setSize(ICON_SIZE - 4, ICON_SIZE - 4);
                actor = coin;
                break;
            }
            case InfoData.RewardType.ROULETTE_TICKET: {
                final Image coin = new Image(atlas.findRegion("common_icon_ticket")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5F, 2F, -2F);
                        super.draw(batch, parentAlpha);
                    }
                };
                // The ticket is halved by scale rather than resized, and its shadow uses a 2-pixel
                // offset instead of 4.
                coin.setScale(0.5F, 0.5F);
                actor = coin;
                break;
            }
            case InfoData.RewardType.XP: {
                final Image coin = new Image(atlas.findRegion("common_icon_XP")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5F, 4F, -4F);
                        super.draw(batch, parentAlpha);
                    }
                };
                coin.setSize(60F, 40.7F);
                actor = coin;
                break;
            }
            case InfoData.RewardType.DECO: {
                final DecoImage decoImage = DecoImage.create(stage.assetManager, infoData.rewardId);
                // Dividing by the current scale turns the scaled size into the base size, e.g. a
                // width of 100 at scale 0.5 becomes 200, before setScale refits it.
                decoImage.setSize(decoImage.getWidth() / decoImage.getScaleX(), decoImage.getHeight() / decoImage.getScaleY());
                setScale(decoImage);
                actor = decoImage;
                break;
            }
            case InfoData.RewardType.ITEM: // FALL THROUGH
            case InfoData.RewardType.EXPANSION: // FALL THROUGH
            case InfoData.RewardType.DINNER: // FALL THROUGH
            case InfoData.RewardType.EGG: // FALL THROUGH
            case InfoData.RewardType.GOLD_EGG: // FALL THROUGH
            case InfoData.RewardType.MATERIAL: // FALL THROUGH
            case InfoData.RewardType.BG_COLOR_CHANGE_ITEM: // FALL THROUGH
            case InfoData.RewardType.ISLAND_EXPANSION: // FALL THROUGH
            case InfoData.RewardType.SP_TICKET:
                // If building the item icon throws, an empty actor of icon size is used instead,
                // so the row still lays out.
                try {
                    actor = GeneralItemIcon.create(stage.assetManager, infoData.rewardId, 0.9375F, 0.55f, 2.5f);
                } catch (RuntimeException e) {
                    actor = new Actor();
                    actor.setSize(ICON_SIZE, ICON_SIZE);
                }
                break;
            case InfoData.RewardType.HOME_DECO: {
                final HomeDecoImage coin = HomeDecoImage.createHomeDecoImage(stage.assetManager, infoData.rewardId);
                setScale(coin);
                actor = coin;
                break;
            }
            case InfoData.RewardType.HOME_BG_DECO: {
                final Actor coin = HomeBgDecoImage.createHomeDecoImage(stage.assetManager, infoData.rewardId);
                setScale(coin);
                actor = coin;
                break;
            }
            case InfoData.RewardType.SQUARE_DECO: {
                // The thumbnail is scaled inside a fixed 60x60 group, and the group is what init
                // positions.
                Group selectComponent = new Group();
                selectComponent.setSize(ICON_SIZE, ICON_SIZE);
                SquareDecoThumbImage sdeco = new SquareDecoThumbImage(stage.assetManager, infoData.rewardId);
                selectComponent.addActor(sdeco);
                setScale(sdeco);
                actor = selectComponent;
                break;
            }
            case InfoData.RewardType.ICON: {
                Group group = new Group();
                // The group takes the icon's size, and the icon is centred in it with an offset of
                // (0, 2).
                GeneralIcon image = new GeneralIcon(stage, GeneralIcon.IconType.ICON, infoData.rewardId, 1, true);
                group.addActor(image);
                group.setSize(image.getWidth(), image.getHeight());
                PositionUtil.setCenter(image, 0, 2);
                actor = group;
                break;
            }
            default:
                actor = null;
                final String msg = String.format("Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d).", infoData.rewardType, infoData.rewardType, infoData.rewardCount, infoData.rewardId);
                Logger.debug(msg);
        }
        return actor;
    }

    /**
     * Picks one uniform scale that fits the actor's unscaled size into the 60-pixel square. An
     * axis larger than 60 gives 60 divided by its size, a smaller axis keeps its current scale,
     * and the smaller of the two wins. For 120x80 that is min(0.5, 0.75) = 0.5, giving 60x40; for
     * 40x30 at scale 1 it stays 1.
     */
    private void setScale(Actor deco) {
        float maxScaleW = deco.getWidth() > ICON_SIZE ? ICON_SIZE / deco.getWidth() : deco.getScaleX();
        float maxScaleH = deco.getHeight() > ICON_SIZE ? ICON_SIZE / deco.getHeight() : deco.getScaleY();
        maxScaleW = maxScaleW < maxScaleH ? maxScaleW : maxScaleH;
        deco.setScale(maxScaleW);
    }

    private SingleReceiveButton receiveButton(final Actor row) {
        return new SingleReceiveButton(stage, infoScene, row, infoData);
    }


}
