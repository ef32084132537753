/*
 * Drives a wandering character for another player's island with its own loop. Whenever a walk
 * ends, nextNormalAction either walks up to six tiles in a straight line or, after four to seven
 * walks, waits 4–6 seconds and then walks again. Outside control is refused: adding, cancelling,
 * effect4 actions and setting the last effect time all throw UnsupportedOperationException,
 * emotions stay hidden and touch is disabled. randomPosition places it on a walkable tile and
 * starts the loop.
 */
package com.quatera.moo.scene.social2.view.nyoroisland;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.chara.IRandomWalkChara;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.farm.nyoro.chara.IslandChara;

import java.util.concurrent.Callable;

public class ViewRandomWalkNyoroIslandChara extends IslandChara implements IRandomWalkChara{
  private Action currentQueueAction;
  /**
   * walkCount counts walks since the last wait; walkMax is re-rolled between 3 and 6 at
   * construction and on every walk.
   */
  private int walkCount;
  private int walkMax;
  private final float WAIT_TIME_MIN = 4f;
  private final float WAIT_TIME_MAX = 6f;
  private final Array<Callable<Action>> actionFactoryQueue = new Array<>();
  private boolean randomWalkMode = true;

  private final GameData friendGameData;
  private final NyoroIslandLogic nyoroIslandLogic;

  public ViewRandomWalkNyoroIslandChara(AssetManager assetManager, GameData gameData, NyoroIslandLogic nyoroIslandLogic, int charaId) {
    super(assetManager, charaId);
    friendGameData = gameData;
    this.nyoroIslandLogic = nyoroIslandLogic;
    resetWalkMax();
    setTouchable(Touchable.disabled);
    charaLayer.setTouchable(Touchable.disabled);
    // 表情画像切り替えは無効
    if(stay.layer1!= null) {
    }
  }

  @Override
  public void act(float delta) {
    // stop is set when no direction was walkable, so a stopped character retries every frame.
    if (randomWalkMode && stop) {
      nextNormalAction();
    }
    super.act(delta);
  }


  @Override
  public void draw(Batch batch, float parentAlpha) {
    // Nothing is drawn while the logic reports layout mode.
    if (!nyoroIslandLogic.isLayoutMode()) {
      super.draw(batch, parentAlpha);
    }
  }

  @Override
  public Action getCurrentQueueAction() {
    return currentQueueAction;
  }

  @Override
  public Callable<Action> createEffect4Action(TileData td, AnimationLink al, boolean isFlip, Runnable runnable1, Runnable runnable2) {
    throw new UnsupportedOperationException("友達の島の徘徊キャラはeffect4アクションは作らない");
  }

  public void randomPosition() {
    // Up to 200 tries: a random row 1–130, a column inside that row's openable range, accepted
    // only if walkable.
    for (int i = 0; i < 200; i++) {
      int tileY = MathUtils.random(1, 130);
      int[] xRange = nyoroIslandLogic.getOpenableTileAreaXRange(tileY);
      int xMin = xRange[0];
      int xMax = xRange[1];
      int tileX = MathUtils.random(xMin, xMax);
      if (!nyoroIslandLogic.isWalk(friendGameData, tileX, tileY)) continue;

      float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(tileX, tileY);
      setPosition(xy[0], xy[1], Align.bottom);
      nextNormalAction();
      Logger.debug(chara.getName(Lang.JA) + "x=" + xy[0] + ",y=" + xy[1] + "tileX=" + tileX + "tileY=" + tileY);
      return;
    }
    // 歩ける場所が見つからない場合の既定位置
    float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(64, 69);
    setPosition(xy[0], xy[1], Align.bottom);
  }

  @Override
  public void addQueue(Callable<Action> actionFactory) {
    throw new UnsupportedOperationException("友達の島の徘徊キャラに外からアクション追加できない");
  }

  @Override
  public int getActionFactoryQueueSize() {
    return actionFactoryQueue.size;
  }

  @Override
  public void cancelAction(Callable<Action> actionFactory) {
    throw new UnsupportedOperationException("友達の島の徘徊キャラのアクションを外から削除できない");
  }

  @Override
  public EmoState getEmoVisible() {
    return EmoState.HIDE;
  }

  void nextNormalAction() {
    // Waiting needs walkCount above walkMax, and walkMax is 3–6, so a wait comes after four to
    // seven walks.
    if (walkCount > walkMax) {
      nextRandomWait();
    } else {
      nextRandomWalk();
    }
  }

  void nextRandomWalk() {
    walkCount++;
    resetWalkMax();
    int[] txy = PositionUtil.NyoroIsland.INSTANCE.getTilePosition(getX() + current.getWidth() / 2, getY(), 1f);
    int tx = txy[0] - 1;
    int ty = txy[1] - 1;
    // A random starting direction from 0 to 3; the loop tries up to all four in turn and keeps the
    // first that has at least one walkable step. Steps end at the 168 by 132 grid edge or at a
    // tile that is not walkable.
    int vec = MathUtils.random(3);
    int step = 0;
    int maxStep = MathUtils.random(3, 6);
    for (int i = 0; i < 4; i++) {
      int vx = 0, vy = 0;
      switch (vec) {
      case 0:
        vy = -1;
        break;
      case 1:
        vy = 1;
        break;
      case 2:
        vx = -1;
        break;
      case 3:
        vx = 1;
        break;
      }

      int wx = tx;
      int wy = ty;
      for (step = 0; step < maxStep; step++) {
        wx += vx;
        wy += vy;
        if (wx < 0 || wx >= 168 || wy < 0 || wy >= 132 || !nyoroIslandLogic.isWalk(friendGameData, wx, wy)) {
          break;
        }
      }
      // step is the number of walkable tiles found; zero means this direction is blocked.
      if (step > 0) {
        break;
      }
      if (++vec >= 4) {
        vec = 0;
      }
    }

    if (step > 0) {
      int wx = tx;
      int wy = ty;
      // Rebuilds the destination from the chosen direction and step count, e.g. direction 3 with 4
      // steps from (10, 20) ends at (14, 20).
      for (int i = 0; i < step; i++) {
        switch (vec) {
        case 0:
          wy -= 1;
          break;
        case 1:
          wy += 1;
          break;
        case 2:
          wx -= 1;
          break;
        case 3:
          wx += 1;
          break;
        }
      }
      float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(wx, wy);
      // Half the width is subtracted because the actor's x is its left edge while the tile point
      // is the centre; arrival triggers the next action.
      moveTo(xy[0] - current.getWidth() / 2, xy[1], -1, new Runnable() {
        @Override
        public void run() {
          nextNormalAction();
        }
      });
      stop = false;
    } else {
      // Blocked in every direction, so act tries again next frame.
      stop = true;
    }
  }

  private void resetWalkMax() {
    walkMax = MathUtils.random(3, 6);
  }

  private void nextRandomWait() {
    walkCount = 0;
    SequenceAction seq = Actions.sequence();
    // Waits a random 4–6 seconds, then walks again; walkCount restarts from zero here.
    float time = MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX);
    addWaitAction(seq, time, new Runnable() {
      @Override
      public void run() {
        nextRandomWalk();
      }
    });
    // Pending actions are dropped so only the wait sequence remains.
    clearActions();
    addAction(seq);
  }

  @Override
  public void setLastEffectTime(long lastEffectTime){
    throw new UnsupportedOperationException("友達の島の徘徊キャラにlastEffectTimeを設定はできない");
  }
}
