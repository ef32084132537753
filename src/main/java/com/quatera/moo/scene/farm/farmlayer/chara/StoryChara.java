/*
 * Wraps a farm character for scripted story scenes. setAngle flips the sprite for any nonzero
 * angle, setMode chooses the idle image, and setAnimation plays one animation once before going
 * back to idle. The overridden setCurrent turns every return to the plain standing image into the
 * current mode image, so a mode set earlier survives a walk or a one-shot animation.
 */
package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.AnimationChara;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.framework.RootStage;

/**
 * ストーリーで動かすキャラ。向き(angle≠0で反転)、待機中のアニメーション(mode)、一回だけのアニメーションを持つ
 */
public class StoryChara extends FarmChara {
    private final RootStage rootStage;
    private int angle;
    private int mode;
    private CharaImage modeImage;

    public StoryChara(RootStage rootStage, int charaId) {
        super(rootStage.assetManager, charaId);
        this.rootStage = rootStage;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        setFlip(angle != 0);
    }

    /**
     * 立ち止まっているときのアニメーション（0は通常の立ち姿）
     */
    public void setMode(int mode) {
        // The image is rebuilt only when the mode changes or none exists yet, so repeated calls
        // with the same mode reuse one CharaImage. Mode 0 reuses the inherited stay image instead
        // of creating a new one.
        if (this.mode != mode || modeImage == null) {
            this.mode = mode;
            modeImage = mode == 0 ? stay : new CharaImage(assetManager, chara, mode);
        }
        setCurrent(modeImage);
    }

    @Override
    protected void setCurrent(CharaImage image) {
        // 歩き終わって立ち姿に戻るときは今のモードの画像にする
        super.setCurrent(image == stay && modeImage != null ? modeImage : image);
    }

    /**
     * animationIdのアニメーションを一回再生して（adjustPositionだけずらして）元に戻る
     */
    public void setAnimation(int animationId, final int[] adjustPosition, final Runnable onComplete) {
        final AnimationChara data = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animationId);
        // The length in seconds is layer1's frame count times speed divided by 1000. For example,
        // 12 frames at speed 100 gives 1.2 s. With no data or no layer1 the delay is zero, so idle
        // returns almost at once.
        final float time = data == null || data.layer1 == null ? 0f : data.layer1.length * data.speed / 1000f;
        final CharaImage image = new CharaImage(assetManager, chara, animationId);
        // Missing or short adjustPosition entries default to 0, so passing null shifts nothing.
        final float ox = adjustPosition != null && adjustPosition.length > 0 ? adjustPosition[0] : 0;
        final float oy = adjustPosition != null && adjustPosition.length > 1 ? adjustPosition[1] : 0;
        super.setCurrent(image);
        image.setPosition(ox, oy);
        addAction(Actions.delay(time, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Passing stay lets the override switch to the current mode image rather than the
                // plain standing one.
                setCurrent(stay);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        })));
    }
}
