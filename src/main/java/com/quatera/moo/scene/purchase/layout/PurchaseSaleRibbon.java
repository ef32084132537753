/*
 * Shows a ribbon over the shop with the current campaign's title and end time, only while the
 * purchase model's campaign is sale or bonus. init() builds the ribbon image and two text lines
 * only when shouldShow() passes. showAsNoSale() removes everything shown and makes shouldShow()
 * false from then on, and dispose() releases both text objects.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.model.PurchaseModel;

public class PurchaseSaleRibbon extends AbstractComponent {
    private final Array<Disposable> disposes = new Array<>();
    private final RootStage rootStage;
    private final PurchaseModel model;
    /**
     * Starts true; only showAsNoSale() sets it false, and nothing resets it.
     */
    private boolean isAllowedToShow;

    public PurchaseSaleRibbon(final RootStage rootStage, final PurchaseModel model) {
        this.rootStage = rootStage;
        this.model = model;

        isAllowedToShow = true;
    }

    @Override
    public void init() {

        // Both text objects are created and registered for disposal even when the ribbon is not
        // shown, so dispose() always has them.
        final TextObject title = new TextObject(rootStage, 512, 32);
        final TextObject term = new TextObject(rootStage, 256, 32);

        disposes.add(title);
        disposes.add(term);

        if (shouldShow()) {
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img = new AtlasImage(atlas.findRegion("common_window_ribon"));
            addActor(img);
            img.setScale(0.445f);
            // The component takes the scaled ribbon's size so the anchors below centre on the
            // ribbon.
            setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
            PositionUtil.setAnchor(img, Align.center, 0f, 0f);

            addActor(title);
            title.setFont(1);
            final float w = title.setText(getTitle(), 21f, 0, -1)[0];
            title.setColor(Color.BLACK);

            final float maxW = 290f;
            // Titles wider than 290 are scaled down to fit; a 348-wide title gets 290/348, about
            // 0.83 of its scale.
            if (w > maxW) {
                title.setScale(title.getScaleX() * maxW / w);
            }
            PositionUtil.setAnchor(title, Align.center, 0f, 16f);

            addActor(term);
            term.setFont(1);
            term.setText(getTerm(), 21f, 0, -1);
            term.setColor(Color.BLACK);
            PositionUtil.setAnchor(term, Align.center, 0f, -8f);

            this.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Calling this before init() makes init() skip building; the text objects stay in disposes
     * either way.
     */
    public void showAsNoSale() {
        clearChildren();
        isAllowedToShow = false;
    }

    /**
     * Formats the campaign end date in the environment's time zone and places it in the w_time_2
     * text; other campaigns give an empty string.
     */
    private String getTerm() {
        String s;
        switch (model.campaign) {
            case sale:
                final String format = model.formatSaleEndDate(rootStage.environment.getTimeZone());
                s = LocalizeHolder.INSTANCE.getText("w_time_2", format);
                break;
            case bonus:
                final String format2 = model.formatBonusEndDate(rootStage.environment.getTimeZone());
                s = LocalizeHolder.INSTANCE.getText("w_time_2", format2);
                break;
            default:
                s = "";
        }

        return s;
    }

    private String getTitle() {
        String s;
        switch (model.campaign) {
            case sale:
                s = LocalizeHolder.INSTANCE.getText("sale_text4", "");
                break;
            case bonus:
                // A bonus title comes from the session's purchase bonus in the session language,
                // not from the localize table.
                s = rootStage.gameData.sessionData.purchaseBonus.getTitle(rootStage.gameData.sessionData.lang);
                break;
            default:
                s = "";
        }

        return s;
    }

    @Override
    public void dispose() {
        // Runs the base dispose before releasing the two text objects.
        super.dispose();
        for (Disposable dispose : disposes) {
            dispose.dispose();
        }
    }

    /**
     * True only for sale or bonus campaigns, and only while showAsNoSale() has not been called.
     */
    public boolean shouldShow() {
        if (!isAllowedToShow) {
            return false;
        }

        switch (model.campaign) {
            case sale:
                return true;
            case bonus:
                return true;
            default:
                return false;
        }
    }
}
