/*
 * Draws one item requirement in a 120×50 row: the shadowed item icon, the owned count and a
 * "/required" count, with the owned count in red while fewer are owned than required. init must
 * run first; it takes the item atlas from the stage's asset manager, builds the pieces and keeps
 * the two text objects so dispose can release them.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class InfomationItem extends AbstractComponent {
    private TextureAtlas itemAtlas;
    private final Array<Disposable> disposables = new Array<Disposable>();

    private final RootStage rootStage;
    private final Item data;
    private final int nOwn;
    private final int nRequire;

    public InfomationItem(RootStage rootStage, Item data, int nOwn, int nRequire) {
        this.rootStage = rootStage;
        this.data = data;
        this.nOwn = nOwn;
        this.nRequire = nRequire;
    }

    @Override
    public void init() {
        itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        this.setSize(120f, 50f);

        // Ticket items use their icon field for the region name and every other type uses its id,
        // e.g. id 12 gives "item12".
        String key = "item" + (data.item_type == Item.ItemType.SP_TICKET ? data.item_icon : data.id);
        TextureAtlas.AtlasRegion ar = itemAtlas.findRegion(key);
        AtlasImage image = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the icon paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(this.getFitScale(image.getHeight()));
        this.addActor(image);
        PositionUtil.setAnchor(image, 8, 0, 0);

        Color color;
        if (this.nOwn < this.nRequire) {
            color = Color.RED;
        } else {
            color = Color.BLACK;
        }

        BitmapTextObject own = new BitmapTextObject(rootStage, 64, 32);
        own.setFont(2);
        own.setText(String.valueOf(this.nOwn), 22, 8, color, -1);
        addActor(own);
        // The offset from getPositionX keeps the owned count clear of a wider "/N" text.
        PositionUtil.setAnchor(own, 20, this.getPositionX(), -6f);
        disposables.add(own);

        String text = "/" + String.valueOf(this.nRequire);
        BitmapTextObject require = new BitmapTextObject(rootStage, 64, 32);
        require.setFont(2);
        require.setText(text, 22, 8, Color.BLACK, -1);
        addActor(require);
        PositionUtil.setAnchor(require, 20, 0, -6f);
        disposables.add(require);
    }

    /**
     * e.g. nRequire 5 has one digit and gives -28, while nRequire 120 has three digits and gives 2
     * × -12 - 28 = -52.
     */
    private int getPositionX() {
        int baseX = -28;
        int offsetX = -12;
        int digit = String.valueOf(this.nRequire).length();

        /* 必要数の桁数に応じて左へずらす */
        return (digit - 1) * offsetX + baseX;
    }

    private float getFitScale(float h) {
        // Never enlarges: a 40-high icon keeps scale 1, and a 100-high one gets 50 / 100 = 0.5.
        return h <= this.getHeight() ? 1f : this.getHeight() / h;
    }

    @Override
    public void dispose() {
        // Only the text objects are released here; the atlas came from the asset manager and is
        // not touched.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
