/*
 * Builds a modal notice for one expired SP ticket: a title, a message naming the item the ticket
 * was converted into, a picture of that reward, an optional count badge, a closing comment and an
 * OK button. createImage picks the reward picture from model.convertType, and setScale limits the
 * size of large pictures. The OK button only calls closeScene. SPTicketExpiredScene subclasses
 * this dialog and starts the next ticket's consumption from its dispose, so these dialogs appear
 * one after another while tickets remain.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class SPTicketExpiredDialog extends CommonWindow {
    /**
     * Edge colour of the white "xN" count text; Color reads the int as RGBA8888.
     */
    private static final Color ITEM_COUNT_TEXT_COLOR = new Color(0x3f4982ff);
    /**
     * The ticket being reported; its converted item name, convertType, convertCode and
     * convertValue drive the message, the picture and the count badge, while the title and comment
     * are fixed texts.
     */
    private final SPTicketModel model;

    public SPTicketExpiredDialog(RootStage rootStage, SPTicketModel model) {
        super(rootStage, true);
        this.model = model;
    }

    @Override
    protected void init(final Group contentLayer) {
        // The parent init runs first, then each helper adds one element to window and anchors it
        // on its own, so the helper order only decides which element is drawn over which.
        super.init(contentLayer);
        initTitle();
        initMessage();
        initImage();
        initCountLabel();
        initComment();
        initOkButton();
    }

    private void initTitle() {
        TextObject to = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_overdue1");
        to.setFont(1);
        to.setText(text, 24, 0, Color.BLACK, -1);
        window.addActor(to);
        PositionUtil.setAnchor(to, 2, 0, -40);
        autoDisposables.add(to);
    }

    private void initMessage() {
        TextObject to = new TextObject(rootStage, 512, 64);
        // The converted item's name is looked up in the session language and substituted into the
        // localized message template.
        final String itemName = model.getConvertItemName(rootStage.gameData.sessionData.lang);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_overdue2", itemName);
        to.setFont(1);
        to.setText(text, 16, 0, Color.BLACK, -1);
        window.addActor(to);
        // Message, picture and comment all use anchor code 1, with y offsets 70, 0 and -70, so the
        // two texts sit at equal distances on either side of the reward picture.
        PositionUtil.setAnchor(to, 1, 0, 70);
        autoDisposables.add(to);
    }

    private void initImage() {
        final Actor actor = createImage();
        window.addActor(actor);
        PositionUtil.setAnchor(actor, 1, 0, 0);
    }

    /**
     * Maps convertType to a reward picture: shadowed atlas icons for types 2, 3, 4 and 11,
     * GeneralItemIcon for 5, 7, 8, 12, 17 and 18, and decoration, home, home background, square
     * deco and general icon images for 6, 13, 14, 15 and 16. Only types 6, 13, 14 and 15 go
     * through setScale; the atlas icons get fixed sizes or a fixed scale instead.
     */
    private Actor createImage() {
        final TextureAtlas commonTextureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final Actor dummy;
        switch (model.convertType) {
            case 2: {// 経験値
                final Image xp = new Image(commonTextureAtlas.findRegion("common_icon_XP")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Drawing the shadow before super.draw keeps it underneath the icon; the
                        // same pattern repeats for the other atlas icons.
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                // A fixed size is used instead of setScale, and the XP icon is drawn non-square at
                // 60 by 40.7, while the two currency icons below are 56 by 56.
                xp.setSize(60, 40.7f);
                dummy = xp;
                break;
            }
            case 3: {
                final Image shell = new Image(commonTextureAtlas.findRegion("common_icon_money1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                shell.setSize(56, 56);
                dummy = shell;
                break;
            }
            case 4: {
                final Image ruby = new Image(commonTextureAtlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
                        super.draw(batch, parentAlpha);
                    }
                };
                ruby.setSize(56, 56);
                dummy = ruby;
                break;
            }
            case 5: {
                Actor image;
                try {
                    // Integer.valueOf and GeneralItemIcon.create both sit inside the try, so any
                    // RuntimeException from parsing or from building the icon is caught. An empty
                    // 60 by 60 actor then takes the picture's place so the layout keeps its space.
                    // 15f / 16f equals the 0.9375f passed by the other item cases.
                    image = GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 15f / 16f, 0.55f, 2.5f);
                } catch (RuntimeException ex) {
                    image = new Actor();
                    image.setSize(60, 60);
                }
                dummy = image;
                break;
            }
            case 6: {
                final DecoImage deco = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.convertCode));
                // Width and height are divided by the current scale before setScale measures them.
                // For example, width 100 at scaleX 0.5 becomes 200, which is over the 75 cap, so
                // setScale gives 75 / 200 = 0.375 unless the height yields a smaller factor.
                deco.setSize(deco.getWidth() / deco.getScaleX(), deco.getHeight() / deco.getScaleY());
                setScale(deco);
                dummy = deco;
                break;
            }
            case 7: {
                Actor image;
                try {
                    image = GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 0.9375f, 0.55f, 2.5f);
                } catch (RuntimeException ex) {
                    image = new Actor();
                    image.setSize(60, 60);
                }
                dummy = image;
                break;
            }
            case 8: {
                Actor image;
                try {
                    image = GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 0.9375f, 0.55f, 2.5f);
                } catch (RuntimeException ex) {
                    image = new Actor();
                    image.setSize(60, 60);
                }
                dummy = image;
                break;
            }
            case 11:
                final Image ticket = new Image(commonTextureAtlas.findRegion("common_icon_ticket")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                // The ticket icon is halved with a fixed scale instead of a fixed size, and its
                // shadow offset of 2, -2 is smaller than the 4, -4 used by the other atlas icons.
                ticket.setScale(1f / 2f);
                dummy = ticket;
                break;
            case 12:
                // Declared without braces, so image stays in scope for the whole switch block and
                // cases 17 and 18 assign the same variable.
                Actor image;
                try {
                    image = GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 15f / 16f, 0.55f, 2.5f);
                } catch (RuntimeException ex) {
                    image = new Actor();
                    image.setSize(60, 60);
                }
                dummy = image;
                break;
            case 13: { // 家具
                final HomeDecoImage home = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.valueOf(model.convertCode));
                setScale(home);
                dummy = home;
                break;
            }
            case 14: { // 家の背景
                final Actor homeBg = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, Integer.valueOf(model.convertCode));
                setScale(homeBg);
                dummy = homeBg;
                break;
            }
            case 15: { // スクエアデコ
                // The thumbnail is scaled inside a fixed 60 by 60 group, and initImage anchors
                // that group rather than the thumbnail.
                final Group group = new Group();
                dummy = group;
                group.setSize(60, 60);
                final SquareDecoThumbImage sdeco = new SquareDecoThumbImage(rootStage.assetManager, Integer.valueOf(model.convertCode));
                group.addActor(sdeco);
                setScale(sdeco);
                break;
            }
            case 16: { // アイコン
                final Group group = new Group();
                dummy = group;
                final GeneralIcon iconImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, Integer.valueOf(model.convertCode), 1, true);
                group.addActor(iconImage);
                // The group takes the icon's own size, so anchoring the group places the icon as
                // if it had been anchored directly.
                group.setSize(iconImage.getWidth(), iconImage.getHeight());
                PositionUtil.setCenter(iconImage, 0, 2);
                break;
            }
            case 17: {
                try {
                    image = GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 0.9375f, 0.55f, 2.5f);
                } catch (RuntimeException ex) {
                    image = new Actor();
                    image.setSize(60, 60);
                }
                dummy = image;
                break;
            }
            case 18: {
                try {
                    image = GeneralItemIcon.create(rootStage.assetManager, Integer.valueOf(model.convertCode), 0.9375f, 0.55f, 2.5f);
                } catch (RuntimeException ex) {
                    image = new Actor();
                    image.setSize(60, 60);
                }
                dummy = image;
                break;
            }
            // Types 9 and 10 have no picture branch of their own and fall into the default branch.
            case 9:
            case 10:
            default: {
                final String msg = String.format("Unexpected SP Ticket exchange type[%d] is not defined(Type=%d, Count=%d Id=%d).",
                        model.convertType, model.convertValue, model.convertCode);
                Logger.debug(msg);
                dummy = null;
                break;
            }
        }
        return dummy;
    }

    /**
     * Picks one uniform scale. Each axis wider or taller than 75 gets 75 divided by its size, any
     * other axis keeps its current scale, and the smaller of the two wins. Example: 150 by 100 at
     * scale 1 gives 0.5 and 0.75, so 0.5 is used and the actor shows as 75 by 50; 60 by 40 at
     * scale 1 keeps scale 1.
     */
    private void setScale(Actor actor) {
        final float ws;
        if (75f < actor.getWidth()) {
            ws = 75f / actor.getWidth();
        } else {
            ws = actor.getScaleX();
        }
        final float hs;
        if (75f < actor.getHeight()) {
            hs = 75f / actor.getHeight();
        } else {
            hs = actor.getScaleY();
        }

        // Applying the tighter factor to both axes keeps the aspect ratio instead of stretching.
        final float scale = ws < hs ? ws : hs;
        actor.setScale(scale);
    }

    private void initCountLabel() {
        // A single unit shows no badge; a convertValue of 3 produces the label "x3".
        if (model.convertValue < 2) {
            return;
        }
        BoldEdgingTextObject countLabel = new BoldEdgingTextObject(rootStage, 128, 64);
        // With touch disabled the badge never receives input events.
        countLabel.setTouchable(Touchable.disabled);
        countLabel.setFont(2);
        countLabel.setColor(Color.WHITE);
        countLabel.setEdgeColor(ITEM_COUNT_TEXT_COLOR);
        countLabel.setText("x" + model.convertValue, 20, 8, -1);
        window.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, 1, -20, -30);
        autoDisposables.add(countLabel);
    }

    private void initComment() {
        TextObject to = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("spticket_overdue3");
        to.setFont(1);
        to.setText(text, 16, 0, Color.BLACK, -1);
        window.addActor(to);
        PositionUtil.setAnchor(to, 1, 0, -70);
        autoDisposables.add(to);
    }

    private void initOkButton() {
        CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                SPTicketExpiredDialog.this.click();
            }
        };
        window.addActor(btn);
        // Scales relative to the button's current scale, so a button at 1.0 becomes 1.2.
        btn.setScale(btn.getScaleX() * 1.2f);
        PositionUtil.setAnchor(btn, 4, 0, 40);
        autoDisposables.add(btn);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The base image and the label are added to btn.imageGroup, so they follow the button's
        // 1.2 scale; the base is also squashed to 0.8 of its height.
        AtlasImage image = new AtlasImage(common.findRegion("common_icon_base6"));
        image.setScale(1f, 0.8f);
        btn.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, 0);

        TextObject to = new TextObject(rootStage, 512, 64);
        final String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
        to.setFont(1);
        to.setText(text, 36, 0, Color.BLACK, -1);
        btn.imageGroup.addActor(to);
        PositionUtil.setCenter(to, 0, 0);
        autoDisposables.add(to);
    }

    /**
     * SPTicketExpiredScene's subclass of this dialog calls consumeSPTicket from dispose, so
     * closing here is what continues that scene's ticket loop.
     */
    private void click() {
        closeScene();
    }
}
