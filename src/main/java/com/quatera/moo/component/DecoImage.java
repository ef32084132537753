/*
 * Draws a decoration item from the DECO atlas as up to ten stacked sprite layers. create() looks
 * up the Shop and FunctionDeco records for an id, picks a subclass from the function type, the
 * animation flag, one specific id and the effect value, and then calls setupImage on it. The base
 * setupImage fills layer 0, and optionally layer 1, from either the function deco asset names or
 * the shop id. It then sizes the actor from layer 0 scaled by BASE_SCALE. draw() paints the layers
 * from the highest index down, so layer 0 ends on top, each centred horizontally on the actor and
 * resting on its bottom edge. Region lookups go through a per-atlas cache of regions that were
 * found.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.deco.AnimationDecoEffect3Image;
import com.quatera.moo.component.deco.AnimationDecoEffect4Image;
import com.quatera.moo.component.deco.AnimationDecoImage;
import com.quatera.moo.component.deco.Deco10103Image;
import com.quatera.moo.component.deco.Effect3DecoImage;
import com.quatera.moo.component.deco.Effect4DecoImage;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.component.deco.StaticDecoImage;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;

import static com.quatera.moo.constant.TextureAtlasConstants.DECO;
import static com.quatera.moo.constant.TextureAtlasConstants.SCALE_DL1;

public class DecoImage extends Actor {
    /**
     * Scale given to the actor in setupImage; the actor size is multiplied by it as well.
     */
    public static final float BASE_SCALE = 7f / SCALE_DL1;
    public boolean isFlip;
    /**
     * Fixed slots; null entries are skipped when drawing, and index 0 is drawn last.
     */
    public AtlasSprite[] layers = new AtlasSprite[10];
    /**
     * Maps an atlas name to a map from image name to region; only successful lookups are stored,
     * so a missing name queries the atlas again on every call.
     */
    protected ObjectMap<String, ObjectMap<String, AtlasRegion>> atlasCache = new ObjectMap<>();
    public Shop shop;
    protected final AssetManager assetManager;
    /**
     * Null when the shop id has no function deco record, which selects the shop-id naming path in
     * setupImage.
     */
    public FunctionDeco func;

    /**
     * Protected so instances come from create(), which also calls setupImage; func is looked up
     * again here from shop.id.
     */
    protected DecoImage(final AssetManager assetManager, final Shop shop) {
        this.shop = shop;
        this.assetManager = assetManager;
        func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
    }

    /**
     * Function types 2, 3 and 4 take precedence. A function deco with any other type falls through
     * to the shop-based choice: a nonzero animation with id 10103, effect 3, effect 4 or neither,
     * and otherwise effect 3, effect 4 or static. Shop fields are read without a null check, so id
     * is expected to name a shop record.
     */
    public static DecoImage create(final AssetManager assetManager, final int id) {
        final DecoImage image;
        final Shop shop = ShopHolder.INSTANCE.findById(id);
        final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(id);

        if (func != null) {
            if (func.function_type == 2) {
                image = new Func2DecoImage(assetManager, shop);
                image.setupImage();
                return image;
            }
            if (func.function_type == 3) {
                image = new Func3DecoImage(assetManager, shop);
                image.setupImage();
                return image;
            }
            if (func.function_type == 4) {
                image = new Func4DecoImage(assetManager, shop);
                image.setupImage();
                return image;
            }
        }
        if (shop.animation != 0) {
            if (shop.id == 10103) {
                image = new Deco10103Image(assetManager, shop);
                image.setupImage();
            } else if (shop.effect == 3) {
                image = new AnimationDecoEffect3Image(assetManager, shop);
                image.setupImage();
            } else if (shop.effect == 4) {
                image = new AnimationDecoEffect4Image(assetManager, shop);
                image.setupImage();
            } else {
                image = new AnimationDecoImage(assetManager, shop);
                image.setupImage();
            }
        } else {
            if (shop.effect == 3) {
                image = new Effect3DecoImage(assetManager, shop);
                image.setupImage();
            } else if (shop.effect == 4) {
                image = new Effect4DecoImage(assetManager, shop);
                image.setupImage();
            } else {
                image = new StaticDecoImage(assetManager, shop);
                image.setupImage();
            }
        }
        return image;
    }

    /**
     * Region names come from asset file names: lowercasing first means ".PNG" is stripped too, so
     * "Deco_A.PNG" becomes "deco_a". Without a function deco the name is the shop id as a decimal
     * string, for example "10103". The second asset is optional and is skipped when null or empty.
     */
    public void setupImage() {
        if (this.func != null) {
            String decoKey = func.default_asset_file1;
            decoKey = decoKey.toLowerCase().replace(".png", "");
            layers[0] = new AtlasSprite(findTextureRegion(DECO, decoKey));
            decoKey = func.default_asset_file2;
            if (decoKey != null && !decoKey.isEmpty()) {
                decoKey = decoKey.toLowerCase().replace(".png", "");
                layers[1] = new AtlasSprite(findTextureRegion(DECO, decoKey));
            }
        } else {
            final String decoKey = Integer.toString(shop.id);
            layers[0] = new AtlasSprite(findTextureRegion(DECO, decoKey));
        }
        // Layer 0 is required: the actor's size and origin both come from it.
        setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        setScale(BASE_SCALE);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        // Walking from index 9 down to 0 paints lower indices over higher ones.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] == null) {
                continue;
            }
            final AtlasSprite sp = layers[i];
            // The actor's colour, alpha included, tints every layer on each frame.
            sp.setColor(getColor());
            sp.setScale(getScaleX(), getScaleY());
            sp.setOrigin(getOriginX(), getOriginY());
            // Centres the scaled sprite on the scaled actor width. For example, getX 100, width
            // 40, scale 2 and sprite width 30 give 100 + 40 - 30 = 110. y stays at the actor's
            // bottom, so all layers share a baseline.
            final float x = getX() + getWidth() / 2f * getScaleX() - sp.getWidth() / 2f * sp.getScaleX();
            final float y = getY();
            sp.setFlip(isFlip, false);
            sp.setPosition(x, y);
            sp.draw(batch, parentAlpha);
        }
    }

    public void setFlip(final boolean flip) {
        this.isFlip = flip;
    }

    public boolean isFlip() {
        return this.isFlip;
    }

    /**
     * Never returns null: a missing atlas entry gets a new empty map registered for it.
     */
    protected ObjectMap<String, AtlasRegion> findRegionCache(final String atlasName) {
        final ObjectMap<String, AtlasRegion> cache = atlasCache.get(atlasName);
        if (cache != null) {
            return cache;
        }
        final ObjectMap<String, AtlasRegion> newCache = new ObjectMap<>();
        atlasCache.put(atlasName, newCache);
        return newCache;
    }

    /**
     * Returns null after logging when the atlas has no such region, and that miss is not cached.
     */
    protected AtlasRegion findTextureRegion(final String atlasName, final String imageName) {
        final ObjectMap<String, AtlasRegion> regionCache = findRegionCache(atlasName);
        AtlasRegion result = regionCache.get(imageName);
        if (result == null) {
            final TextureAtlas atlas = assetManager.get(atlasName, TextureAtlas.class);
            result = atlas.findRegion(imageName);
            if (result == null) {
                Logger.debug("[ERROR] not found region /key=" + imageName);
                result = null;
            } else {
                regionCache.put(imageName, result);
            }
        }
        return result;
    }
}
