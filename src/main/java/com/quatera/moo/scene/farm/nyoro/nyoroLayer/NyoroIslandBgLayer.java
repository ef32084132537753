/*
 * Builds the island's static ground as three stacked full-size groups: the land fills with the
 * ground picture, a touchable middle group that other layers add into, and the rock picture with
 * one hiding picture per hidden area. Each land fill is a colored diamond made by createAreaShape,
 * and the expansion layer reuses that method for its dark covers. setGameData shows a hiding
 * picture only while its area is not opened, and it must be called again after expansion data
 * changes.
 */
package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.IslandHideBg;
import com.quatera.moo.entity.staticdata.IslandHideBgHolder;
import com.quatera.moo.framework.PositionUtil;

/**
 * 島の地面と岩。下から 地面色 → 地面(island_bg) → [拡張レイヤー] → 岩(island_rock) → 未開放エリアを隠す絵(island_hidebg%d)
 */
public class NyoroIslandBgLayer extends Group implements Disposable {
    private final Group landLayer = new Group();
    private final Group betweenLayer = new Group();
    private final Group rockLayer = new Group();
    private final IntMap<AtlasImage> hideBgImages = new IntMap<>();
    private final FillRectObject[] landFills;

    public NyoroIslandBgLayer(AssetManager assetManager, GameData gameData, Color landBgColor) {
        setSize(8000, 5350);
        // 触れるのは間に入る拡張レイヤーだけ
        setTouchable(Touchable.childrenOnly);
        for (Group g : new Group[] { landLayer, betweenLayer, rockLayer }) {
            g.setSize(8000, 5350);
            g.setTouchable(Touchable.disabled);
            addActor(g);
        }
        // Only the middle group passes touches on to its children; the land and rock groups stay
        // disabled.
        betweenLayer.setTouchable(Touchable.childrenOnly);

        // 各エリアを地面色で塗る（地面の絵のすき間が海色にならないように）
        Array<IslandArea> areas = IslandAreaHolder.INSTANCE.findAll();
        // Indexed like the area list, with null where an area has no position; dispose skips those
        // entries.
        landFills = new FillRectObject[areas.size];
        for (int i = 0; i < areas.size; i++) {
            Group shape = createAreaShape(areas.get(i), landBgColor.r, landBgColor.g, landBgColor.b, 1);
            if (shape != null) {
                // The fill is the shape group's only child, and it is kept so dispose can release
                // it.
                landFills[i] = (FillRectObject) shape.getChildren().first();
                landLayer.addActor(shape);
            }
        }

        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ISLAND_BG, TextureAtlas.class);
        // Added after the fills, so the ground picture draws over them.
        addFullImage(landLayer, atlas.findRegion("island_bg"));
        addFullImage(rockLayer, atlas.findRegion("island_rock"));
        for (IslandHideBg hideBg : IslandHideBgHolder.INSTANCE.findAll()) {
            // Hiding picture names are built from hide_bg_id; an id with no matching region gets
            // no image and is never toggled.
            AtlasImage image = addFullImage(rockLayer, atlas.findRegion("island_hidebg" + hideBg.hide_bg_id));
            if (image != null) {
                hideBgImages.put(hideBg.hide_bg_id, image);
            }
        }
        setGameData(gameData);
    }

    /**
     * エリア（タイルの矩形）の形のひし形。縦を半分にしたグループの中で、45度回した矩形を塗る。位置が無いエリアはnull
     */
    static Group createAreaShape(IslandArea area, float r, float g, float b, float a) {
        if (area.start_xy_position == null || area.end_xy_position == null) {
            return null;
        }
        // The start and end corners may come in either order; min and max normalize them.
        int x0 = Math.min(area.start_xy_position[0], area.end_xy_position[0]);
        int x1 = Math.max(area.start_xy_position[0], area.end_xy_position[0]);
        int y0 = Math.min(area.start_xy_position[1], area.end_xy_position[1]);
        int y1 = Math.max(area.start_xy_position[1], area.end_xy_position[1]);
        // 下の頂点（タイル(x1, y1)の足元）から、右上へ y の数、左上へ x の数だけタイルが並ぶ
        float edge = PositionUtil.NyoroIsland.NYORO_ISLAND_GRID_H * (float) Math.sqrt(2);
        float[] bottom = PositionUtil.getNyoroIslandPosition(x1, y1);
        Group shape = new Group();
        shape.setTouchable(Touchable.disabled);
        shape.setPosition(bottom[0], bottom[1]);
        // Halving Y after the 45-degree rotation turns the rectangle into the diamond shape of the
        // tile grid.
        shape.setScaleY(0.5f);
        FillRectObject fill = new FillRectObject(r, g, b, a);
        // Width counts rows along y and height counts columns along x, both inclusive; for x
        // 10..12 and y 5..8, the size is 4 by 3 tile sides.
        fill.setSize((y1 - y0 + 1) * edge, (x1 - x0 + 1) * edge);
        fill.setRotation(45);
        shape.addActor(fill);
        return shape;
    }

    /**
     * 島全体に合わせた絵（縮小して詰めたアトラスをISLAND_BG_SCALE倍で戻す）。無い絵は置かない
     */
    private static AtlasImage addFullImage(Group parent, TextureAtlas.AtlasRegion region) {
        if (region == null) {
            return null;
        }
        AtlasImage image = new AtlasImage(region);
        // The origin is at the corner, so scaling keeps the bottom-left pinned at (0, 0).
        image.setOrigin(0, 0);
        image.setScale(TextureAtlasConstants.ISLAND_BG_SCALE);
        image.setPosition(0, 0);
        parent.addActor(image);
        return image;
    }

    public void addActorBetweenLandAndRocks(Actor actor) {
        betweenLayer.addActor(actor);
    }

    /**
     * 隠し絵は対応するエリアが開くまで出す
     */
    public void setGameData(GameData gameData) {
        for (IntMap.Entry<AtlasImage> entry : hideBgImages) {
            IslandHideBg hideBg = IslandHideBgHolder.INSTANCE.findByHideBgId(entry.key);
            // A missing hide entry counts as opened, so its picture is hidden.
            boolean opened = hideBg == null || gameData.coreData.island_expansion.contains(hideBg.island_area_id);
            IslandArea area = hideBg == null ? null : IslandAreaHolder.INSTANCE.findById(hideBg.island_area_id);
            // Areas flagged as initial always count as opened, even when island_expansion does not
            // list them.
            if (area != null && area.initial_area_flag == 1) {
                opened = true;
            }
            entry.value.setVisible(!opened);
        }
    }

    @Override
    public void dispose() {
        for (FillRectObject fill : landFills) {
            if (fill != null) fill.dispose();
        }
    }
}
