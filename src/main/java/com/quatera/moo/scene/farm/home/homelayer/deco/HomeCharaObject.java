/*
 * Shows a character as a scene2d group that switches between cached CharaImage animations
 * according to two ints, angle and mode. Callers change state through setAngle, setMode, moveTo or
 * setAnimation. Each of these ends in showImage, which maps the pair to an animation id and passes
 * the cached image to setCurrent. Walks and one-shot animations are queued as scene2d actions, so
 * they only advance while the group is on a stage and being acted. sortValue turns the current
 * position back into a tile depth for draw ordering.
 */
package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.AnimationChara;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;

/**
 * 家の中のキャラクター。Drawn at the home scale, positioned by its bottom left like the valley
 * charas; the angle (bit 0: facing right, bit 1: facing back) and mode pick the animation.
 */
public class HomeCharaObject extends Group {
    /**
     * Animation ids. Mode 0 and ANIME_WALK are mapped to these by direction; any other mode is
     * used directly as an animation id.
     */
    public static final int ANIME_WALK = 1;
    public static final int ANIME_WALK_BACK = 4;
    public static final int ANIME_STAY = 6;
    /** 既定の歩く速さ（px/秒） */
    public static final float WALK_SPEED = 60f;

    public final Chara chara;
    protected final AssetManager assetManager;
    /**
     * One CharaImage per animation id, built on first use and kept for the life of the object, so
     * switching back and forth does not build a new image.
     */
    private final IntMap<CharaImage> images = new IntMap<>();
    protected CharaImage current;
    private int angle;
    private int mode;

    public HomeCharaObject(final AssetManager assetManager, final Chara chara) {
        this.assetManager = assetManager;
        this.chara = chara;
        setTouchable(Touchable.disabled);
        setScale(HomeDecoImage.HOME_SCALE);
        showImage();
    }

    private CharaImage getImage(final int animeId) {
        CharaImage image = images.get(animeId);
        if (image == null) {
            image = new CharaImage(assetManager, chara, animeId);
            images.put(animeId, image);
        }
        return image;
    }

    /**
     * Swaps the shown child only when the image changes. The flip is applied every time because an
     * angle change can keep the same image, e.g. walking left and walking right both use
     * ANIME_WALK.
     */
    private void setCurrent(final CharaImage image) {
        if (current != image) {
            clearChildren();
            current = image;
            image.setPosition(0, 0);
            addActor(image);
            // A zero-width image keeps the previous size instead of collapsing the group.
            if (image.getWidth() > 0) {
                setSize(image.getWidth(), image.getHeight());
            }
            // Scaling pivots on the feet, so HOME_SCALE shrinks the chara toward its bottom
            // centre.
            setOrigin(Align.bottom);
        }
        image.setFlip((angle & 1) != 0);
    }

    /** モードと向きに合ったアニメーションを表示する */
    private void showImage() {
        final boolean back = (angle & 2) != 0;
        final int animeId;
        // Example: mode 0 with angle 3 (right and back) gives ANIME_WALK_BACK flipped; mode 0 with
        // angle 1 gives ANIME_STAY flipped.
        if (mode == 0) {
            animeId = back ? ANIME_WALK_BACK : ANIME_STAY;
        } else if (mode == ANIME_WALK) {
            animeId = back ? ANIME_WALK_BACK : ANIME_WALK;
        } else {
            animeId = mode;
        }
        setCurrent(getImage(animeId));
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(final int angle) {
        this.angle = angle;
        showImage();
    }

    public void setMode(final int mode) {
        this.mode = mode;
        showImage();
    }

    /** 足元のタイルの奥行き。HomeTileData.sortValue() と比べる */
    public float sortValue() {
        // Samples the point at the horizontal centre, 5 px above the bottom edge, so it falls
        // inside the tile the feet stand on.
        final int[] txy = PositionUtil.getHomeTilePosition(getX() + getWidth() / 2f, getY() + 5f, 1f);
        // Depth is the tile's x + y; the -0.5 puts the chara half a step before that sum when
        // compared.
        return txy[0] + txy[1] - 0.5f;
    }

    /**
     * 左下を (x, y) へ歩かせる。time &lt; 0 で既定の速さ。
     */
    public void moveTo(final float x, final float y, float time, final Runnable onComplete) {
        final float dx = x - getX();
        final float dy = y - getY();
        if (time < 0) {
            // Example: dx 60 and dy 80 make 100 px, so the walk takes 100 / 60 ≈ 1.67 s.
            time = (float) Math.sqrt(dx * dx + dy * dy) / WALK_SPEED;
        }
        int newAngle = angle;
        // A zero component keeps its bit, so a purely vertical walk still faces left or right as
        // before.
        if (dx != 0) {
            newAngle = dx > 0 ? newAngle | 1 : newAngle & ~1;
        }
        if (dy != 0) {
            newAngle = dy > 0 ? newAngle | 2 : newAngle & ~2;
        }
        // Set on the field directly so that setMode below redraws once, with both the new angle
        // and the walk mode.
        angle = newAngle;
        setMode(ANIME_WALK);
        // Actions already queued are not cleared here, so an earlier move keeps running unless the
        // caller cleared it.
        addAction(Actions.sequence(Actions.moveTo(x, y, time), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        })));
    }

    /**
     * Plays the animation once, shifted by adjustPosition {x, y} while it runs, then shows the
     * current mode again and calls onComplete.
     */
    public void setAnimation(final int animationId, final int[] adjustPosition, final Runnable onComplete) {
        final AnimationChara anime = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animationId);
        // Duration is the frame count of layer1 times speed in ms; e.g. 12 frames at 100 ms give
        // 1.2 s. Without animation data the delay is 0 and the callback runs on the next act.
        final float time = anime == null ? 0f : anime.layer1.length * anime.speed / 1000f;
        final CharaImage image = getImage(animationId);
        // mode is left unchanged, so showImage in the callback returns to the animation for the
        // current mode and angle.
        setCurrent(image);
        if (adjustPosition != null && adjustPosition.length >= 2) {
            image.setPosition(adjustPosition[0], adjustPosition[1]);
        }
        addAction(Actions.delay(time, Actions.run(new Runnable() {
            @Override
            public void run() {
                // The offset is reset because the same cached image may be shown again later
                // without adjustPosition.
                image.setPosition(0, 0);
                showImage();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        })));
    }
}
