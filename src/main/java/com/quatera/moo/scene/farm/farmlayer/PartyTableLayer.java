/*
 * Places a party table at a fixed farm tile, with a sparkle effect on it. Both start hidden, and
 * only updateGameData changes them. The table shows while PartyManager reports the party as ready.
 * The sparkle's own flag follows canExecuteParty.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.party.PartyManager;

/**
 * ムーミン屋敷の前のパーティーテーブル（タイル(66,59)）。パーティーの間だけ出し、
 * 料理がそろっていればきらきらさせる
 */
public class PartyTableLayer extends Group {
    public static final int TILE_X = 66;
    public static final int TILE_Y = 59;
    private final AssetManager assetManager;
    private final Group table = new Group();
    private final KiraEffectObject kira;

    public PartyTableLayer(AssetManager assetManager) {
        this.assetManager = assetManager;
        addActor(table);
        final float[] pos = PositionUtil.getFarmPosition(TILE_X, TILE_Y);
        table.setPosition(pos[0], pos[1]);
        final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.OBJECT, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = atlas.findRegion("party_table");
        // A missing "party_table" region leaves the table group with no image, but the sparkle is
        // still added and positioned.
        if (region != null) {
            final AtlasImage image = new AtlasImage(region);
            table.addActor(image);
            image.setPosition(0, 0, Align.bottom);
        }
        kira = new KiraEffectObject(assetManager);
        // The sparkle is a child of the table group, so it never shows while the table is hidden,
        // even when canExecuteParty is true.
        table.addActor(kira);
        kira.setPosition(0, 60f, Align.center);
        table.setVisible(false);
    }

    public void updateGameData(GameData gameData) {
        table.setVisible(PartyManager.isReady(gameData));
        kira.setVisible(PartyManager.canExecuteParty(gameData));
    }
}
