/*
 * Rebuilds the valley's ground: one background picture stretched over the whole farm, or a solid
 * fill in the land's colour when the atlas lacks that picture, then every ground decoration at its
 * tile's farm position. The snow atlases are used for the SNOW land type and the normal ones
 * otherwise. A rebuild happens only when the land type actually changes, so repeated
 * updateGameData calls with the same type do nothing.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.ExpansionMap;
import com.quatera.moo.entity.staticdata.ExpansionMapHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.scene.farm.FarmLogic;

/**
 * 谷の背景：地面の一枚絵（BGの bg、雪はBG2の bg2）と、expansion_map の地面（ground）の絵（BGDECO、雪はBGDECO2）
 */
public class FarmBgLayer extends Group implements Disposable {
    private final AssetManager assetManager;
    private final FarmLogic farmLogic;
    /**
     * Starts null, so the first setLandType always builds, whatever the type.
     */
    private ChangeLandManager.LandType landType;

    public FarmBgLayer(AssetManager assetManager, FarmLogic farmLogic) {
        this.assetManager = assetManager;
        this.farmLogic = farmLogic;
        setTouchable(Touchable.disabled);
    }

    public void setLandType(ChangeLandManager.LandType landType) {
        // An unchanged type would only recreate the same images, so it returns early.
        if (this.landType == landType) return;
        this.landType = landType;
        build();
    }

    public void updateGameData(GameData gameData) {
        setLandType(ChangeLandManager.getCurrentLandType(gameData));
    }

    private void build() {
        clearChildren();
        final boolean snow = landType == ChangeLandManager.LandType.SNOW;
        final TextureAtlas bg = assetManager.get(snow ? TextureAtlasConstants.BG2 : TextureAtlasConstants.BG, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = bg.findRegion(snow ? "bg2" : "bg");
        if (region != null) {
            final AtlasImage image = new AtlasImage(region);
            // Stretched per axis to the farm size: a 1024×768 region on a 4096×3072 farm scales by
            // (4, 4), and a region of another aspect ratio is distorted, not cropped.
            image.setScale(PositionUtil.MoominValley.FARM_SIZE_WIDTH / image.getWidth(), PositionUtil.MoominValley.FARM_SIZE_HEIGHT / image.getHeight());
            addActor(image);
        } else {
            // 絵がなければ地面の色で塗る
            final Color color = farmLogic.getLandBgColor(landType);
            final FillRectObject fill = new FillRectObject(color.r, color.g, color.b, color.a);
            fill.setSize(PositionUtil.MoominValley.FARM_SIZE_WIDTH, PositionUtil.MoominValley.FARM_SIZE_HEIGHT);
            addActor(fill);
        }

        final TextureAtlas deco = assetManager.get(snow ? TextureAtlasConstants.BGDECO2 : TextureAtlasConstants.BGDECO, TextureAtlas.class);
        // Added after the background, so ground decorations draw above it, in the order findGround
        // returns them.
        for (ExpansionMap map : ExpansionMapHolder.INSTANCE.findGround()) {
            // Entries without both coordinates, or whose region is missing, are skipped.
            if (map.set_position == null || map.set_position.length < 2) continue;
            final TextureAtlas.AtlasRegion r = deco.findRegion("bgdeco" + map.set_asset);
            if (r == null) continue;
            final AtlasImage image = new AtlasImage(r);
            image.setScale(TextureAtlasConstants.BG_SCALE);
            final float[] pos = PositionUtil.getFarmPosition(map.set_position[0], map.set_position[1]);
            addActor(image);
            image.setPosition(pos[0], pos[1], Align.bottom);
        }
    }

    @Override
    public void dispose() {
        clearChildren();
    }
}
