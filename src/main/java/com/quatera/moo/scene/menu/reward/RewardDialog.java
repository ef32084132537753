/*
 * Shows what a redeemed code granted. init adds a confirm button and a picture-and-caption group
 * built from the mail's coupon, choosing atlas, region and caption by presentType. The overridden
 * closeScene appends the mail to the session mail list and queues an InfoScene for the farm before
 * really closing. Each picture is scaled down so its longer side is at most MAX_IMAGE_SIZE, and
 * its caption sits beneath it inside a square group.
 */
package com.quatera.moo.scene.menu.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;

/**
 * 報酬を表示するダイアログ
 */
public class RewardDialog extends CommonMessageDialog {
    private final Mailbox mail;
    private final FarmScene farmScene;

    /**
     * Upper bound in pixels for a picture's longer side; each picture group is this plus 40 on
     * each side, leaving room for the caption.
     */
    private static final int MAX_IMAGE_SIZE = 100;

    public RewardDialog(RootStage rootStage, Mailbox mail, FarmScene farmScene) {
        // The text body is empty because the reward is shown as the picture group instead.
        super(rootStage, title(), content(), true);
        this.mail = mail;
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        // onClick calls the overridden closeScene, so pressing this button also stores the mail
        // and queues the InfoScene.
        final CommonSmallButton goInfoSceneBtn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        contentLayer.addActor(goInfoSceneBtn);
        PositionUtil.setCenter(goInfoSceneBtn, 0, -120);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        final AtlasImage nextIcon = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        goInfoSceneBtn.imageGroup.addActor(nextIcon);
        PositionUtil.setCenter(nextIcon, 0, 0);
        nextIcon.setScale(0.75f);

        final TextObject nextText = new TextObject(rootStage, 128, 32);
        this.autoDisposables.add(nextText);
        nextText.setFont(1);
        final String nextStr = LocalizeHolder.INSTANCE.getText("co_text6", "");
        nextText.setText(nextStr, 20, 0, Color.BLACK, -1);
        goInfoSceneBtn.imageGroup.addActor(nextText);
        PositionUtil.setCenter(nextText, 0, 0);

        final Group rightHalfGroup = createRewardImage(mail);
        contentLayer.addActor(rightHalfGroup);
        // The reward group is centred 5 pixels off the content centre, above the button placed 120
        // below.
        PositionUtil.setCenter(rightHalfGroup, 0, 5);
    }

    @Override
    public void closeScene() {
        // The mail is added to mailList before the InfoScene is created and queued.
        toInfobox();
        goInfoScene();
    }

    private void goInfoScene() {
        final InfoScene scene = new InfoScene(rootStage, farmScene);
        scene.showQueue();
        // This must be super.closeScene: calling closeScene here would re-enter the override and
        // loop back into goInfoScene.
        super.closeScene();
    }

    private void toInfobox() {
        rootStage.gameData.sessionData.mailList.add(mail);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("op_text16");
    }

    private static String content() {
        return "";
    }

    /**
     * Type 2 shows XP, type 3 money1 and type 4 money2, each captioned with the coupon value.
     * Types 5, 7, 8, 9, 10 and 12 show the region "item" + presentCode with the item name. Type 6
     * shows a deco image with the shop name, and type 11 shows a ticket with the value. Any other
     * type gives an empty Group, so the dialog still opens without a picture.
     */
    private Group createRewardImage(Mailbox mail) {
        Logger.debug("シリアル受け取り presentType " + mail.coupon.presentType);
        Logger.debug("シリアル受け取り presentCode=" + mail.coupon.presentCode);
        Group ret;
        switch (mail.coupon.presentType) {
            case 2:
                ret = createImage("image/common.txt", "common_icon_XP", value(mail));
                break;
            case 3:
                ret = createImage("image/common.txt", "common_icon_money1", value(mail));
                break;
            case 4:
                ret = createImage("image/common.txt", "common_icon_money2", value(mail));
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                // For item types the region key is built from the raw code; for example,
                // presentCode "305" looks up "item305" in the item atlas.
                ret = createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
                break;
            case 6:
                // Type 6 needs presentCode to be numeric, otherwise Integer.parseInt throws
                // NumberFormatException; itemName parses the code the same way for item types.
                final int id = Integer.parseInt(mail.coupon.presentCode);
                ret = createDecoImage(id, decoName(rootStage, mail));
                break;
            case 11:
                ret = createImage("image/common.txt", "common_icon_ticket", value(mail));
                break;
            default:
                ret = new Group();
                break;
        }
        return ret;
    }

    private static String value(Mailbox mail) {
        return String.valueOf(mail.coupon.value);
    }

    private static String decoName(final RootStage rootStage, Mailbox mail) {
        Shop data = ShopHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode));
        return data.getName(rootStage.gameData.sessionData.lang);
    }

    private static String itemName(final RootStage rootStage, Mailbox mail) {
        final Item data = ItemHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode));
        return data.getName(rootStage.gameData.sessionData.lang);
    }

    private Group createDecoImage(int id, String name) {
        final Group ret = new Group();
        ret.setSize(MAX_IMAGE_SIZE + 40f, MAX_IMAGE_SIZE + 40f);
        final DecoImage image = DecoImage.create(rootStage.assetManager, id);
        image.setScale(getFitScale(image));
        ret.addActor(image);
        // Inside the 140-pixel group, the picture's bottom sits 40 pixels up and the caption is
        // anchored 20 pixels below the group's bottom edge.
        PositionUtil.setAnchor(image, Align.bottom, 0, 40f);

        final TextObject name_v = new TextObject(rootStage, 256, 64);
        name_v.setFont(1);
        name_v.setText(name, 24, 0, Color.BLACK, -1);
        ret.addActor(name_v);
        PositionUtil.setAnchor(name_v, Align.bottom, 0, -20f);
        this.autoDisposables.add(name_v);
        return ret;
    }

    private Group createImage(String atlas, String key, String name) {
        final Group ret = new Group();
        ret.setSize(MAX_IMAGE_SIZE + 40f, MAX_IMAGE_SIZE + 40f);
        // The shadow is drawn first, 2 pixels right and 2 down at half alpha, so the icon itself
        // is painted over it.
        final AtlasImage image = new AtlasImage(getRegion(atlas, key)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                final float shadowAlpha = 0.5f;
                final float xOffset = 2;
                final float yOffset = -2;
                ShadowUtils.drawShadow(
                        this,
                        this.sprite,
                        batch,
                        parentAlpha,
                        shadowAlpha,
                        xOffset,
                        yOffset
                );
                super.draw(batch, parentAlpha);
            }
        };
        // The scale is taken from the region's unscaled size, because the image has not been
        // scaled before this call.
        image.setScale(getFitScale(image));
        ret.addActor(image);
        PositionUtil.setAnchor(image, Align.bottom, 0, 40f);

        final TextObject name_v = new TextObject(rootStage, 256, 64);
        name_v.setFont(1);
        name_v.setText(name, 24, 0, Color.BLACK, -1);
        ret.addActor(name_v);
        PositionUtil.setAnchor(name_v, Align.bottom, 0, -20f);
        this.autoDisposables.add(name_v);
        return ret;
    }

    private TextureAtlas.AtlasRegion getRegion(String atlas, String key) {
        final TextureAtlas atlas_v = rootStage.assetManager.get(atlas);
        final TextureAtlas.AtlasRegion region = atlas_v.findRegion(key);
        return region;
    }

    /**
     * Compares the longer side times the current x scale with MAX_IMAGE_SIZE. For example, a
     * 200x150 image at scale 1 gives 200, so it returns 100/200 = 0.5; a 64x48 image gives 64, so
     * it keeps its current scale of 1.
     */
    private static float getFitScale(Actor actor) {
        final float biggerSize = (actor.getWidth() > actor.getHeight() ? actor.getWidth() : actor.getHeight()) * actor.getScaleX();
        return MAX_IMAGE_SIZE < biggerSize ? MAX_IMAGE_SIZE / biggerSize : actor.getScaleX();
    }
}
