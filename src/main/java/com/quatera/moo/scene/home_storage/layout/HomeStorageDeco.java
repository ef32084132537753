/*
 * Builds one storage entry, a scene2d group showing a decoration's image, its fitted name, an
 * optional "new" marker, an optional info button and a stored/total ownership count. init must run
 * before the entry is used, because it creates every child and sets the group's size. A plain
 * touch area covering the whole entry carries the click listener, which reports clicks to the
 * model's callback. Touching the entry clears its "new" marker. An entry with nothing in storage
 * is greyed out and its touch area stops taking input. The two text objects are tracked so dispose
 * can release them.
 */
package com.quatera.moo.scene.home_storage.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;

public class HomeStorageDeco extends AbstractComponent {

    /**
     * Holds only the text objects created in init, the resources that dispose releases.
     */
    private Array<Disposable> disposables = new Array<Disposable>();
    private final RootStage rootStage;
    private final HomeStorageTabModel.HomeStorageTabType tabType;
    public final HomeStorageDecoModel model;
    /**
     * Taken from the model once in the constructor and shared by the info button and the click
     * listener.
     */
    private final HomeStorageDecoCallback callback;
    private NewIcon newIcon;
    private Actor touchArea;
    public Actor infoIcon;

    HomeStorageDeco(final RootStage rootStage, final HomeStorageTabModel.HomeStorageTabType tabType, final HomeStorageDecoModel model) {
        this.rootStage = rootStage;
        this.tabType = tabType;
        this.model = model;
        callback = model.getDecoCallBack();
    }

    @Override
    public void init() {
        // A decoration model and a background model each have their own image factory, chosen here
        // by the model's runtime type.
        Actor decoImage = null;
        if (model instanceof HomeDecoModel) {
            decoImage  = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getId());
        } else if (model instanceof HomeBgDecoModel) {
            decoImage  = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.getId());
        }
        decoImage.setTouchable(Touchable.disabled);
        int maxHeight = RootStage.GAME_HEIGHT - 180;
        // Shrinks tall images so the scaled height stays within maxHeight - 100. For example, if
        // GAME_HEIGHT were 720, maxHeight would be 540 and the limit 440, so a 550-high image
        // would get scale 0.8.
        if (maxHeight - 100 < decoImage.getHeight() * decoImage.getScaleY()) {
            decoImage.setScale((maxHeight - 100) / decoImage.getHeight());
        }
        // Sets the width to at least 256, the width of the name text, plus 10, so a 200-wide image
        // gives 266. The height is always maxHeight, which keeps every entry in a tab the same
        // height.
        setSize(Math.max(decoImage.getWidth() * decoImage.getScaleX(), 256) + 10, maxHeight);
        addActor(decoImage);
        PositionUtil.setAnchor(decoImage, 4, 0, 100);

        if (model.isNew(rootStage.gameData)) {
            newIcon = new NewIcon(rootStage);
            newIcon.setScale(0.7f);
            addActor(newIcon);
            PositionUtil.setAnchor(newIcon, 4, 0, 80);
        }

        // 名前 (shrink the font until it fits)
        int defaultScale = 24;
        final TextObject name = new TextObject(rootStage, 256, 32);
        name.setFont(1);

        // setText returns the rendered width and height. The loop below lowers the font size one
        // step at a time from 24 until the width fits in 256 or the size reaches 1, so a name 300
        // wide at size 24 is redrawn at 23, 22, and so on.
        int[] size = name.setText(model.getName(rootStage.gameData.sessionData.lang), defaultScale, 0, Color.WHITE, -1);

        while (size[0] > 256 && --defaultScale > 0) {
            size = name.setText(model.getName(rootStage.gameData.sessionData.lang), defaultScale, 0, Color.WHITE, -1);
        }

        addActor(name);
        PositionUtil.setAnchor(name, 4, 0, 45);
        // Sizes the actor to the measured text so the info icon below can be placed beside it
        // using name.getWidth().
        name.setSize(size[0], size[1]);
        disposables.add(name);

        // This actor has no drawing and exists only to receive input over the entry's full size.
        // It is added before the info icon, count box and count text. scene2d hit-tests children
        // from last added to first, so those later actors take touches first where they overlap
        // it.
        touchArea = new Actor();
        touchArea.addListener(new HomeStorageDecoClickListener());
        touchArea.setSize(getWidth(), getHeight());
        addActor(touchArea);

        // アイコン
        infoIcon = createIcon();
        if (infoIcon != null) {
            addActor(infoIcon);
            // Puts the icon just past the right edge of the centred name: half the name width plus
            // half the icon width from centre.
            PositionUtil.setAnchor(infoIcon, 4,
                    name.getWidth() / 2 + infoIcon.getWidth() / 2, 40);
        }

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = common.findRegion("shop_icon_box");
        final AtlasImage base = new AtlasImage(region) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
                super.draw(batch, parentAlpha);
            }
        };
        // Scales the box sprite to 32 units high, whatever the atlas region's size.
        base.setScale(32 / base.getHeight());
        addActor(base);
        PositionUtil.setAnchor(base, 20, -getWidth() / 2 - 25, 0);

        final TextObject own = new TextObject(rootStage, 128, 32);
        own.setFont(1);
        // The first number is the count in storage and the second is that count plus the deployed
        // count.
        final String text = LocalizeHolder.INSTANCE.getText("home_box6", Integer.toString(model.ownStorage), Integer.toString(model.ownStorage + model.ownDeployed));
        own.setText(text, 24, 4, Color.WHITE, -1);
        addActor(own);
        PositionUtil.setAnchor(own, 12, getWidth() / 2 - 20, 0);
        disposables.add(own);


        // Greying and disabling the touch area means no click reaches the callback. The info
        // button keeps its own input because it is a separate actor.
        if (model.ownStorage <= 0) {
            decoImage.setColor(Color.GRAY);
            name.setColor(Color.BLACK);
            touchArea.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Returns null for non-functional models, and init then skips adding an icon. Otherwise it
     * builds a round button that contains an InfoIcon and sends its click to the callback with
     * this entry.
     */
    private Actor createIcon() {
        RoundButton rb = null;
        if (model.isFunctional()) {
            final InfoIcon si = new InfoIcon(createFunctionalIcon());
            rb = new RoundButton(rootStage) {

                @Override
                public void init() {
                    super.init();
                    si.setScale(20 / 7f);
                    imageGroup.addActor(si);
                    PositionUtil.setCenter(si, -1, 8);
                }

                @Override
                public void onClick() {
                    callback.onClickInfoIcon(HomeStorageDeco.this);
                }
            };
            rb.se = "se/ok_mes.wav";
            rb.setDefaultScale(0.66f);
            rb.setSize(65, 90);
            PositionUtil.setCenter(rb.imageGroup, 0, 0);
            // Makes the touch region 30 larger than the 65x90 button in each dimension and centres
            // it, so near misses still register.
            rb.setTouchSize(rb.getWidth() + 30, rb.getHeight() + 30);
            PositionUtil.setCenter(rb.touchArea, 0, 0);
        }
        return rb;
    }

    private AtlasImage createFunctionalIcon() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_i"));
        img.setScale(img.getScaleX() * 0.68f);
        return img;
    }

    /**
     * Stacks the functional glyph on a shadowed info background. It is made untouchable so touches
     * fall through to the enclosing round button.
     */
    private class InfoIcon extends Group {

        private InfoIcon(final AtlasImage iconImage) {
            setTouchable(Touchable.disabled);
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_info")) {

                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };

            img.setScale(img.getScaleX() * 0.7f);
            // Sizes the group to the scaled background plus 10 units of padding, so the centring
            // calls below have a frame to work in.
            setSize(img.getWidth() * img.getScaleX() + 10, img.getHeight() * img.getScaleY() + 10);
            addActor(img);
            PositionUtil.setCenter(img, 0, 0);
            addActor(iconImage);
            PositionUtil.setCenter(iconImage, 4, -1);
        }
    }

    @Override
    public void dispose() {
        for (final Disposable dis : disposables) {
            dis.dispose();
        }
    }

    private class HomeStorageDecoClickListener extends ClickListener {

        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            // Reacts only to pointer 0 or below, which is the mouse or the first finger, so extra
            // fingers in a multi-touch do not trigger the entry.
            if (event.getPointer() <= 0) {
                Logger.debug("click:" + model.getName(rootStage.gameData.sessionData.lang));
                // On the debug tab each click adds one unit to storage for the matching model type
                // before the normal callback runs.
                if (tabType == HomeStorageTabModel.HomeStorageTabType.debug) {
                    if (model instanceof HomeDecoModel) {
                        HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, model.getId(), 1);
                    } else if (model instanceof HomeBgDecoModel) {
                        HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, model.getId(), 1);
                    }
                }
                callback.onClickDeco(HomeStorageDeco.this);
            }
        }

        @Override
        public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            // Calls the parent first so ClickListener keeps tracking the press, and returns its
            // result so clicked still fires on release.
            boolean result = super.touchDown(event, x, y, pointer, button);

            if (event.getPointer() <= 0) {
                Logger.debug("touchDown:" + model.getName(rootStage.gameData.sessionData.lang));
                // Runs only on the first touch, because newIcon is nulled afterwards.
                // model.onRemoveNewIcon is therefore called once per entry.
                if (newIcon != null) {
                    newIcon.remove();
                    newIcon = null;
                    model.onRemoveNewIcon();
                }
            }
            return result;
        }
    }

}
