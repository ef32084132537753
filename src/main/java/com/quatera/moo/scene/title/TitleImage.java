/*
 * Draws one animated title graphic from the title atlas. It plays the frames listed in anime_phase
 * once, holds the stop_phase frame for a pause between min_stop_sec and max_stop_sec, and then
 * repeats. act switches between the pause and play phases and only changes which sprite is
 * current. draw copies the actor's colour, position, origin and scale onto that sprite. create
 * returns a plain still image instead when min_stop_sec is 0.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.staticdata.AnimationTitle;
import com.quatera.moo.framework.RootStage;

public class TitleImage extends Actor {

    private final Array<AtlasSprite> sprites = new Array<>();
    private final AnimationTitle title;
    private float maxPauseTime;
    private float pauseTime;
    private float stateTime;
    private final Animation<AtlasSprite> anime;
    private int index;

    private AtlasSprite layer1;

    public TitleImage(RootStage rootStage, AnimationTitle title) {
        this.title = title;
        this.maxPauseTime = 0.0f;
        // Index -1 matches no key frame, so the first frame reached while playing always updates
        // layer1; maxPauseTime 0 makes the first act call start playing at once.
        this.index = -1;
        this.pauseTime = 0.0f;

        TextureAtlas titleAtlas = rootStage.assetManager.get("image/title.txt");
        for(int frame : title.anime_phase) {
            String name = formatRegionName(title.id, frame);
            TextureAtlas.AtlasRegion region = titleAtlas.findRegion(name);
            // Missing regions are skipped, so list positions can shift against the phase numbers;
            // stop_phase is 1-based and indexes this list.
            if(region != null) {
                this.sprites.add(new AtlasSprite(region));
            }
        }
        // anime_speed is milliseconds per frame, e.g. 100 gives 0.1 seconds per frame.
        this.anime = new Animation<>(title.anime_speed / 1000f, this.sprites, PlayMode.NORMAL);
        this.layer1 = this.sprites.get(title.stop_phase - 1);
        this.setSize(layer1.getWidth(), layer1.getHeight());
        this.setOrigin(Align.center);
    }

    public static Actor create(RootStage rootStage, AnimationTitle title) {
        TextureAtlas titleAtlas = rootStage.assetManager.get("image/title.txt");
        final Actor actor;
        // A title with no pause time is shown as frame 1 only and never animates.
        if(title.min_stop_sec == 0) {
            String name = formatRegionName(title.id, 1);
            TextureAtlas.AtlasRegion region = titleAtlas.findRegion(name);
            actor = new AtlasImage(region);
        } else {
            actor = new TitleImage(rootStage, title);
        }
        return actor;
    }

    @Override
    public void act(float rawDelta) {
        super.act(rawDelta);

        if(pauseTime < maxPauseTime) {
            pauseTime += rawDelta;
            layer1 = this.sprites.get(title.stop_phase - 1);
        } else {
            stateTime += rawDelta;

            // Once every frame has played, a new pause length is chosen and both timers restart;
            // the stop frame is shown from the next act call.
            if (anime.isAnimationFinished(stateTime)) {
                if (title.min_stop_sec == title.max_stop_sec) {
                    maxPauseTime = title.min_stop_sec;
                } else {
                    maxPauseTime = MathUtils.random(title.min_stop_sec, title.max_stop_sec);
                }
                pauseTime = 0;
                stateTime = 0;
            } else if (anime.getKeyFrameIndex(stateTime) != index) {
                index = anime.getKeyFrameIndex(stateTime);
                layer1 = this.sprites.get(index);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(layer1 != null) {
            layer1.setColor(getColor());
            layer1.setPosition(getX(), getY());
            layer1.setOrigin(getOriginX(), getOriginY());
            layer1.setScale(getScaleX(), getScaleY());
            layer1.draw(batch, parentAlpha);
        }
    }

    // Five-digit ids share the region of their four-digit base id
    private static String formatRegionName(int titleId, int frame) {
        int id = titleId;
        if(Integer.toString(titleId).length() == 5) {
            // For example, 12345 becomes 1234, so frame 2 loads title1234-2.
            id = titleId / 10;
        }
        return String.format("title%d-%d", id, frame);
    }
}
