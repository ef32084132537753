/*
 * Plays a looping frame animation by swapping atlas regions into one AtlasImage child. Each frame
 * change comes from a delay action that re-queues itself after the frame advances. init must run
 * first, because it adds the image and starts the first delay.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

/**
 * フレーム画像をdurationsの間隔で順に切り替えて繰り返し再生する
 */
public class AtlasImageAnimation extends AbstractComponent {
    private final TextureAtlas.AtlasRegion[] frames;
    private final float[] durations;
    private final AtlasImage currentImage;

    /**
     * Frame and duration positions wrap independently, so the two arrays may differ in length.
     * With 3 frames and 2 durations, frames 0,1,2,0,1,2 get durations 0,1,0,1,0,1, and the pattern
     * repeats every six steps.
     */
    private int currentFrameIndex;
    private int currentDurationIndex;

    public AtlasImageAnimation(TextureAtlas atlas, String[] frameRegionNames, float[] durations) {
        this(createFrames(atlas, frameRegionNames), durations);
    }

    private static TextureAtlas.AtlasRegion[] createFrames(TextureAtlas atlas, String[] frameRegionNames) {
        TextureAtlas.AtlasRegion[] frames = new TextureAtlas.AtlasRegion[frameRegionNames.length];
        int index = 0;
        for (String frameRegionName : frameRegionNames) {
            // A name missing from the atlas leaves null in this slot, since findRegion returns
            // null for unknown names.
            frames[index++] = atlas.findRegion(frameRegionName);
        }
        return frames;
    }

    public AtlasImageAnimation(TextureAtlas.AtlasRegion[] frames, float[] durations) {
        this.frames = frames;
        this.durations = durations;
        // Needs at least one frame, because the first region builds the image that init sizes the
        // component from.
        this.currentImage = new AtlasImage(this.frames[0]);
    }

    public AtlasImageAnimation(Array<TextureAtlas.AtlasRegion> list, float[] durations) {
        TextureAtlas.AtlasRegion[] frames = new TextureAtlas.AtlasRegion[list.size];
        for (int i = 0; i < list.size; i++) {
            frames[i] = list.get(i);
        }
        this.frames = frames;
        this.durations = durations;
        this.currentImage = new AtlasImage(this.frames[0]);
    }

    @Override
    public void init() {
        setSize(currentImage.getWidth(), currentImage.getHeight());
        addActor(currentImage);
        addShowNextFrameAction();
    }

    void addShowNextFrameAction() {
        // The delay is read again on every step, so each frame uses its own duration rather than
        // one fixed period.
        float delay = durations[currentDurationIndex];
        this.addAction(Actions.delay(delay, Actions.run(new Runnable() {
            @Override
            public void run() {
                proceedFrame();
                addShowNextFrameAction();
            }
        })));
    }

    void proceedFrame() {
        currentFrameIndex = (currentFrameIndex + 1) % frames.length;
        currentDurationIndex = (currentDurationIndex + 1) % durations.length;
        // The flip flag is read before the region swap and set again afterwards, so mirroring set
        // through setFlip carries over to every frame.
        boolean flip = currentImage.isFlip();
        currentImage.updateAtlasRegion(frames[currentFrameIndex]);
        currentImage.setFlip(flip);
    }

    public void setFlip(boolean flip) {
        currentImage.setFlip(flip);
    }
}
