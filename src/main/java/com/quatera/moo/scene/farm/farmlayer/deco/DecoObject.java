/*
 * Base actor for a decoration on a valley or island tile, holding the tile data plus the shop and
 * function records looked up by td.id. The static factories pick a subclass in a fixed order:
 * function_type first, then effect 3 or 4, then a static object when animation is 0, otherwise
 * this class. A parallel factory builds the view-only variants for a visited valley. Positioning,
 * the tap bounce, floating info text and effect-layer coordinates are shared helpers, while
 * subclasses override refresh and onTap.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.deco.Deco10103Image;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.social2.view.valley.ViewDecoObject;
import com.quatera.moo.scene.social2.view.valley.ViewFarmLayer;
import com.quatera.moo.scene.social2.view.valley.ViewFunc1Object;
import com.quatera.moo.scene.social2.view.valley.ViewFunc2Object;
import com.quatera.moo.scene.social2.view.valley.ViewFunc3Object;
import com.quatera.moo.scene.social2.view.valley.ViewFunc4Object;
import com.quatera.moo.scene.social2.view.valley.ViewStaticDecoObject;

/**
 * 谷・島に置かれたデコ。グループはタイルの足元(下端中央)に置かれ(変形を切ったグループは原点)、画像はxyを下端中央として並べる
 */
public class DecoObject extends Group {
    protected final RootStage rootStage;
    protected final IFarmLayer farmLayer;
    protected TileData td;
    protected DecoImage decoImage;
    protected Shop shop;
    protected FunctionDeco func;
    /**
     * デコ画像の手前に描くもの（作物など）
     */
    protected Group decoFront = new Group();
    /**
     * Holds the scale the image had at construction. The tap bounce scales relative to it and
     * returns to it, so an image created at a scale other than 1 keeps that scale.
     */
    protected float baseScale = 1f;
    /**
     * グループ内での足元の位置
     */
    protected float[] xy = new float[2];

    public DecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        this.rootStage = rootStage;
        this.farmLayer = farmLayer;
        this.td = td;
        this.decoImage = decoImage;
        this.shop = ShopHolder.INSTANCE.findById(td.id);
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
        baseScale = decoImage.getScaleX();
        addActor(decoImage);
        // Added after decoImage so anything in decoFront draws on top of it.
        addActor(decoFront);
        // Runs only for this image type on a real layer, so decorations built with a null layer
        // never poll.
        if (decoImage instanceof Deco10103Image && farmLayer != null) {
            // 旅に出られるかどうかで絵が変わる
            addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }))));
        }
    }

    /**
     * デコの種類（機能・エフェクト・アニメ）に合ったオブジェクトを作る
     */
    public static DecoObject createDecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData td) {
        final Shop shop = ShopHolder.INSTANCE.findById(td.id);
        final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
        final DecoImage image = DecoImage.create(rootStage.assetManager, td.id);
        // A function type outside 1–4 falls through to the shop checks below.
        if (func != null) {
            switch (func.function_type) {
                case 1:
                    return new Func1Object(rootStage, farmLayer, td, image);
                case 2:
                    return new Func2Object(rootStage, farmLayer, td, image);
                case 3:
                    return new Func3Object(rootStage, farmLayer, td, image);
                case 4:
                    return new Func4Object(rootStage, farmLayer, td, image);
            }
        }
        // Effect is checked before animation, so an effect 3 or 4 decoration with animation 0
        // still becomes an EffectDecoObject.
        if (shop.effect == 3 || shop.effect == 4) {
            return new EffectDecoObject(rootStage, farmLayer, td, image);
        }
        if (shop.animation == 0) {
            return new StaticDecoObject(rootStage, farmLayer, td, image);
        }
        return new DecoObject(rootStage, farmLayer, td, image);
    }

    /**
     * 訪問先の谷を表示するためのデコを作る
     */
    public static DecoObject createViewDecoObject(RootStage rootStage, ViewFarmLayer farmLayer, TileData td, GameData gameData) {
        final Shop shop = ShopHolder.INSTANCE.findById(td.id);
        final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
        final DecoImage image = DecoImage.create(rootStage.assetManager, td.id);
        if (func != null) {
            switch (func.function_type) {
                case 1:
                    return new ViewFunc1Object(rootStage, farmLayer, td, image);
                case 2:
                    return new ViewFunc2Object(rootStage, farmLayer, td, gameData, image);
                case 3:
                    return new ViewFunc3Object(rootStage, farmLayer, td, gameData, image);
                case 4:
                    return new ViewFunc4Object(rootStage, farmLayer, td, gameData, image);
            }
        }
        // Uses the same precedence as createDecoObject, but here effect decorations get
        // ViewDecoObject rather than an effect class.
        if (shop.animation == 0 && shop.effect != 3 && shop.effect != 4) {
            return new ViewStaticDecoObject(rootStage, farmLayer, td, image);
        }
        return new ViewDecoObject(rootStage, farmLayer, td, image);
    }

    public TileData getTileData() {
        return td;
    }

    public Shop getShop() {
        return shop;
    }

    public DecoImage getDecoImage() {
        return decoImage;
    }

    /**
     * 状態に合わせて表示を更新する
     */
    public void refresh() {
        // Uses the same guard as the constructor; the image state is whatever
        // TravelDataManager.canTravel returns for the current game data.
        if (decoImage instanceof Deco10103Image && farmLayer != null) {
            ((Deco10103Image) decoImage).setState(TravelDataManager.canTravel(rootStage.gameData));
        }
    }

    public void setFlip(boolean flip) {
        decoImage.setFlip(flip);
    }

    protected PositionUtil.PositionCalculator getPositionCalculator() {
        if (farmLayer != null) {
            return farmLayer.getPositionCalculator();
        }
        // Without a layer, positions fall back to the MoominValley calculator.
        return PositionUtil.MoominValley.INSTANCE;
    }

    /**
     * タイル(tx, ty)の足元へ移動する
     */
    public void setTilePosition(int tx, int ty) {
        float[] pos = getPositionCalculator().getPosition(tx, ty);
        // 変形を切ったグループは子の絵を動かさないので、足元はxyに持たせてグループは原点に置く
        final boolean untransformed = !isTransform();
        setPosition(untransformed ? 0 : pos[0], untransformed ? 0 : pos[1]);
        xy[0] = untransformed ? pos[0] : 0;
        xy[1] = untransformed ? pos[1] : 0;
        // Example with the tile at (300,150): a transformed group sits at (300,150) with the
        // image's bottom centre at (0,0), while an untransformed group sits at (0,0) with the
        // image's bottom centre at (300,150).
        decoImage.setPosition(xy[0], xy[1], Align.bottom);
    }

    /**
     * タップされた時の弾むアニメーション
     */
    public void startTouchAnime() {
        // A bottom origin keeps the foot planted while the image grows 10% over 0.1 s and shrinks
        // back over the next 0.1 s.
        decoImage.setOrigin(Align.bottom);
        decoImage.addAction(Actions.sequence(Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
                Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)));
    }

    /**
     * タップされた
     */
    public void onTap() {
        rootStage.seManager.play("se/pop.wav");
        startTouchAnime();
        final FarmScene farmScene = getFarmScene();
        // The travel scene opens only when the image state is true, which refresh sets from
        // canTravel. The sound and bounce play either way.
        if (decoImage instanceof Deco10103Image && farmScene != null && ((Deco10103Image) decoImage).getState()) {
            new TravelScene(rootStage, farmScene).showQueue();
        }
    }

    /**
     * 自分の谷・島に置かれているデコか（訪問先のデコや持ち上げ中のデコはデータを変えない）
     */
    protected boolean isOwn() {
        // The tile is checked against both the valley grid and the island grid.
        return isIn(rootStage.gameData.tiles) || isIn(rootStage.gameData.nyoroIslandTiles);
    }

    private boolean isIn(TileData[][] tiles) {
        // The bounds checks reject coordinates outside the grid. The identity check (==, not
        // equals) rejects a copy or a tile not currently placed at that cell.
        return tiles != null && td.y >= 0 && td.y < tiles.length && td.x >= 0 && td.x < tiles[td.y].length
                && tiles[td.y][td.x] == td;
    }

    protected FarmScene getFarmScene() {
        return farmLayer != null ? farmLayer.getFarmScene() : null;
    }

    /**
     * デコの足元から少し上の点をエフェクトレイヤーの座標で返す
     */
    protected Vector2 getEffectPosition() {
        // Takes a point 80 units above the foot in group coordinates, converts it to stage space,
        // then to the effect layer's local space, so effects line up at any zoom.
        final Vector2 v = localToStageCoordinates(new Vector2(xy[0], xy[1] + 80f));
        return rootStage.effectLayer.stageToLocalCoordinates(v);
    }

    /**
     * デコの上に短い文字を浮かべて消す
     */
    protected void showInfoText(String text) {
        final TextObject to = new TextObject(rootStage, 512, 64);
        to.setFont(1);
        to.setText(text, 36f, 0, Color.WHITE, -1);
        addActor(to);
        // Dividing by the accumulated parent scale keeps the text the same size on screen. For
        // example, a parent chain scaled 0.5 gives the text a scale of 2.
        to.setScale(1f / getStageScale());
        to.setPosition(xy[0], xy[1] + 120f, Align.center);
        // The text rises 60 units over 1.2 s and fades during the last 0.4 s, then removes and
        // disposes itself.
        to.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 60f, 1.2f), Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.4f))),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        to.remove();
                        to.dispose();
                    }
                })));
    }

    private float getStageScale() {
        float scale = 1f;
        // Multiplies only the X scales up the parent chain. A product of 0 is treated as 1 so the
        // division in showInfoText never divides by zero.
        for (Group g = getParent(); g != null; g = g.getParent()) {
            scale *= g.getScaleX();
        }
        return scale == 0 ? 1f : scale;
    }
}
