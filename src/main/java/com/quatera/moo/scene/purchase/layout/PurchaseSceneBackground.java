/*
 * Builds the shop backdrop, adding every visual to the scene's contentLayer rather than to this
 * component. The layers are a solid colour fill, a background picture scaled to the game width,
 * four clouds drifting right to left in loops, a two-frame bird animation flying left to right,
 * two wavy border strips and a character picture at the bottom left. Each moving actor is advanced
 * with act() right after its action is added so they start at staggered points.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class PurchaseSceneBackground extends AbstractComponent {

    private Array<Disposable> disposeables = new Array<>();

    private final RootStage rootStage;

    private final PurchaseScene parent;

    public PurchaseSceneBackground(RootStage rootStage, PurchaseScene parent) {
        this.rootStage = rootStage;
        this.parent = parent;
    }

    @Override
    public void init() {
        // Takes the scene's size; the background layers below are added to the scene's
        // contentLayer and sized from this component's parent, so a parent must already be set.
        setSize(parent.getWidth(), parent.getHeight());
        initBg(parent.contentLayer);
    }

    private void initBg(Group contentLayer) {
        final Color color = ColorConstants.SHOP_BG;
        FillRectObject bgColor = new FillRectObject(color.r, color.g, color.b, 1f);
        bgColor.setSize(getParent().getWidth(), getParent().getHeight());
        contentLayer.addActor(bgColor);
        disposeables.add(bgColor);

        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_background"));
        // Scales the picture so its width equals the game width; a region twice the game width
        // gets 0.5, and clouds and birds reuse this scale.
        final float bgScale = img.getScaleX() * RootStage.GAME_WIDTH / img.getWidth();
        img.setScale(bgScale);
        contentLayer.addActor(img);
        PositionUtil.setCenter(img, 0f, 0f);

        final AtlasImage img1 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud1"));
        img1.setScale(bgScale);
        contentLayer.addActor(img1);
        // The y offset of 90 matches the one passed to createCloudAction, so each loop reset
        // brings the cloud back to the same height.
        PositionUtil.setAnchor(img1, Align.right, img1.getWidth(), 90f);
        img1.addAction(createCloudAction(img1, 50f, 90));
        // Fast-forwards 47 of the 50 s drift so this cloud starts near the end of its path; the
        // other clouds use different jumps to spread them out.
        img1.act(47f);


        final AtlasImage img2 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
        img2.setScale(bgScale);
        contentLayer.addActor(img2);
        PositionUtil.setAnchor(img2, Align.right, img2.getWidth(), 50f);
        img2.addAction(createCloudAction(img2, 40f, 50));
        img2.act(28f);

        final AtlasImage img3 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
        img3.setScale(bgScale);
        contentLayer.addActor(img3);
        PositionUtil.setAnchor(img3, Align.right, img3.getWidth(), 75f);
        img3.addAction(createCloudAction(img3, 40f, 75));
        img3.act(1f);

        final AtlasImage img4 = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud3"));
        img4.setScale(bgScale);
        contentLayer.addActor(img4);
        PositionUtil.setAnchor(img4, Align.right, img4.getWidth(), 150f);
        img4.addAction(createCloudAction(img4, 30f, 150));
        img4.act(10f);

        float duration = 0.4f;
        // Two frames shown 0.4 s each in a loop.
        TextureRegion[] frames = new TextureRegion[]{shopAtlas.findRegion("shop_illust_birds1"), shopAtlas.findRegion("shop_illust_birds2")};
        Animation<TextureRegion> animation = new Animation<TextureRegion>(duration, frames);
        animation.setPlayMode(Animation.PlayMode.LOOP);

        final Sprite[] sprites = new Sprite[frames.length];

        for (int i = 0; i < frames.length; i++) {
            final Sprite sprite = new Sprite(frames[i]);
            // Bird sprites are sized with the background scale so they match the picture.
            sprite.setSize(sprite.getRegionWidth() * bgScale, sprite.getRegionHeight() * bgScale);
            sprites[i] = sprite;
        }

        final Actor actor = new Actor() {
            //アニメーション実行用の時間管理変数
            float stateTime = 0f;

            {
                setSize(sprites[0].getWidth(), sprites[0].getHeight());
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                this.stateTime += delta;
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // In LOOP mode the index is stateTime divided by 0.4, wrapped over two frames; at
                // 0.5 s this picks frame 1.
                Sprite sprite = sprites[animation.getKeyFrameIndex(stateTime)];
                sprite.setPosition(getX(), getY());
                sprite.draw(batch, parentAlpha);
                super.draw(batch, parentAlpha);
            }
        };
        contentLayer.addActor(actor);
        // Starts just off the left edge, one actor width out, 110 up.
        PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110f);

        // Flies past the right edge in 25 s, jumps back to the left start, and waits 1 s before
        // the next pass.
        actor.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(parent.getWidth() + actor.getWidth(), actor.getY(), 25f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110f);
                    }
                }),
                Actions.delay(1f)
        )));

        // Starts the birds 3 s into their flight; stateTime also becomes 3, so 3/0.4 gives 7,
        // which wraps to frame 1.
        actor.act(3f);

        WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f);
        // A 15 percent black copy flipped vertically along the top edge.
        wbo.setColor(0f, 0f, 0f, 0.15f);
        wbo.setFlip(false, true);
        contentLayer.addActor(wbo);
        PositionUtil.setAnchor(wbo, Align.top, 0f, 0f);

        WavyBorderObject wbo1 = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f);
        // A second border with default colour, unflipped and left at its default position.
        contentLayer.addActor(wbo1);

        final AtlasImage img5 = new AtlasImage(shopAtlas.findRegion("shop_illust_chara1"));
        img5.setScale(img5.getScaleX() * 0.63f);
        contentLayer.addActor(img5);
        PositionUtil.setAnchor(img5, Align.bottomLeft, 0f, 0f);
    }

    /**
     * Moves the cloud until it is fully off the left edge over the given duration, re-anchors it
     * off the right at yOffset, then waits 1 s. img.getY() is read when the action is built, so
     * the cloud must be placed before this is called.
     */
    private RepeatAction createCloudAction(final AtlasImage img, float duration, final int yOffset) {
        return Actions.forever(Actions.sequence(
                Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleX(), yOffset);
                    }
                }),
                Actions.delay(1f)
        ));
    }
}
