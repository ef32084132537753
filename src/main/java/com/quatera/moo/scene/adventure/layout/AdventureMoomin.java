/*
 * Controls the player character in the adventure scene: walking to spots and characters, throwing
 * shell, ruby or item icons into spots, and stepping through talk lines. Each walk method builds a
 * finish sequence that turns the moomin and its target to face each other and then runs the
 * caller's callback. walkTo first lets the camera move to the moomin, then walks at a fixed speed
 * while the camera follows. throwIn creates icon flights through AdventureLayer's show*Effect
 * methods, deducting costs as each icon lands. Talk advances one line per tap on scene.touchArea,
 * with processTalk recursing until the lines run out.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class AdventureMoomin extends AdventureChara {
  /**
   * AdventureLayer uses this as the x offset from the bottom-centre anchor when placing or
   * resetting the moomin.
   */
  static final int INITIAL_X_OFFSET = -110;

  private final AdventureScene scene;

  /**
   * Created here but attached to the talk balloon layer by AdventureLayer; released in dispose().
   */
  final TalkBalloon talkBalloon;

  public AdventureMoomin(AdventureScene scene) {
    // Uses the same chara id that processTalk uses to look up the speaker name.
    super(scene, CharaHolder.INSTANCE.findById(1));

    this.scene = scene;
    this.talkBalloon = new TalkBalloon(scene.rootStage);
  }

  @Override
  public void init() {
    super.init();
    // With touch disabled, taps on the moomin fall through to whatever lies beneath it.
    setTouchable(Touchable.disabled);
    for (final CharaImage image : images.values()) {
      image.setFlip(true);
    }
    talkBalloon.setScale(talkBalloon.getScaleX() * 0.7f);
  }

  private void idle() {
    toggleCharaImage(1);
  }

  public void walkToChara(final Spot spot, final Runnable onFinish) {
    final boolean flip;
    // The flip chosen here is applied by walkTo on arrival. The facing runnable below then runs
    // after it and recomputes each image's flip from the positions at that moment.
    if (spot.chara.getX(Align.center) > getX(Align.center)) {
      flip = true;
    } else {
      flip = false;
    }

    // The destination comes from the spot's move_moomin_position in background coordinates,
    // converted to layer coordinates by the background.
    Vector2 dst = scene.layer.bg.toScreenPosition(spot.model.adventure.move_moomin_position);
    final SequenceAction seqAction = Actions.sequence();
    seqAction.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        for (final CharaImage image : spot.chara.images.values()) {
          boolean f = AdventureLogic.flip(spot.chara.getX(Align.center), getX(Align.center));
          image.setFlip(f);
        }
        for (final CharaImage image : images.values()) {
          boolean f = AdventureLogic.flip(getX(Align.center), spot.chara.getX(Align.center));
          image.setFlip(f);
        }
      }
    }));
    seqAction.addAction(Actions.run(onFinish));
    walkTo(flip, dst, seqAction);
  }

  public void walkToSpot(final Spot spot, final Runnable onFinish) {
    final boolean flip;
    // Unlike walkToChara, the moomin ends facing the spot itself while the spot's chara turns
    // toward the moomin, and the target point is move_help_position.
    if (spot.getX(Align.center) > getX(Align.center)) {
      flip = true;
    } else {
      flip = false;
    }

    final Vector2 dst = scene.layer.bg.toScreenPosition(spot.model.adventure.move_help_position);
    final SequenceAction seqAction = Actions.sequence();
    seqAction.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        for (final CharaImage image : spot.chara.images.values()) {
          boolean f = AdventureLogic.flip(spot.chara.getX(Align.center), getX(Align.center));
          image.setFlip(f);
        }
        for (final CharaImage image : images.values()) {
          boolean f = AdventureLogic.flip(getX(Align.center), spot.getX(Align.center));
          image.setFlip(f);
        }
      }
    }));
    seqAction.addAction(Actions.run(onFinish));
    walkTo(flip, dst, seqAction);
  }
  
  public void walkToChara(final ItemHelpSpot itemHelpSpot, final Runnable onFinish) {
    // Same flow as the Spot version, but the target chara and destination come from the
    // ItemHelpSpot.
    final AdventureChara chara = itemHelpSpot.getAdventureChara();
    final boolean flip;
    if (chara.getX(Align.center) > getX(Align.center)) {
      flip = true;
    } else {
      flip = false;
    }

    final Vector2 dst = scene.layer.bg.toScreenPosition(itemHelpSpot.getMoveMoominPosition());
    final SequenceAction seqAction = Actions.sequence();
    seqAction.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        for (final CharaImage image : itemHelpSpot.getAdventureChara().images.values()) {
          boolean f = AdventureLogic.flip(chara.getX(Align.center), getX(Align.center));
          image.setFlip(f);
        }
        for (final CharaImage image : images.values()) {
          boolean f = AdventureLogic.flip(getX(Align.center), chara.getX(Align.center));
          image.setFlip(f);
        }
      }
    }));
    seqAction.addAction(Actions.run(onFinish));
    walkTo(flip, dst, seqAction);
  }

  private void walkTo(final boolean flip, final Vector2 dst, final Action finishAction) {
    // The start point is captured now, before the camera moves, and is used for both direction and
    // distance.
    final float x = this.getX(Align.center);
    final float y = this.getY(Align.bottom);

    /* 移動処理 */
    scene.layer.camera.moveTo(this, new Runnable() {
      @Override
      public void run() {
        /* 移動開始 */
        final boolean isUp;
        // Moving up uses sprite 4 and flips when heading left; otherwise it uses sprite 1 and
        // flips when heading right or straight down. The two cases mirror each other.
        if (dst.y > y) {
          isUp = true;
        } else {
          isUp = false;
        }
        CharaImage image = toggleCharaImage(isUp ? 4 : 1);
        if (isUp) {
          image.setFlip(dst.x < x);
        } else {
          image.setFlip(dst.x >= x);
        }
        final float speed = 110.0f; // 1秒あたりに進む距離
        // At 110 units per second, a destination 220 units away takes 2 seconds.
        final float time = dst.dst(x, y) / speed;
        scene.layer.camera.focus(AdventureMoomin.this);

        AdventureMoomin.this.addAction(Actions.sequence(Actions.moveToAligned(dst.x, dst.y, Align.bottom, time),
            Actions.run(new Runnable() {
              @Override
              public void run() {
                /* 移動終了時処理 */
                for (final CharaImage image : images.values()) {
                  image.setFlip(flip);
                }
                toggleCharaImage(6);
                // The camera stops following before finishAction runs, so the caller's callbacks
                // see a still camera.
                scene.layer.camera.stop();
              }
            }),
            finishAction));
      }
    });
  }

  /**
   * Each icon takes 0.2 s longer to start than the one before it. Every landing deducts one unit,
   * and the last shell icon and the last icon overall also deduct the counts not shown as icons.
   * The last icon then triggers the spot's pay animation. When both counts are zero, no action is
   * built and the pay animation never starts.
   */
  public void throwIn(final Spot spot) {
    class IconActionBuilder {
      private final float x = spot.getX(Align.center);
      private final float y = spot.getY(Align.center);
      private final int shellCount = spot.model.shell.getCount();
      private final int rubyCount = spot.model.ruby.getCount();

      /*
       * 1投入毎に表示するエフェクトの数
       * 総数が10以下ならそれを、11以上なら10のみエフェクトを表示する
       */
      private final int iconCount;
      private final int shellIconCount;
      private final int rubyIconCount;

      {
        int _shellCount = 0;
        int _rubyCount = 0;
        // With more than 10 in total, shells get a proportional share of 10 icons, rounded down
        // but at least 1. For 3 shells and 27 rubies, that gives 1 shell icon and 9 ruby icons.
        // For 1 shell and 99 rubies, 10/100 rounds to 0 and is raised to 1.
        int all = shellCount + rubyCount;
        if (all > 10) {
          _shellCount = shellCount * 10 / all;
          if (_shellCount == 0 && shellCount != 0) {
            _shellCount++;
          }
        } else {
          _shellCount = shellCount;
        }
        
        iconCount = all > 10 ? 10 : all;
        shellIconCount = _shellCount;
        rubyIconCount = iconCount - shellIconCount;
        Logger.debug(String.format("icons:%d shell:%d ruby:%d", iconCount, shellIconCount, rubyIconCount));
      }
      
      private final Runnable onFinish = new Runnable() {
        @Override
        public void run() {
          spot.startPayAnimation(new Runnable() {
            @Override
            public void run() {
              scene.layer.moomin.idle();
              scene.touchArea.setVisible(false);
            }
          });
        }
      };

      private Action build() {
        // The run actions all finish in one frame; the staggering comes only from the per-index
        // delay passed to the effect.
        Array<Action> actions = new Array<Action>(true, iconCount, Action.class);

        for (int i = 0; i < shellIconCount; ++i) {
          actions.add(createShellAction(i));
        }
        for (int i = shellIconCount; i < iconCount; ++i) {
          actions.add(createRubyAction(i));
        }
        return Actions.sequence(actions.toArray());
      }

      private Action createShellAction(final int index) {
        final float delay = 0.2f * index;
        final Runnable onFinish = new Runnable() {
          @Override
          public void run() {
            spot.addEffect();
            int use = spot.model.shell.unit;
            if (index == shellIconCount - 1) {
              // For 25 shells and 5 rubies, there are 8 shell icons. Seven deduct one unit each
              // and the eighth deducts 1+17 units, so the total is 25 units.
              use += spot.model.shell.unit * (shellCount - shellIconCount);
            }
            scene.farmScene.mainStatus.addShell(-use);
          }
        };
        return Actions.run(new Runnable() {
          @Override
          public void run() {
            SequenceAction tail = scene.layer.showShellEffect(x, y, delay, onFinish);
            if (isLast(index)) {
              // IconActionBuilder.this selects the builder's pay-animation runnable, not the local
              // deduction runnable of the same name. It is appended while the effect's delay is
              // still pending, so it runs after the last icon's tail.
              tail.addAction(Actions.run(IconActionBuilder.this.onFinish));
            }
          }
        });

      }

      private Action createRubyAction(final int index) {
        final float delay = 0.2f * index;
        final Runnable onFinish = new Runnable() {
          @Override
          public void run() {
            spot.addEffect();
            int use = spot.model.ruby.unit;
            // isLast checks the final index overall, which is a ruby index whenever any ruby icons
            // exist.
            if (isLast(index)) {
              use += spot.model.ruby.unit * (rubyCount - rubyIconCount);
            }
            scene.farmScene.mainStatus.addRuby(-use);
          }
        };
        return Actions.run(new Runnable() {
          @Override
          public void run() {
            SequenceAction tail = scene.layer.showRubyEffect(x, y, delay, onFinish);
            if (isLast(index)) {
              tail.addAction(Actions.run(IconActionBuilder.this.onFinish));
            }
          }
        });
      }
      
      private boolean isLast(int index) {
        return index == iconCount - 1;
      }
    }

    addAction(new IconActionBuilder().build());
  }

  public void throwIn(final ItemHelpSpot itemHelpSpot, final Runnable onFinish) {
    int animationCnt = itemHelpSpot.getItemCount();
    // No more than 10 icons are shown, whatever the item count; a count of zero shows none and
    // runs onFinish at once.
    if (10 < animationCnt) animationCnt = 10;

    class IconActionBuilder {
      private final float x = itemHelpSpot.getX(Align.center);
      private final float y = itemHelpSpot.getY(Align.center);

      private int animationCnt = 0;

      public IconActionBuilder(int animationCnt) {
          this.animationCnt = animationCnt;
        }

        private Action build() {
        Array<Action> actions = new Array<Action>(true, 10, Action.class);

        for (int i = 0; i < animationCnt; ++i) {
          actions.add(createItemAction(itemHelpSpot.getItemId(), i));
        }

        return Actions.sequence(actions.toArray());
      }

      private Action createItemAction(final int itemId, final int index) {
         final float delay = 0.2f * index;
        final Runnable onFinish = new Runnable() {
          @Override
          public void run() {
            itemHelpSpot.addEffect();
            scene.rootStage.seManager.play("se/box.wav");
          }
        };
        return Actions.run(new Runnable() {
          @Override
          public void run() {
            scene.layer.showItemEffect(x, y + 30, delay, onFinish, itemId);
          }
        });
      }
    }

    // onFinish is timed from the start delays, not from the icons landing. For 10 icons, it runs
    // 2.0 s after the throw begins, while the last icon starts flying at 1.8 s.
    addAction(Actions.sequence(new IconActionBuilder(animationCnt).build(), Actions.delay(0.2f * animationCnt), Actions.run(onFinish)));
  }

  public void showClearNyoroIslandTalk(final Runnable onFinish) {
    // The visible touch area catches the taps that advance the talk. The main status is hidden
    // during the talk and restored to its earlier visibility afterwards.
    scene.touchArea.setVisible(true);
    final boolean oldMainStatusVisible = scene.farmScene.mainStatus.isVisible();
    scene.farmScene.mainStatus.setVisible(false);

    showTalk(new Runnable() {
      @Override
      public void run() {
        String[] talks = new String[]{
            LocalizeHolder.INSTANCE.getText("adventure3_serif3")
        };
        processTalk(talks, 0, new Runnable() {
          @Override
          public void run() {
            scene.farmScene.mainStatus.setVisible(oldMainStatusVisible);
            onFinish.run();
          }
        });
      }
    });
  }

  private void showTalk(final Runnable onShow) {
    // The balloon sits to the right of the moomin if it fits inside the game width. Otherwise it
    // is flipped and shifted left by half its unscaled width.
    if ((getX() + 10 + talkBalloon.getWidth() * talkBalloon.getScaleX() < RootStage.GAME_WIDTH)) {
      PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() + 5, getY() + getHeight() - 40);
    } else {
      talkBalloon.setFlip(true);
      PositionUtil.setAnchor(talkBalloon, Align.bottomLeft, getX() - talkBalloon.getWidth() / 2, getY() + getHeight() - 40);
    }
    scene.layer.camera.subjectTo(talkBalloon);
    talkBalloon.show(onShow);
  }

  /**
   * Shows one line per call and waits for a tap on the touch area before recursing with the next
   * index. An index past the end, including an empty array, hides the balloon, clears the tap
   * listeners, hides the touch area and runs onFinish.
   */
  void processTalk(final String[] talks, final int talkIndex, final Runnable onFinish) {
    if (talkIndex < talks.length) {
      final String name = CharaHolder.INSTANCE.findById(1).
          getName(scene.rootStage.gameData.sessionData.lang);
      final String text = talks[talkIndex];

      talkBalloon.showTalkText(name, text, new Runnable() {
        @Override
        public void run() {
          ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              super.clicked(event, x, y);
              // Only pointer 0 (the first touch or the mouse) advances the talk. Listeners are
              // cleared before recursing, so only one tap listener is ever active.
              if(event.getPointer() <= 0) {
                scene.touchArea.clearListeners();
                processTalk(talks, talkIndex + 1, onFinish);
              }
            }
          };
          scene.touchArea.addListener(listener);
        }
      });
    } else {
      talkBalloon.hideTalkText(new Runnable() {
        @Override
        public void run() {
          talkBalloon.hide(new Runnable() {
            @Override
            public void run() {
              Logger.debug("Hide talk balloon");
              scene.touchArea.clearListeners();
              scene.touchArea.setVisible(false);
              onFinish.run();
            }
          });
        }
      });
    }
  }

  @Override
  public void dispose() {
    // The talk balloon is not registered in AdventureLayer's autoDisposables, so the moomin
    // releases it here.
    super.dispose();
    talkBalloon.dispose();
  }
}
