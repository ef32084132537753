/*
 * Shows a popup announcing a chara's new status. It extends CommonWindow and adds its parts to the
 * inherited `window` inside `init`. A ribbon at the top carries a localized title built from the
 * chara's name and its current status name. Below it, a framed background holds a sparkle effect
 * and the chara's standing image, and that whole group is scaled so its width is three quarters of
 * the window's width.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;

public class UpgradeCharaWindow extends CommonWindow {
    private static final int STANDING = 6;

    private final Chara chara;

    public UpgradeCharaWindow(RootStage rootStage, Chara chara) {
        super(rootStage);
        this.chara = chara;
    }

    @Override
    protected void init(Group contentsLayer) {
        // The base `init` runs first. Everything below is then added to the inherited `window`.
        super.init(contentsLayer);

        {
            Group ribon = new Group();
            {
                TextureAtlas.AtlasRegion r = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
                AtlasImage ribonImage = new AtlasImage(r) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };
                // This uses a larger ribbon scale than the collection panel's 0.55, to suit this
                // popup.
                ribonImage.setScale(0.625f);
                ribon.setSize(ribonImage.getWidth() * ribonImage.getScaleX(), ribonImage.getHeight() * ribonImage.getScaleY());
                ribon.addActor(ribonImage);
                PositionUtil.setAnchor(ribonImage, Align.center, 0, -15);

                TextObject to = new TextObject(rootStage, 512, 128);
                // The title text is registered in the inherited `autoDisposables` list instead of
                // being disposed in this class's empty `dispose`.
                autoDisposables.add(to);
                to.setFont(1);
                String charaName = chara.getName(rootStage.gameData.sessionData.lang);
                String status = CollectionManager.getCharaStatusName(rootStage.gameData, chara.id);
                // The `w_get_character` template is filled with the chara name and the status
                // name, in that order.
                String title = LocalizeHolder.INSTANCE.getText("w_get_character", charaName, status);
                // Wraps the title at 300 pixels in size 22 black text.
                to.setText(title, 22, 0, Color.BLACK, 300);
                ribon.addActor(to);
                PositionUtil.setCenter(to, 0, -10);
            }
            window.addActor(ribon);
            // A positive offset from the top anchor lifts the ribbon up over the window's upper
            // edge.
            PositionUtil.setAnchor(ribon, Align.top, 0, 50);
        }
        {
            Group group = new Group();
            {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
                AtlasImage bg = new AtlasImage(atlas.findRegion("roulette_popup_bg"));
                group.setSize(bg.getWidth(), bg.getHeight());
                group.addActor(bg);
                PositionUtil.setCenter(bg, 0, 0);
                AtlasImage waku = new AtlasImage(atlas.findRegion("roulette_popup_base"));
                group.addActor(waku);
                PositionUtil.setCenter(waku, 0, 0);

                // Added before the chara image, so the sparkle effect draws behind the chara.
                KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
                kira.setScale(1.5f);
                group.addActor(kira);
                PositionUtil.setCenter(kira, 0, 0);
                // This local `chara` hides the field of the same name, so `this.chara` is needed
                // to pass the data entity.
                CharaImage chara = new CharaImage(rootStage.assetManager, this.chara, STANDING);
                group.addActor(chara);
                PositionUtil.setCenter(chara, 0, 0);
            }
            // The scale is computed from the unscaled background width. For example, a 600-wide
            // window gives a 450 target, and a 500-wide group gets scale 0.9.
            float scale = window.getWidth() * 0.75f / group.getWidth();
            group.setScale(scale);
            window.addActor(group);
            PositionUtil.setCenter(group, 0, 0);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    protected void onBack() {
    }
}
