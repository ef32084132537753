/*
 * Builds a scene2d tile for one welcome-package entry, made of a shadowed base frame, a reward
 * picture, and optional name and amount labels. The constructor picks the picture and the name
 * text from the entry's present type, and parses the present code as a numeric id for the types
 * that need one. init() must run before the picture shows, since it adds the frame, sizes the tile
 * from it and shrinks the picture to fit. showName() and showAmount() then add the labels, all of
 * which were fixed at construction.
 */
package com.quatera.moo.scene.purchase.welcome.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class WelcomePackageItemIcon extends AbstractComponent {

    private final RootStage rootStage;
    private final IWelcomePackage entity;
    /**
     * Reward picture chosen in the constructor; every switch branch, default included, assigns it
     * exactly once, and init() later rescales and positions it.
     */
    private final Actor image;
    private final EdgingTextObject amount;
    private final TextObject name;
    /**
     * Widest name allowed, in the units setText returns, before setNameText shrinks the label; a
     * 300-wide name gets its scale multiplied by 150 / 300 = 0.5.
     */
    private final static float MAX_NAME_WIDTH = 150f;

    /**
     * Source data for one tile: getPresentType selects the constructor branch, getPresentCode is
     * parsed as an id for the types that need one, and getValue feeds the "×n" label.
     */
    public interface IWelcomePackage{
        int getPresentType();
        String getPresentCode();
        int getValue();
    }

    public WelcomePackageItemIcon(RootStage rootStage, IWelcomePackage entity) {
        this.rootStage = rootStage;
        this.entity = entity;
        amount = new EdgingTextObject(rootStage, 128, 32);
        // Both labels are created before the switch because setNameText, called in most branches,
        // writes into name.
        name = new TextObject(rootStage, 256, 32);
        name.setFont(1);
        // Types with no case get an empty Actor and no name text; its zero width and height mean
        // init() applies no scaling.
        switch (entity.getPresentType()) {
            case 2:
                TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas.findRegion("common_icon_XP"));
                // Shrinks the icon to 90% of its current scale; cases 9 and 10 do the same.
                image.setScale(image.getScaleX() * 0.9f);
                setNameText(LocalizeHolder.INSTANCE.getText("in_xp"));
                break;
            case 3:
                TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas2.findRegion("common_icon_money1"));
                setNameText(LocalizeHolder.INSTANCE.getText("in_shell"));
                break;
            case 4:
                TextureAtlas atlas3 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas3.findRegion("common_icon_money2"));
                setNameText(LocalizeHolder.INSTANCE.getText("in_ruby"));
                break;
            case 5:
            case 7:
            case 8:
            case 12:
            case 17:
            case 18:
            case 19:
                // Types 5, 7, 8, 12, 17, 18 and 19 all treat the present code as an item id; a
                // code that is not a number is logged, leaves id at 0, and construction carries on
                // with that id.
                int id = 0;
                try {
                    id = Integer.parseInt(entity.getPresentCode());
                } catch (final NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as item ID",ex);
                }
                image = GeneralItemIcon.create(rootStage.assetManager, id, 1.75f);
                Item item = ItemHolder.INSTANCE.findById(id);
                setNameText(item.getName(rootStage.gameData.sessionData.lang));
                break;
            case 6:
                // The deco picture is wrapped in a group sized to it, so init() measures and
                // scales the group while the deco stays anchored inside it; cases 13 and 15 do the
                // same.
                Group g = new Group();
                image = g;
                // id is declared in an earlier case, but the whole switch shares one scope, so it
                // is reset here before parsing.
                id = 0;
                try {
                    id = Integer.parseInt(entity.getPresentCode());
                } catch (final NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID",ex);
                }
                DecoImage deco = DecoImage.create(rootStage.assetManager, id);
                g.addActor(deco);
                g.setSize(deco.getWidth(), deco.getHeight());
                PositionUtil.setAnchor(deco, 4, 0, 0);
                Shop shop = ShopHolder.INSTANCE.findById(id);
                setNameText(shop.getName(rootStage.gameData.sessionData.lang));
                break;
            case 9:
                // Types 9 and 10 ignore the present code and always show the fixed items 10021 and
                // 10022 from the item atlas.
                TextureAtlas atlas9 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                image = new AtlasImage(atlas9.findRegion("item10021"));
                image.setScale(image.getScaleX() * 0.9f);
                item = ItemHolder.INSTANCE.findById(10021);
                setNameText(item.getName(rootStage.gameData.sessionData.lang));
                break;
            case 10:
                TextureAtlas atlas10 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                image = new AtlasImage(atlas10.findRegion("item10022"));
                image.setScale(image.getScaleX() * 0.9f);
                item = ItemHolder.INSTANCE.findById(10022);
                setNameText(item.getName(rootStage.gameData.sessionData.lang));
                break;
            case 11:
                TextureAtlas atlas11 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                image = new AtlasImage(atlas11.findRegion("common_icon_ticket"));
                String text = LocalizeHolder.INSTANCE.getText("in_ticket");
                setNameText(text);
                break;
            case 13:
                Group g2 = new Group();
                image = g2;
                id = 0;
                try {
                    id = Integer.parseInt(entity.getPresentCode());
                } catch (final NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as home deco ID",ex);
                }
                HomeDecoImage imageDeco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager,id);
                g2.addActor(imageDeco);
                g2.setSize(imageDeco.getWidth(), imageDeco.getHeight());
                PositionUtil.setAnchor(imageDeco, 4, 0, 0);
                Home homeDeco = HomeHolder.INSTANCE.findById(id);
                setNameText(homeDeco.getName(rootStage.gameData.sessionData.lang));
                break;
            case 14:
                id = 0;
                try {
                    id = Integer.parseInt(entity.getPresentCode());
                } catch (final NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as home bg deco ID",ex);
                }
                // Unlike cases 6, 13 and 15, the background image is used directly, without a
                // wrapping group.
                image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, id);
                HomeBg bg = HomeBgHolder.INSTANCE.findById(id);
                setNameText(bg.getName(rootStage.gameData.sessionData.lang));
                break;
              case 15:
                g = new Group();
                image = g;
                id = 0;
                try {
                    id = Integer.parseInt(entity.getPresentCode());
                } catch (final NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID",ex);
                }
                SquareDecoThumbImage deco2 = new SquareDecoThumbImage(rootStage.assetManager, id);
                SquareShop squareShop = SquareShopHolder.INSTANCE.findById(id);
                g.addActor(deco2);
                g.setSize(deco2.getWidth(), deco2.getHeight());
                PositionUtil.setAnchor(deco2, 4, 0, 0);
                setNameText(squareShop.getName(rootStage.gameData.sessionData.lang));
                break;
            case 16:
                id = 0;
                try {
                    id = Integer.parseInt(entity.getPresentCode());
                } catch (final NumberFormatException ex) {
                    Logger.debug("Failed to parse presentCode as deco ID",ex);
                }
                this.image = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, id, 2f, true);
                // The name for type 16 is one fixed localized text, whatever the id.
                setNameText(LocalizeHolder.INSTANCE.getText("sh_text27"));
                break;
            default:
                image = new Actor();
                break;
        }
    }

    ////名前はwidthに収まるようにする
    private void setNameText(final String text) {
        // The first element of the returned size is taken as the width. When it exceeds the cap,
        // the current scale is multiplied by MAX_NAME_WIDTH / w, for example 150 / 200 = 0.75, so
        // the drawn width lands on 150.
        int[] size = name.setText(text, 20f, 0, -1);
        final int w = size[0];
        if(w > MAX_NAME_WIDTH) {
            name.setScale(name.getScaleX() * MAX_NAME_WIDTH / (float)w);
        }
    }

    @Override
    public void init() {
        // The frame is added first so it sits below the picture, and the tile is sized to the
        // frame's scaled width and height plus 5 each.
        AtlasImage img = createBase();
        addActor(img);
        setSize((img.getWidth() * img.getScaleX()) + 5, (img.getHeight() * img.getScaleY()) + 5);
        PositionUtil.setAnchor(img, 1, 0, 0);

        addActor(image);
        final float w = image.getWidth();
        final float h = image.getHeight();
        // The picture must fit 40 units inside the tile on its longer side; when width and height
        // are equal, the height branch is used.
        final float boundW = getWidth() - 40f;
        final float boundH = getHeight() - 40f;
        if(w > h) {
            if(w > boundW) {
                // The new scale is the current scale times boundW / w, where w is the unscaled
                // width: w = 200, boundW = 60 and scale 1 give 0.3. Pictures already within bounds
                // keep their scale.
                image.setScale(image.getScaleX() / w * boundW);
            }
        } else {
            if(h > boundH) {
                image.setScale(image.getScaleY() / h * boundH);
            }
        }
        PositionUtil.setAnchor(image, 1, 0, 0);
    }

    /**
     * Builds the frame from the limit_cel region at 49% scale; a subclass may override this, and
     * init() sizes the tile from whatever it returns.
     */
    protected AtlasImage createBase() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(common.findRegion("limit_cel")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the frame itself, so the frame covers it.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.3f, 4f, -4f);
                super.draw(batch, parentAlpha);
            }
        };
        img.setScale(img.getScaleX() * 0.49f);
        return img;
    }

    public void showAmount() {
        // The label is added by an action after a 0.1 second delay, so it appears only once the
        // tile is acting on a stage, not during this call.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addActor(amount);
                amount.setFont(2);
                amount.setColor(Color.BLACK);
                amount.setEdgeColor(Color.WHITE);
                // Formats the count with the environment's locale; a value of 3 gives "×3".
                final String text = String.format(rootStage.environment.getLocale(), "×%d", entity.getValue());
                amount.setText(text, 32f, 0, -1);
                amount.setScale(amount.getScaleX() * 1.1f);
                PositionUtil.setAnchor(amount, 1, 40, -60);
            }
        })));
    }

    public void showName() {
        // Adds a ribbon at 23% scale, then the name, so the name draws above the ribbon; the name
        // text was already set in the constructor.
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(common.findRegion("common_window_ribon"));
        addActor(img);
        img.setScale(img.getScaleX() * 0.23f);
        PositionUtil.setAnchor(img, 4, 0, -15);
        addActor(name);
        name.setColor(Color.BLACK);
        PositionUtil.setAnchor(name, 4, 0, -10);
    }

    @Override
    public void dispose() {
        // Releases the two labels after the base cleanup, whether or not showAmount or showName
        // ever added them.
        super.dispose();
        amount.dispose();
        name.dispose();
    }

}
