/*
 * Builds the first-purchase campaign announcement from the campaign texture atlas and a model
 * built from game data. initContent loads the atlas synchronously and then layers onto the content
 * layer, in order: banner background, title, a base panel with a sparkle effect and info texts,
 * the campaign decoration with its shadow, a point badge with outlined text, ribbon, top image and
 * icon. Japanese sessions get a two-part title and "_ja" image variants, and every other language
 * gets one title and "_en" variants. dispose unloads the atlas set that initContent loaded.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.model.FirstPurchaseCampaignModel;

public class FirstPurchaseCampaignDialog extends AbstractAnnouncement {
    private final FirstPurchaseCampaignModel model;

    public FirstPurchaseCampaignDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, 1);
        model = new FirstPurchaseCampaignModel(rootStage.gameData);
    }

    @Override
    protected void initContent(Group contentLayer) {
        // finishLoading blocks until every queued asset is loaded, including this atlas set, so
        // the get calls below can find the atlases.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
        rootStage.assetManager.finishLoading();

        TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas bgAtlas = rootStage.assetManager.get("image/sale_banner_firstcamp_bg.txt");

        // Banner background
        AtlasImage bannerImage = new AtlasImage(bgAtlas.findRegion("sale_banner_firstcamp_bg"));
        contentLayer.addActor(bannerImage);
        PositionUtil.setAnchor(bannerImage, 2, 0, -13);
        bannerImage.setScale(0.8f);

        // Title
        AtlasRegion region;
        // Japanese gets two title images with separate offsets, and other languages share one
        // combined title image.
        if (rootStage.gameData.sessionData.lang == Lang.JA) {
            region = firstcamp.findRegion("firstcamp_pop_title01a");
            AtlasImage titleAImage = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn first and the image second, so the shadow sits beneath
                    // the image; the other overridden draw methods in this class work the same
                    // way.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            contentLayer.addActor(titleAImage);
            PositionUtil.setAnchor(titleAImage, 2, -64, -47);
            // The factors multiply to 0.68 * 0.7 / 0.5 = 0.952 of the current scale.
            titleAImage.setScale(titleAImage.getScaleX() * 0.68f * 0.7f / 0.5f);

            final AtlasRegion region2 = firstcamp.findRegion("firstcamp_pop_title01b");
            AtlasImage titleBImage = new AtlasImage(region2);
            contentLayer.addActor(titleBImage);
            PositionUtil.setAnchor(titleBImage, 2, 110, -57);
            // The factors multiply to 0.65 * 0.7 / 0.5 = 0.91 of the current scale.
            titleBImage.setScale(titleBImage.getScaleX() * 0.65f * 0.7f / 0.5f);
        } else {
            region = firstcamp.findRegion("firstcamp_pop_title02");
            AtlasImage titleImage = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            contentLayer.addActor(titleImage);
            PositionUtil.setAnchor(titleImage, 2, 20, -26);
            titleImage.setScale(titleImage.getScaleX() * 0.68f * 0.7f / 0.5f);
        }

        // Background
        final Group baseGroup = new Group();
        contentLayer.addActor(baseGroup);

        region = firstcamp.findRegion("firstcamp_pop_base");
        AtlasImage baseImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5, -4);
                super.draw(batch, parentAlpha);
            }
        };
        // The factors multiply to about 0.862 horizontally and 0.757 vertically, so the panel is
        // squeezed more in height than in width.
        baseImage.setScale(baseImage.getScaleX() * 0.98f * 0.88f,
                baseImage.getScaleY() * 0.86f * 0.88f);
        baseGroup.addActor(baseImage);
        // The group takes the scaled size of the panel, which is why the scale must be set first:
        // setCenter on the children then centers them in that area, and setCenter on the group
        // places that area.
        baseGroup.setSize(baseImage.getWidth() * baseImage.getScaleX(),
                baseImage.getHeight() * baseImage.getScaleY());
        PositionUtil.setCenter(baseImage, 0, 0);
        PositionUtil.setCenter(baseGroup, 105, 10);

        KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
        baseGroup.addActor(effect);
        effect.setScale(effect.getScaleX() * 0.9f);
        PositionUtil.setCenter(effect, 0, 0);

        region = findLangRegion(firstcamp, "sale_banner_firstcamp_info01");
        AtlasImage info01Image = new AtlasImage(region);
        info01Image.setScale(0.75f);
        // In libGDX, alignment 1 is the center, so the 0.75 scale shrinks the image around its
        // middle rather than its corner.
        info01Image.setOrigin(1);
        baseGroup.addActor(info01Image);
        PositionUtil.setCenter(info01Image, 0, 55);

        final TextObject decoNameText = new TextObject(rootStage, 256, 32);
        autoDisposables.add(decoNameText);
        baseGroup.addActor(decoNameText);
        decoNameText.setFont(1);
        String text = model.getDecoName();
        decoNameText.setText(text, 26, 0, -1);
        // The deco name is drawn in a dark red set on the actor colour, after the text has been
        // set.
        decoNameText.setColor(0.85f, 0, 0, 1);
        PositionUtil.setCenter(decoNameText, 0, -5);

        region = findLangRegion(firstcamp, "sale_banner_firstcamp_info02");
        AtlasImage info02Image = new AtlasImage(region);
        info02Image.setScale(0.75f);
        info02Image.setOrigin(1);
        baseGroup.addActor(info02Image);
        PositionUtil.setCenter(info02Image, 0, -55);

        // Deco icon
        final Group decoGroup = new Group();
        contentLayer.addActor(decoGroup);

        region = firstcamp.findRegion("firstcamp_pop_deco_base");
        AtlasImage decoBaseImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5, -4);
                super.draw(batch, parentAlpha);
            }
        };
        decoBaseImage.setScale(decoBaseImage.getScaleX() * 0.85f);
        decoGroup.addActor(decoBaseImage);
        decoGroup.setSize(decoBaseImage.getWidth() * decoBaseImage.getScaleX(),
                decoBaseImage.getHeight() * decoBaseImage.getScaleY());
        PositionUtil.setCenter(decoBaseImage, 0, 0);
        PositionUtil.setCenter(decoGroup, -195, -40);

        // The shadow is the same decoration tinted black at half alpha and added before the real
        // one, so it draws underneath it.
        final DecoImage shadow = DecoImage.create(rootStage.assetManager, model.decoId);
        shadow.setColor(new Color(0, 0, 0, 0.5f));
        decoGroup.addActor(shadow);

        final DecoImage deco = DecoImage.create(rootStage.assetManager, model.decoId);
        decoGroup.addActor(deco);
        // Fits the decoration into a 300x300 box without enlarging it. For example, 600 wide by
        // 400 high gives sy = 0.75 and sx = 0.5.
        float sy = 1;
        if (deco.getHeight() > 300) {
            sy = 300 / deco.getHeight();
        }
        float sx = 1;
        if (deco.getWidth() > 300) {
            sx = 300 / deco.getWidth();
        }
        // Both axes take the smaller factor, so the aspect ratio is kept; in the 600x400 example
        // both become 0.5, giving 300x200.
        if (sx > sy) {
            sx = sy;
        } else {
            sy = sx;
        }
        shadow.setScale(deco.getScaleX() * sx);
        deco.setScale(deco.getScaleX() * sx);
        // The shadow offset shrinks with the image: at sx = sy = 0.5 it moves 1.5 sideways and
        // sits at 27.5 instead of 30.
        PositionUtil.setAnchor(shadow, 4, 0 + 3 * sx, 30 - 5 * sy);
        PositionUtil.setAnchor(deco, 4, 0, 30);

        region = firstcamp.findRegion("firstcamp_pop_point");
        AtlasImage pointImage = new AtlasImage(region);
        pointImage.setScale(0.65f);
        contentLayer.addActor(pointImage);
        PositionUtil.setAnchor(pointImage, 20, -440, 85);

        BoldEdgingTextObject edgingText = new BoldEdgingTextObject(rootStage, 512, 128);
        edgingText.setEdgeColor(new Color(0.3529412f, 0.54509807f, 0.10980392f, 1f));
        autoDisposables.add(edgingText);
        contentLayer.addActor(edgingText);
        edgingText.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("ad_text3");
        edgingText.setText(text, 18, 4, -1);
        edgingText.setColor(Color.WHITE);
        // The position is measured from the inherited content actor's width, so the text follows
        // that width.
        edgingText.setPosition(content.getWidth() - 439, 35, 12);
        edgingText.setScale(0.86f);
        edgingText.setOrigin(12);

        // Ribbon and top
        region = firstcamp.findRegion("sale_banner_firstcamp_ribon");
        AtlasImage ribbonImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -4);
                super.draw(batch, parentAlpha);
            }
        };
        // Scene2d draws children in the order they were added, so the ribbon, top and icon added
        // last appear above the panel and the decoration.
        contentLayer.addActor(ribbonImage);
        PositionUtil.setAnchor(ribbonImage, 2, 0, -20);
        ribbonImage.setScale(ribbonImage.getScaleX() * 0.9f);

        region = findLangRegion(firstcamp, "sale_banner_firstcamp_top");
        AtlasImage topImage = new AtlasImage(region);
        contentLayer.addActor(topImage);
        PositionUtil.setAnchor(topImage, 2, 0, -32);
        topImage.setScale(topImage.getScaleX() * 0.85f);

        // Icon
        region = findLangRegion(firstcamp, "sale_banner_firstcamp_icon");
        AtlasImage iconImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        contentLayer.addActor(iconImage);
        PositionUtil.setAnchor(iconImage, 10, 22, -18);
        iconImage.setScale(iconImage.getScaleX() * 0.85f);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unloads the same atlas set that initContent loaded, after the base dialog has finished
        // its own disposal.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
    }

    /**
     * Appends "_ja" for Japanese sessions and "_en" for every other language; for example,
     * "sale_banner_firstcamp_top" becomes "sale_banner_firstcamp_top_ja". TextureAtlas.findRegion
     * returns null when no region has that name.
     */
    private AtlasRegion findLangRegion(TextureAtlas atlas, String key) {
        String langExt = "_en";
        if (rootStage.gameData.sessionData.lang == Lang.JA) {
            langExt = "_ja";
        }
        return atlas.findRegion(key + langExt);
    }
}
