/*
 * Horizontal gauge built in init from the loading atlas: a background bar, a fill bar and a
 * shadowed frame on top, all centred. The fill is clipped to localRect through a scissor, so
 * update changes only the clip width and never the fill's size. The fill's size and position hooks
 * keep localRect and the scissor in step with it. draw converts localRect into screen scissors
 * each frame. startProgress sets the first fill fraction, clamped to 0..1.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ProgressBar extends AbstractComponent {

    protected final Rectangle scissor = new Rectangle();
    protected final Rectangle localRect = new Rectangle();
    /**
     * The hooks keep the clip on the fill's own bounds; a resize also resets the clip width to the
     * full bar.
     */
    protected final AtlasImage bar = new AtlasImage(0, 0) {
        protected void sizeChanged () {
            super.sizeChanged();
            localRect.setSize(getWidth(), getHeight());
            scissor.setSize(getWidth(), getHeight());
        }

        protected void positionChanged () {
            super.positionChanged();
            localRect.setPosition(getX(), getY());
            scissor.setPosition(getX(), getY());
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushing before the push keeps earlier batched drawing out of the clip, and flushing
            // again renders the fill before the clip is popped; when pushScissors returns false
            // the fill is skipped.
            batch.flush();
            rootStage.calculateScissors(localRect, scissor);
            if(ScissorStack.pushScissors(scissor)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                ScissorStack.popScissors();
            }
        }
    };
    protected float startProgress = 0;
    protected final RootStage rootStage;

    public ProgressBar(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public ProgressBar(RootStage rootStage, float startProgress) {
        this.rootStage = rootStage;
        this.startProgress = MathUtils.clamp(startProgress, 0, 1);
    }

    @Override
    public void init() {
        final TextureAtlas loading = rootStage.assetManager.get("image/loading.txt", TextureAtlas.class);

        AtlasImage frame = new AtlasImage(loading.findRegion("add_bar_base")) {
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -4);
                super.draw(batch, parentAlpha);
            }
        };
        // The component takes the frame's size, so centring stacks all three parts on top of each
        // other.
        setSize(frame.getWidth(), frame.getHeight());

        AtlasImage img = new AtlasImage(loading.findRegion("add_bar", 2));
        addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        bar.updateAtlasRegion(loading.findRegion("add_bar", 1));
        addActor(bar);
        // e.g. startProgress 0.3 on a fill 200 wide shows 60 of it.
        localRect.setSize(bar.getWidth() * startProgress, bar.getHeight());

        PositionUtil.setCenter(bar, 0, 0);
        // Added last so the frame draws above the fill.
        addActor(frame);

        PositionUtil.setCenter(frame, 0, 0);
    }


    public void update(float progress) {
        // e.g. 1.4 clamps to 1 for a full bar and -0.2 to 0 for an empty one.
        float clamp = MathUtils.clamp(progress, 0, 1);
        localRect.setWidth(bar.getWidth() * clamp);
    }

    public void setBarColor(Color color) {
        this.bar.setColor(color);
    }
}
