/*
 * One prize cell of the limited lottery: a decoration image, the shop name, an info button beside
 * the name for functional items, and a blinking rarity badge with sparkle for non-normal rarities.
 * The constructor prepares the decoration and shrinks the name text until it fits. init then sizes
 * the cell from those parts and lays everything out, so it needs the constructor's results.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.model.LimitedItemModel;

public class LimitedItem extends AbstractComponent {

    private final RootStage rootStage;
    public final LimitedItemModel model;
    private final TextObject name;
    private final LimitedLotScene.LimitedItemCallback callback;
    public LimitedInfoButton button;
    private Actor deco;

    public LimitedItem(RootStage rootStage, LimitedItemModel model, LimitedLotScene.LimitedItemCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;

        // A NullPointerException while creating the decoration is replaced by an empty 200x200
        // actor, so layout still gets a width, and the shop name is logged.
        try {
            this.deco = DecoImage.create(rootStage.assetManager, model.shop.id);
        } catch (NullPointerException e) {
            this.deco = new Actor();
            deco.setSize(200, 200);
            Logger.debug("null:  " + model.shop.name_ja);
        }
        // Divides the size by the scale; for example, width 300 at scale 0.5 becomes 600. The
        // check below then limits the displayed height by rescaling to MAX_DECO_HEIGHT divided by
        // the height.
        deco.setSize(deco.getWidth() / deco.getScaleX(), deco.getHeight() / deco.getScaleY());

        if (LimitedLotScene.MAX_DECO_HEIGHT < deco.getHeight() * deco.getScaleY()) {
            final float rate = LimitedLotScene.MAX_DECO_HEIGHT / deco.getHeight();
            deco.setScale(rate);
        }

        name = new TextObject(rootStage, 256, 64);
        name.setFont(1);
        int fontSize = 24;
        int[] dim = name.setText(model.shop.getName(rootStage.gameData.sessionData.lang), fontSize, 0, Color.WHITE, -1);

        final int tgtWidth = 256;
        // Shrinks the font one step at a time until the measured width fits within 256. The
        // pre-decrement stops the loop before size 0 is tried, so the smallest size rendered is 1.
        while (dim[0] > tgtWidth && (--fontSize > 0)) {
            dim = name.setText(model.shop.getName(rootStage.gameData.sessionData.lang), fontSize, 0, Color.WHITE, -1);
        }
        name.setSize(dim[0], dim[1]);
    }

    @Override
    public void init() {
        setSize(calcWidth(), LimitedLotScene.ITEM_HEIGHT);

        setScale(0.96f);

        addActor(deco);
        PositionUtil.setAnchor(deco, 4, 0, 70 + 0f);

        if (model.isFunctional()) {

            button = new LimitedInfoButton(rootStage) {
                @Override
                public void onClick() {
                    callback.onClickInfo(LimitedItem.this);
                }
            };
            button.se = "se/ok_mes.wav";
            button.setDefaultScale(0.66f);
            button.setSize(65, 90);
            PositionUtil.setCenter(button.imageGroup, 0, 0);
            // getWidth here is the item's own, so the touch area covers the whole cell plus 30 in
            // each dimension.
            button.setTouchSize(getWidth() + 30, getHeight() + 30);
            PositionUtil.setCenter(button.touchArea, 0, 0);
            addActor(button);
            // The offset is half the name width plus half the button width, which puts the button
            // beside the name.
            PositionUtil.setAnchor(button, 4, name.getWidth() / 2 + button.getWidth() / 2 + 0, 20);
        }

        addActor(name);
        PositionUtil.setAnchor(name, 4, 0, 10);

        if (model.rarity != LimitedItemModel.Rarity.NORMAL) {
            final Group g = new Group();
            final TextureAtlas a = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
            final TextureAtlas.AtlasRegion r = a.findRegion(model.getRareIconImageKey(rootStage));
            // Without the rarity icon region, the group keeps no size and holds only the sparkle.
            if (r != null) {
                final AtlasImage icon = new AtlasImage(a.findRegion(model.getRareIconImageKey(rootStage)));
                g.setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
                g.addActor(icon);
                PositionUtil.setCenter(icon, 0, 0);
                // One blink cycle is 0.8 s visible, 0.4 s fading out, 0.4 s hidden and 0.4 s
                // fading in, 2.0 s in total.
                icon.addAction(Actions.forever(Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.4f),
                        Actions.delay(0.4f), Actions.fadeIn(0.4f))));
            }
            final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
            kira.setScale(0.7f);
            g.addActor(kira);
            PositionUtil.setCenter(kira, 0, 0);
            g.setScale(0.66f);
            g.setRotation(15);

            addActor(g);
            PositionUtil.setAnchor(g, 10, -30, -25);
        }
    }

    @Override
    public void dispose() {
        name.dispose();
    }

    /**
     * The cell width is the larger of the scaled decoration width and the name width plus 65 for
     * the button. For example, a 180 decoration and a 150 name with a button give 215.
     */
    private float calcWidth() {
        final float buttonWidth = model.isFunctional() ? 65 : 0;
        return Math.max(deco.getWidth() * deco.getScaleX(), name.getWidth() + buttonWidth);
    }
}
