/*
 * Builds one shop card for a welcome or limited package: a halo and Kira effect behind the package
 * image, a localized name, a balloon counting down the offer, and a buy button. init sizes the
 * card from its parent, so the item must already be in a group when it runs, and then adds the
 * children in draw order. A tap anywhere on the card sends the package type to the purchase
 * callback. The balloon's countdown comes from a repeating scene2d action that splits the time
 * left into days, hours and minutes once a minute.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;

import java.util.concurrent.TimeUnit;

/**
 * Shop item for one welcome-type package; the type is resolved once at construction and reused by
 * every click.
 */
class WelcomePackageItem extends PurchaseItem {
    private final WelcomePackageManager.Type type;

    WelcomePackageItem(RootStage rootStage, PurchaseItemModel itemModel, PurchaseCallback purchaseCallback) {
        super(rootStage, itemModel, purchaseCallback);
        // Converts the entity id into the package type through WelcomePackageManager.Type.valueOf,
        // so the item model must hold one of that type's packages.
        type = WelcomePackageManager.Type.valueOf(itemModel.entity.getId());
    }

    @Override
    public void init() {
        Group parent = getParent();
        // Short parents shrink the card instead of squeezing it: a 300-high parent gives scale
        // 0.75 and a local height of 400, so it draws 300 high. Taller parents keep the current
        // scale and take the full height.
        if(parent.getHeight() < 400) {
            setScale(parent.getHeight() / 400);
            setHeight(400);
        } else {
            setHeight(parent.getHeight());
        }
        // The width scales with the card: 190 at scale 1, 142.5 at scale 0.75.
        setWidth(190 * getScaleX());
        setOrigin(Align.center);

        // An invisible actor the size of the card sits under all later children, so taps that no
        // child handles reach click().
        Actor clickActor = new Actor();
        clickActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first touch pointer buys; taps from other fingers in a multi-touch
                // gesture are dropped.
                if (event.getPointer() > 0) {
                    return;
                }
                click();
            }
        });
        clickActor.setSize(getWidth(), getHeight());
        addActor(clickActor);

        HaloEffectObject effectObject = new HaloEffectObject(rootStage);
        addActor(effectObject);
        effectObject.setScale(effectObject.getScaleX() * 0.28f);
        PositionUtil.setCenter(effectObject, 0, 15);

        // imageRegion comes from the PurchaseItem base; the override draws a shadow under the
        // sprite before the normal draw.
        AtlasImage image = new AtlasImage(imageRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4, -6);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(image.getScaleX() * 0.6f);
        addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 15);

        KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
        addActor(kiraEffectObject);
        // The Kira effect lies over the image and the click actor, so it is made non-touchable to
        // let taps through.
        kiraEffectObject.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(kiraEffectObject, 0, 15);

        EdgingTextObject nameObject = new EdgingTextObject(rootStage, 128, 64);
        // Text objects go into autoDisposables, the same list the Balloon's text objects use.
        autoDisposables.add(nameObject);
        nameObject.setFont(1);
        nameObject.setColor(Color.WHITE);
        nameObject.setEdgeColor(new Color(0xE28E16FF));
        nameObject.setText(getNameText(), 20, 0, -1);
        addActor(nameObject);
        PositionUtil.setAnchor(nameObject, Align.bottom, 0, 80);

        Balloon balloon = new Balloon();
        addActor(balloon);
        PositionUtil.setAnchor(balloon, Align.center, 0, 140);

        // The inherited button is placed at the bottom of the card, and its icon and label go into
        // button.imageGroup instead of the card itself.
        addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 20);
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt",TextureAtlas.class);
        AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_base1")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        button.imageGroup.addActor(icon);
        PositionUtil.setCenter(icon, -1.5f, 3);

        TextObject priceText = new TextObject(rootStage, 128, 32);
        autoDisposables.add(priceText);
        priceText.setFont(1);
        // The button shows the localized sh_text15 label rather than a price taken from the
        // entity.
        String buy = LocalizeHolder.INSTANCE.getText("sh_text15");
        priceText.setText(buy, 26, 0, Color.BLACK, -1);
        priceText.setScale(1.2f);
        button.imageGroup.addActor(priceText);
        PositionUtil.setAnchor(priceText, Align.center, 0, 0);
    }

    private String getNameText() {
        String text;
        // Resolves the same entity id as the constructor, so the name always matches the type sent
        // on click.
        switch (WelcomePackageManager.Type.valueOf(model.entity.getId())) {
            case welcome: {
                text = LocalizeHolder.INSTANCE.getText("sh_text16");
                break;
            }
            case limited1: {
                text = LocalizeHolder.INSTANCE.getText("sh_text18");
                break;
            }
            case limited2: {
                text = LocalizeHolder.INSTANCE.getText("sh_text24");
                break;
            }
            // A type without a name key gets an empty label instead of failing.
            default: {
                text = "";
                break;
            }
        }
        return text;
    }

    @Override
    protected void click() {
        Logger.debug("Buy welcome package");
        purchaseCallback.onClickWelcomePackage(type);
    }

    /**
     * Info bubble over the card that shows the time left on the offer. It reaches the outer item's
     * rootStage and autoDisposables through WelcomePackageItem.this.
     */
    private class Balloon extends AbstractComponent {

        @Override
        public void init() {
            TextureAtlas atlas = WelcomePackageItem.this.rootStage.assetManager.get("image/common.txt",TextureAtlas.class);
            AtlasImage image = new AtlasImage(atlas.findRegion("common_window_info")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(image);
            image.setScale(image.getScaleX() * 0.5f);
            // The bubble takes the scaled size of its background, so anchoring it in the card
            // lines up with what is drawn.
            setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
            PositionUtil.setCenter(image, 0, 0);

            TextureAtlas shopAtlas = WelcomePackageItem.this.rootStage.assetManager.get("image/shop.txt",TextureAtlas.class);
            AtlasImage image2 = new AtlasImage(shopAtlas.findRegion("sale_icon_present")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(image2);
            image2.setScale(image2.getScaleX() * 0.7f);
            PositionUtil.setAnchor(image2, Align.left, 8, 15);

            TextObject remainingText = new TextObject(WelcomePackageItem.this.rootStage, 128, 32);
            // Registered with the outer item, not the bubble, like every other text object in the
            // bubble.
            WelcomePackageItem.this.autoDisposables.add(remainingText);
            addActor(remainingText);
            remainingText.setFont(1);
            remainingText.setColor(Color.BLACK);
            String remaining = LocalizeHolder.INSTANCE.getText("w_remaining");
            remainingText.setText(remaining, 20, 0, -1);
            PositionUtil.setCenter(remainingText, 0, 30);

            TextObject dayText = new TextObject(WelcomePackageItem.this.rootStage, 64, 32);
            WelcomePackageItem.this.autoDisposables.add(dayText);
            addActor(dayText);
            dayText.setFont(1);
            dayText.setColor(Color.BLACK);
            // The day label never changes, so its width is measured once here; the hour/minute
            // label switches text and is measured again on each tick.
            int dayTextW = dayText.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20, 0, -1)[0];

            TextObject hrText = new TextObject(WelcomePackageItem.this.rootStage, 64, 32);
            WelcomePackageItem.this.autoDisposables.add(hrText);
            addActor(hrText);
            hrText.setFont(1);
            hrText.setColor(Color.BLACK);

            Color red = new Color(0xad131fff);
            BitmapTextObject dayNum = new BitmapTextObject(WelcomePackageItem.this.rootStage, 128, 32);
            WelcomePackageItem.this.autoDisposables.add(dayNum);
            addActor(dayNum);
            dayNum.setColor(red);

            BitmapTextObject timeNum = new BitmapTextObject(WelcomePackageItem.this.rootStage, 128, 32);
            WelcomePackageItem.this.autoDisposables.add(timeNum);
            addActor(timeNum);
            timeNum.setColor(red);

            // the welcome package is offered for 7 days from its start time
            final long end = WelcomePackageItem.this.rootStage.gameData.userData.welcome_package_start + TimeUnit.DAYS.toMillis(7);
            Runnable timeCheck = new Runnable() {
                @Override
                public void run() {
                    // The time left is split down by truncating units: 2 days 3 h 15 min 40 s
                    // gives day 2; after the days are removed, hr 3; after the hours are removed,
                    // min 15. The seconds are dropped.
                    long remaining = end - System.currentTimeMillis();
                    long day = TimeUnit.MILLISECONDS.toDays(remaining);
                    remaining -= TimeUnit.DAYS.toMillis(day);
                    long hr = TimeUnit.MILLISECONDS.toHours(remaining);
                    remaining -= TimeUnit.HOURS.toMillis(hr);
                    long min = TimeUnit.MILLISECONDS.toMinutes(remaining);
                    Logger.debug(String.format("welcome package %d days %d hours %d mins", day, hr, min));
                    // With at least a day left the balloon shows days and hours; otherwise it
                    // hides the day fields and shows hours, or minutes once under an hour.
                    if(day > 0 ) {
                        dayNum.setVisible(true);
                        dayText.setVisible(true);
                        int dayNumW = dayNum.setText(Long.toString(day), 30, 0, -1)[0];
                        int hrNumW = timeNum.setText(Long.toString(hr), 30, 0, -1)[0];
                        int hrTextW = hrText.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0];
                        int len = dayTextW + dayNumW + hrNumW + hrTextW;
                        // Row layout with a gap of 5 before each part: for widths dayNum 20,
                        // dayText 30, timeNum 20, hrText 40, len is 110 and start is -50, giving
                        // centers -35, -5, 25 and 60.
                        float start = 5 - len/2f;
                        PositionUtil.setCenter(dayNum, start + 5 + dayNumW/2f, 5);
                        PositionUtil.setCenter(dayText, start + 5 + dayNumW + 5 + dayTextW/2f, 5);
                        PositionUtil.setCenter(timeNum, start + 5 + dayNumW + 5 + dayTextW + 5 + hrNumW/2f, 5);
                        PositionUtil.setCenter(hrText, start + 5 + dayNumW + 5 + dayTextW + 5 + hrNumW + 5 + hrTextW/2f, 5);
                    } else {
                        dayNum.setVisible(false);
                        dayText.setVisible(false);
                        int hrNumW, hrTextW;
                        // The time number and its label are reused: with no hours left they show
                        // minutes and the w_min label.
                        if(hr > 0) {
                            hrNumW = timeNum.setText(Long.toString(hr), 30, 0, -1)[0];
                            hrTextW = hrText.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0];
                        } else {
                            hrNumW = timeNum.setText(Long.toString(min), 30, 0, -1)[0];
                            hrTextW = hrText.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20, 0, -1)[0];
                        }
                        int len = hrNumW + hrTextW;
                        // Two-part row for widths 20 and 40: len 60, start -30, centers -15 and
                        // 25.
                        float start = -len/2f;
                        PositionUtil.setCenter(timeNum, start + 5 + hrNumW/2f, 5);
                        PositionUtil.setCenter(hrText, start + 5 + hrNumW + hrTextW/2f, 5);

                    }
                }
            };
            // scene2d's delay is in seconds, so the countdown refreshes once a minute, for as long
            // as the bubble is on stage and acting.
            addAction(Actions.forever(Actions.delay(60, Actions.run(timeCheck))));
            // Runs once right away so the texts are filled before the first 60-second delay ends.
            timeCheck.run();
        }
    }

}
