/*
 * Base class for characters that walk the valley and island maps. It holds three CharaImage
 * animations: standing, walking and walking back. One at a time is shown inside charaLayer and
 * swapped as movement starts and ends. Moves are scene2d action sequences whose duration and
 * facing are worked out when the move begins, from the position at that moment. Depth sorting uses
 * the tile under the feet, taken from an overridable position calculator.
 */
package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;

/**
 * 谷・島を歩くキャラの基底クラス。位置はキャラ画像の左下
 */
public class FarmChara extends Group {
    /**
     * 頭上の感情アイコンの表示状態
     */
    public enum EmoState {
        HIDE,
        ICON1,
        ICON2,
        ICON3
    }

    public static final int ANIME_WALK = 1;
    public static final int ANIME_WALK_BACK = 4;
    public static final int ANIME_STAY = 6;
    /**
     * 既定の歩く速さ（px/秒）
     */
    public static final float WALK_SPEED = 60f;

    public Chara chara;
    protected final AssetManager assetManager;
    protected Group charaLayer = new Group();
    protected CharaImage stay;
    protected CharaImage walk;
    protected CharaImage walkBack;
    protected CharaImage current;
    protected boolean stop;
    protected boolean isFlip;

    public FarmChara(AssetManager assetManager, int charaId) {
        this.assetManager = assetManager;
        chara = CharaHolder.INSTANCE.findById(charaId);
        // An unknown id fails here, before any image is created.
        if (chara == null) {
            throw new IllegalArgumentException("chara not found:" + charaId);
        }
        stay = new CharaImage(assetManager, chara, ANIME_STAY);
        walk = new CharaImage(assetManager, chara, ANIME_WALK);
        walkBack = new CharaImage(assetManager, chara, ANIME_WALK_BACK);
        addActor(charaLayer);
        setCurrent(stay);
    }

    /**
     * 表示するアニメーションを差し替える
     */
    protected void setCurrent(CharaImage image) {
        // Returning early avoids detaching and re-adding an image that is already shown.
        if (current == image) return;
        // clearChildren empties charaLayer, so anything else put in charaLayer would be removed as
        // well.
        charaLayer.clearChildren();
        current = image;
        image.setFlip(isFlip);
        image.setPosition(0, 0);
        charaLayer.addActor(image);
        // The group is resized only when the image reports a width, so an image that is not sized
        // yet keeps the previous size instead of making it 0 by 0.
        if (image.getWidth() > 0) {
            setSize(image.getWidth(), image.getHeight());
            charaLayer.setSize(image.getWidth(), image.getHeight());
        }
    }

    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
        if (current != null) current.setFlip(isFlip);
    }

    protected PositionUtil.PositionCalculator getPositionCalculator() {
        return PositionUtil.MoominValley.INSTANCE;
    }

    /**
     * 足元のタイル座標（x+y）。TileData.sortValue()と比べて奥行きを決める
     */
    public int sortValue() {
        // The probe point is the horizontal centre, half a grid height above the bottom edge, so
        // the tile is read inside the feet's row.
        int[] txy = getPositionCalculator().getTilePosition(getX() + getWidth() / 2, getY() + PositionUtil.MoominValley.GRID_H / 2f, 1f);
        return txy[0] + txy[1];
    }

    /**
     * 左下を(x, y)へ歩かせる。time<0で既定の速さ
     */
    public void moveTo(float x, float y, float time, final Runnable onComplete) {
        addAction(Actions.sequence(createMoveAction(x, y, time), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        })));
    }

    /**
     * 歩く向きの画像に替えて(x, y)まで歩き、立ち姿に戻るアクション
     */
    protected Action createMoveAction(final float x, final float y, final float time) {
        // The one-element array lets the start callback replace a negative time. The MoveToAction
        // gets its duration only when the sequence starts, because the distance depends on where
        // the character is then.
        final float[] duration = {time};
        final MoveToAction move = Actions.moveTo(x, y, 0);
        return Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                final float dx = x - getX();
                final float dy = y - getY();
                if (duration[0] < 0) {
                    // Example: dx 120 and dy 160 give a distance of 200, and 200 / 60 is about 3.3
                    // seconds.
                    duration[0] = (float) Math.sqrt(dx * dx + dy * dy) / WALK_SPEED;
                }
                move.setDuration(duration[0]);
                // A purely vertical move keeps the previous facing; moving right sets isFlip true.
                if (dx != 0) {
                    isFlip = dx > 0;
                }
                setCurrent(dy > 0 ? walkBack : walk);
                // Needed because setCurrent returns early when the image is unchanged and would
                // not apply the new facing.
                current.setFlip(isFlip);
            }
        }), move, Actions.run(new Runnable() {
            @Override
            public void run() {
                setCurrent(stay);
            }
        }));
    }

    /**
     * 立ち止まってtime秒待つ動作をseqに足す
     */
    protected void addWaitAction(SequenceAction seq, float time, final Runnable onComplete) {
        // The switch to the standing image happens when the sequence reaches this step, not when
        // the step is added.
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                setCurrent(stay);
            }
        }));
        seq.addAction(Actions.delay(time));
        if (onComplete != null) {
            seq.addAction(Actions.run(onComplete));
        }
    }
}
