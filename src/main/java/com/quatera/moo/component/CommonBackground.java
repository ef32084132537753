/*
 * Full-screen animated backdrop made of a solid base color, a background illustration scaled to
 * the game width, clouds drifting right to left, a two-frame bird flock flying left to right, two
 * wavy borders, and two character illustrations in the bottom corners. Type picks the base color
 * and the cloud regions. Each moving piece runs a forever sequence of move, reset to its start,
 * then a 1 s pause, and is advanced once at build time so the pieces start partway through their
 * paths. Child order is draw order, so later pieces cover earlier ones.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CommonBackground extends AbstractComponent {
    private final RootStage rootStage;
    private final Type type;

    public CommonBackground(RootStage rootStage) {
        this(rootStage, Type.SHOP);
    }

    public CommonBackground(RootStage rootStage, Type type) {
        this.rootStage = rootStage;
        this.type = type;
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        final TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        final Color baseColor = type.baseColor;
        final FillRectObject bgcolor = new FillRectObject(baseColor.r,baseColor.g, baseColor.b, 1.0f);
        // The fill is sized from the parent, so init must run after this component has been added
        // to one.
        bgcolor.setSize(getParent().getWidth(), getParent().getHeight());
        addActor(bgcolor);

        final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_background"));
        // Factor that makes the background exactly GAME_WIDTH wide, e.g. a 640 px image at scale 1
        // in a 1280 px game gets 2; clouds and birds reuse it to stay in proportion.
        float bgScale = img.getScaleX() * RootStage.GAME_WIDTH / img.getWidth();
        img.setScale(bgScale);
        addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        final AtlasImage img1 = new AtlasImage(shopAtlas.findRegion(type.cloud1RegionName));
        img1.setScale(bgScale);
        addActor(img1);
        // Each cloud starts anchored to the right edge, offset by its own scaled width, at its own
        // height.
        PositionUtil.setAnchor(img1, Align.right, img1.getWidth() * img1.getScaleX(), 90);
        img1.addAction(createCloudAction(img1, 50, 90));
        // Advancing 47 s of a 50 s crossing starts this cloud near the end of its path; the others
        // use 28 of 40, 1 of 40 and 10 of 30, so the four start spread across the screen.
        img1.act(47);

        final AtlasImage img2 = new AtlasImage(shopAtlas.findRegion(type.cloud2RegionName));
        img2.setScale(bgScale);
        addActor(img2);
        PositionUtil.setAnchor(img2, Align.right, img2.getWidth() * img2.getScaleX(), 50);
        img2.addAction(createCloudAction(img2, 40, 50));
        img2.act(28);

        // Reuses the second cloud region at another height and phase.
        final AtlasImage img3 = new AtlasImage(shopAtlas.findRegion(type.cloud2RegionName));
        img3.setScale(bgScale);
        addActor(img3);
        PositionUtil.setAnchor(img3, Align.right, img3.getWidth() * img3.getScaleX(), 75);
        img3.addAction(createCloudAction(img3, 40, 75));
        img3.act(1);

        final AtlasImage img4 = new AtlasImage(shopAtlas.findRegion(type.cloud3RegionName));
        img4.setScale(bgScale);
        addActor(img4);
        PositionUtil.setAnchor(img4, Align.right, img4.getWidth() * img4.getScaleX(), 150);
        img4.addAction(createCloudAction(img4, 30, 150));
        img4.act(10);

        final float duration = 0.4f;
        final TextureRegion[] frames = new TextureRegion[]{shopAtlas.findRegion("shop_illust_birds1"), shopAtlas.findRegion("shop_illust_birds2")};
        final Animation<TextureRegion> animation = new Animation<>(duration, frames);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        final Sprite[] sprites = new Sprite[frames.length];
        for(int i=0; i<frames.length; i++) {
            Sprite sprite = new Sprite(frames[i]);
            // Bird sprites get bgScale in their size directly because they are drawn by hand
            // rather than as scaled images.
            sprite.setSize(sprite.getRegionWidth() * bgScale, sprite.getRegionHeight() * bgScale);
            sprites[i] = sprite;
        }

        // Advances its own clock and draws whichever sprite the looping animation picks, 0.4 s per
        // frame, at the actor's position.
        final Actor actor = new Actor() {
            float stateTime = 0;
            {
                setSize(sprites[0].getWidth(), sprites[0].getHeight());
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                stateTime += delta;
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                final Sprite sprite = sprites[animation.getKeyFrameIndex(stateTime)];
                sprite.setPosition(getX(), getY());
                sprite.draw(batch, parentAlpha);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(actor);
        // Starts one bird width past the left edge at height 110, crosses to GAME_WIDTH plus one
        // width in 25 s, is put back, waits 1 s and repeats.
        PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110);
        actor.addAction(Actions.forever(Actions.sequence(
            Actions.moveTo(RootStage.GAME_WIDTH + actor.getWidth(), actor.getY(), 25, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110);
                    }
                }),
                Actions.delay(1)
        )));
        // Advances 3 s of both flight and wing beat before the first frame.
        actor.act(3);

        {
            final WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
            // A 15% black copy of the border, flipped vertically and anchored to the top.
            wbo.setColor(0, 0, 0, 0.15f);
            wbo.setFlip(false, true);
            addActor(wbo);
            PositionUtil.setAnchor(wbo, Align.top, 0, 0);
        }

        {
            final WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
            addActor(wbo);

            final AtlasImage img5 = new AtlasImage(shopAtlas.findRegion("shop_illust_chara1"));
            img5.setOrigin(Align.bottomLeft);
            img5.setScale(img5.getScaleX() * 0.63f);
            addActor(img5);
            PositionUtil.setAnchor(img5, Align.bottomLeft, 0, 0);

            final AtlasImage img6 = new AtlasImage(shopAtlas.findRegion("shop_illust_chara2"));
            img6.setOrigin(Align.bottomRight);
            img6.setScale(img6.getScaleX() * 0.65f);
            addActor(img6);
            PositionUtil.setAnchor(img6, Align.bottomRight, 0, 0);
        }
    }

    /**
     * Moves the cloud left to x equal to minus its scaled width, keeping the height read here,
     * then re-anchors it on the right at yOffset, waits 1 s and loops; yOffset must match the
     * height of the first placement or the cloud jumps after its first lap.
     */
    private static RepeatAction createCloudAction(final AtlasImage img, float duration, final int yOffset) {
        return Actions.forever(Actions.sequence(
                Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleY(), yOffset);
                    }
                }),
                Actions.delay(1)
        ));
    }

    /**
     * Each type gives the base fill color and three cloud region names; the second region is drawn
     * for two of the four clouds.
     */
    public enum Type {
        SHOP(ColorConstants.SHOP_BG, "shop_illust_cloud1", "shop_illust_cloud2", "shop_illust_cloud3"),
        SAVE_LAYOUT(new Color(0x00608DFF), "shop_iiiust_bluecloud1", "shop_iiiust_bluecloud2", "shop_iiiust_bluecloud3"),
        SP_TICKET(new Color(0xFFB6C1FF), "shop_illust_pinkcloud1", "shop_illust_pinkcloud2", "shop_illust_pinkcloud3"),
        ;
        final Color baseColor;
        final String cloud1RegionName, cloud2RegionName, cloud3RegionName;
        Type(Color baseColor, String cloud1RegionName, String cloud2RegionName, String cloud3RegionName) {
            this.baseColor = baseColor;
            this.cloud1RegionName = cloud1RegionName;
            this.cloud2RegionName = cloud2RegionName;
            this.cloud3RegionName = cloud3RegionName;

        }
    }
}
