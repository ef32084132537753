/*
 * Plays the animated sequence after a party heart-up: each character shows a heart, heart icons
 * fly to characters whose progress rises, and characters that will become residents are brought
 * forward one by one, each waiting for a tap. The constructor registers characters with
 * HeartUpEffectModel, and init sorts them into a progress-only list and a change-status queue,
 * then picks one of four effect chains from their sizes. Each chain ends in a PartyResultScene,
 * whose close starts a queue of follow-up scenes (event, ranking, collection) and closes the party
 * scene.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Queue;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.party.model.HeartUpEffectModel;
import com.quatera.moo.scene.party.model.PartyModel;
import com.quatera.moo.scene.party.table.SelectedChara;
import com.quatera.moo.scene.ranking.RankingEventScene;

/**
 * ハートアップが発生した後の一連のエフェクトを表示するActor
 */
public class HeartUpEffect extends AbstractComponent {

  private final PartyScene parent;
  private final HeartUpEffectModel model;

  /**
   * All selected characters in the given order; allCharaShowHeart and hiddenHeartAndShowBackground
   * act on every one, including those already at max progress.
   */
  private final Array<SelectedChara> charas = new Array<>();
  private final Array<SelectedChara> progressIncreaseOnlyCharas = new Array<>();
  /**
   * Characters the model says will become residents, taken from the front: first by
   * effectChangeStatusOnly, then once per tap in goToCollectionOrNextEffect.
   */
  private final Queue<SelectedChara> changeStatusCharas = new Queue<>(3);

  private final Group charaLayer = new Group();
  private final FillRectObject backGround = new FillRectObject(0, 0, 0, 0.8156863f);
  /**
   * Heart icons created in init, one per character not at max progress plus one more per event
   * target; every flyHeart pop must be covered by these.
   */
  private final Array<Actor> flyingHeartIcons = new Array<>();

  /**
   * Holds the same characters as changeStatusCharas but is kept after the queue empties, so the
   * collection scene can be built from it.
   */
  private final Array<Chara> residentCharasTmp = new Array<>();

  private SelectedChara currentTarget;
  private SelectedChara prevTarget;
  /**
   * Bottom-center of prevTarget in charaLayer before it moved to the center, used to send it back
   * when the next character steps forward.
   */
  private Vector2 prevMovePosition;

  public HeartUpEffect(final Array<SelectedChara> charas, final PartyScene parent) {
    this.model = new HeartUpEffectModel(parent.rootStage.gameData);
    for (SelectedChara chara : charas) {
      this.charas.add(chara);
      model.addCharaData(chara.chara, chara.eventTarget);
    }
    this.parent = parent;
  }

  @Override
  public void init() {
    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

    for (SelectedChara c : charas) {
      // The base reward is stored before any effect runs, since jumpAndHeartUp later reads it from
      // the model.
      final int progress = PartyLogic.calcRewardCharaProgress(parent.rootStage.gameData, c.chara);
      model.putBaseRewardProgress(c.chara, progress);
    }

    backGround.setVisible(false);
    backGround.setSize(getWidth(), getHeight());
    addActor(backGround);
    PositionUtil.setCenter(backGround, 0, 0);

    charaLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    addActor(charaLayer);
    PositionUtil.setCenter(charaLayer, 0, 0);

    for (SelectedChara chara : charas) {
      // Characters at max progress get no flying heart and join neither list, so a party made only
      // of them leaves both sizes at zero.
      if (CollectionManager.isMaxCharaProgress(parent.rootStage.gameData, chara.chara.id)) {
        continue;
      }

      addFlyingHeart();
      if (chara.eventTarget) {
        addFlyingHeart();
      }

      if (model.willBecomeResident(chara.chara, chara.eventTarget)) {
        changeStatusCharas.addLast(chara);
        residentCharasTmp.add(chara.chara);
      } else {
        progressIncreaseOnlyCharas.add(chara);
      }
    }

    // currentTarget and the queue are filled before the change-status chains are built, because
    // building them reads both.
    switch (model.getEffectType(progressIncreaseOnlyCharas.size, changeStatusCharas.size)) {
      case NO_PROGRESS_CHANGE: {
        addAction(effectNoProgressChange());
        break;
      }
      case PROGRESS_INCREASE_ONLY: {
        addAction(effectProgressIncreaseOnly(showResultAndCloseParty));
        break;
      }
      case BOTH: {
        addAction(effectBoth());
        break;
      }
      case CHANGE_STATUS_ONLY: {
        addAction(effectChangeStatusOnly());
        break;
      }
      default:
        break;
    }
  }

  /*
   * 進行状況が変わるキャラがいない場合の一連のエフェクト
   */
  private Action effectNoProgressChange() {
    return Actions.sequence(
        allCharaShowHeart(),
        Actions.delay(1.0f),
        Actions.run(showResultAndCloseParty)
    );
  }

  /*
   * 誰も居残りにならなかった場合の一連のエフェクト
   *
   * @param onFinish 処理後に実行したい処理
   */
  private Action effectProgressIncreaseOnly(final Runnable onFinish) {
    // Hearts appear at once, icons fly after 0.5 s and the heart-up starts 1.2 s later; only one
    // character receives onFinish, chosen by getLastIndexOfHeartUpAction.
    return Actions.sequence(
        allCharaShowHeart(),
        Actions.delay(0.5f, flyHeart(progressIncreaseOnlyCharas)),
        Actions.delay(1.2f, heartUpAction(progressIncreaseOnlyCharas, onFinish))
    );
  }

  /*
   * 両方存在する場合の一連のエフェクト
   */
  private Action effectBoth() {
    return Actions.sequence(
        effectProgressIncreaseOnly(new Runnable() {
          @Override
          public void run() {
            addAction(effectChangeStatusOnly());
          }
        })
    );
  }

  /*
   * 居残りになるキャラのエフェクトを開始する
   */
  private Action effectChangeStatusOnly() {
    // Takes the first resident-to-be; the effect built next reads currentTarget, and its
    // Array.with calls capture it at build time.
    currentTarget = (0 < changeStatusCharas.size) ?
        changeStatusCharas.removeFirst() : null;

    return Actions.sequence(
        Actions.delay(1.0f, hiddenHeartAndShowBackground()),
        effectGetChangeStatusChara()
    );
  }

  /*
   * 居残りになるキャラのエフェクト(一人づつ処理・繰り返し使われる)
   */
  private Action effectGetChangeStatusChara() {
    SequenceAction seq = Actions.sequence();
    // From the second character on, the previous one moves back to its saved spot after 0.5 s,
    // while the sequence waits 0.8 s before bringing the new one forward.
    if (prevTarget != null && prevMovePosition != null) {
      seq.addAction(Actions.delay(0.8f));
      prevTarget.addAction(
          Actions.delay(0.5f, Actions.moveToAligned(prevMovePosition.x, prevMovePosition.y, Align.bottom, 0.5f, Interpolation.pow3))
      );
    }
    seq.addAction(showLargeHeartAndForegroundChara());
    seq.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
      @Override
      public void run() {
        prevTarget = currentTarget;
        // Saved after foregroundCurrentChara has moved the character into charaLayer, so the
        // position is in the same space that moveToAligned uses there.
        prevMovePosition = new Vector2(prevTarget.getX() + prevTarget.getWidth() / 2, prevTarget.getY());
        currentTarget.addAction(Actions.moveToAligned(RootStage.GAME_WIDTH / 2 - 20, RootStage.GAME_HEIGHT / 2 - 100, Align.bottom, 0.5f, Interpolation.pow3));
      }
    })));
    // Array.with(currentTarget) is evaluated now, while the runnables above read the field only
    // when they run; currentTarget must already hold this character.
    seq.addAction(Actions.delay(1.5f, flyHeart(Array.with(currentTarget))));
    seq.addAction(
        Actions.delay(1.2f, heartUpAction(Array.with(currentTarget), new Runnable() {
          @Override
          public void run() {
            currentTarget.hideHeart();
            currentTarget.startTalk();
            // The tap listener is attached only after this character's heart-up ends, so earlier
            // taps do nothing.
            addListener(goToCollectionOrNextEffect);
          }
        }))
    );

    return seq;
  }

  private Action showLargeHeartAndForegroundChara() {
    return Actions.run(new Runnable() {
      @Override
      public void run() {
        currentTarget.showLargeHeart();
        foregroundCurrentChara();
      }
    });
  }

  private Action hiddenHeartAndShowBackground() {
    return Actions.run(new Runnable() {
      @Override
      public void run() {
        for (SelectedChara chara : charas) {
          chara.hideHeart();
        }
        backGround.setVisible(true);
      }
    });
  }

  private Action heartUpAction(final Array<SelectedChara> targets, final Runnable onFinish) {
    return Actions.run(new Runnable() {
      @Override
      public void run() {

        // Example: targets [A, B(event), C] give index 1, so only B's effect calls onFinish and
        // the others get null.
        final int indexOfExeOnFinish = getLastIndexOfHeartUpAction(targets);

        for (int i = 0; i < targets.size; i++) {
          final SelectedChara target = targets.get(i);

          target.addAction(Actions.sequence(jumpAndHeartUp(target,
              (indexOfExeOnFinish == i) ? onFinish : null
          )));
        }
      }
    });
  }

  private Action jumpAndHeartUp(final SelectedChara chara, final Runnable onFinish) {
    // Non-event characters run one heart-up with the base reward. Event targets get [base, event
    // reward] and, partway through, a second flying heart and another jump 1.2 s later. onFinish
    // is null-checked because only one character receives it.
    return (!chara.eventTarget) ? Actions.run(new Runnable() {
      @Override
      public void run() {
        chara.jump();
        final int progress = model.getBaseRewardProgress(chara.chara);
        chara.startHeartUpEffect(progress, onFinish);
      }
    }) : Actions.run(new Runnable() {
      @Override
      public void run() {
        final int baseProgress = model.getBaseRewardProgress(chara.chara);
        final int eventProgress = EventManager.getEventReward(parent.rootStage.gameData, baseProgress);
        final IntArray p = IntArray.with(baseProgress, eventProgress);
        chara.jump();
        chara.startEventEffect(p, new Runnable() {
          @Override
          public void run() {
            // さらにハートアップする
            addAction(Actions.sequence(
                flyHeart(Array.with(chara)),
                Actions.delay(1.2f, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                    chara.jump();
                  }
                }))
            ));
          }
        }, new Runnable() {
          @Override
          public void run() {
            if (onFinish != null) {
              onFinish.run();
            }
          }
        });
      }
    });
  }

  /*
   * 完了時の処理を渡すキャラの位置を返す
   * イベント対象がいれば最後のイベント対象、いなければ最後のキャラ
   */
  private int getLastIndexOfHeartUpAction(Array<SelectedChara> targets) {
    // Returns the index of the last event target, or the last index when there is none; a single
    // target always gives 0.
    if (targets.size == 1) {
      return 0;
    }

    int i = targets.size - 1;
    for (int j = 0; j < targets.size; j++) {
      if (targets.get(j).eventTarget) {
        i = j;
      }
    }

    return i;
  }

  private Action flyHeart(final Array<SelectedChara> targets) {

    return Actions.run(new Runnable() {
      @Override
      public void run() {
        for (SelectedChara chara : targets) {
          // The heart position is read when this action runs, not when flyHeart is built, so it
          // follows where the character stands at that moment.
          final Vector2 stageXY = chara.getHeartStagePosition();
          addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
              final Action action = deleteAfterMovingAction(stageXY.x, stageXY.y);
              // Array.pop takes the most recently added icon, and each target uses one per
              // flyHeart call.
              final Actor icon = flyingHeartIcons.pop();
              icon.addAction(action);
            }
          }));
        }
      }
    });
  }

  private Action allCharaShowHeart() {
    return Actions.run(new Runnable() {
      @Override
      public void run() {
        for (SelectedChara chara : charas) {
          chara.showSmallHeart();
        }
      }
    });
  }

  private Action deleteAfterMovingAction(float stageX, float stageY) {

    final ItemMoveAction move = new ItemMoveAction(stageX, stageY);
    move.setAlignment(Align.center);

    return new SequenceAction(
        move,
        Actions.removeActor()
    );
  }

  private void foregroundCurrentChara() {
    // The bottom-center point is converted to stage coordinates before reparenting, because after
    // addActor a local point would refer to charaLayer; the result is then reused as the position
    // inside charaLayer, which spans the whole game area.
    final Vector2 v1 = new Vector2(currentTarget.getWidth() / 2, 0);
    final Vector2 res = currentTarget.localToStageCoordinates(v1);
    currentTarget.setScale(0.81675005f);

    charaLayer.addActor(currentTarget);

    currentTarget.setPosition(res.x, res.y, Align.bottom);
    currentTarget.setOrigin(Align.bottom);
  }

  private final ActorGestureListener goToCollectionOrNextEffect = new ActorGestureListener() {
    @Override
    public void tap(InputEvent event, float x, float y, int count, int button) {
      // Each tap ends the current character's talk and either starts the next resident-to-be or,
      // once the queue is empty, moves on to the result screen.
      currentTarget.endTalk();
      if (0 < changeStatusCharas.size) {
        currentTarget = changeStatusCharas.removeFirst();
        addAction(effectGetChangeStatusChara());
      } else {
        currentTarget = null;
        showResultAndGoToCollection.run();
      }

      // The listener is removed after each tap, so a second tap cannot start another effect before
      // the next heart-up adds it again.
      removeListener(goToCollectionOrNextEffect);
    }
  };

  private class OptionalScene {
    final SceneObject scene;

    public OptionalScene(SceneObject scene) {
      this.scene = scene;
    }

    /**
     * Checked when the scene is reached in the queue, not when it is queued; the base version
     * always shows.
     */
    boolean shouldShow() {
      return true;
    }
  }

  private class OptionalSceneQueue extends Queue<OptionalScene> {
    /**
     * Discards scenes whose shouldShow is false and shows the first one that passes, doing nothing
     * once the queue runs out. Each queued scene calls this again from its closeScene, which
     * chains the scenes in order.
     */
    void showNextScene() {
      if (this.size == 0) {
        return;
      }

      OptionalScene optionalScene;
      do {
        if (this.size <= 0) {
          // 表示すべきシーンはもうない
          return;
        }
        optionalScene = this.removeFirst();
      } while (!optionalScene.shouldShow());

      optionalScene.scene.showQueue();
    }
  }

  /**
   * Commits the party reward through the model, using the party model's reward data and event
   * state plus the environment's time zone and platform services.
   */
  private void updateUserData() {
    final PartyModel partyModel = parent.getModel();
    model.updateUserData(partyModel.createRewardData(), partyModel.eventState,
        parent.rootStage.environment.getTimeZone(),
        parent.rootStage.getEnvironment().getPlatformServiceManager());
  }

  private void showFollowingScenes(final boolean statusChanging) {
    final OptionalSceneQueue following = new OptionalSceneQueue();

    // With an event achievement, the event scene goes first and user data is updated from its
    // finish callback; otherwise the update happens here, before any scene shows.
    if (model.hasEventAchievement(parent.getModel().eventState)) {
      following.addLast(new OptionalScene(createEventScene(following)));
    } else {
      updateUserData();
    }

    // The ranking scene shows only if a milestone is complete when it is reached, and the
    // collection scene only when characters changed status.
    following.addLast(new OptionalScene(createRankingEventScene(following)) {
      @Override
      boolean shouldShow() {
        final long now = System.currentTimeMillis();
        return RankingEventManager.isCompleteMilestone(parent.rootStage.gameData, now);
      }
    });

    following.addLast(new OptionalScene(createCollectionScene(following)) {
      @Override
      boolean shouldShow() {
        return statusChanging;
      }
    });

    following.showNextScene();
  }

  /**
   * Used when no character changes status: after 1.5 s it shows the result screen, whose close
   * starts the follow-up scenes without the collection and then closes the party scene.
   */
  private final Runnable showResultAndCloseParty = new Runnable() {
    @Override
    public void run() {
      parent.addAction(Actions.sequence(
          Actions.delay(1.5F),
          Actions.run(new Runnable() {
            @Override
            public void run() {
              final PartyResultScene scene = new PartyResultScene(parent.rootStage, parent.getModel(), parent.farmScene) {
                @Override
                public void closeScene() {
                  super.closeScene();
                  showFollowingScenes(false);
                  HeartUpEffect.this.parent.closeScene();
                }
              };
              scene.useAnimation = parent.useAnimation;
              scene.showScene(parent);
            }
          })
      ));
    }
  };

  /**
   * Used after the last resident-to-be is tapped through; it also hides this component's overlay
   * once the result screen is built, and it queues the collection scene.
   */
  private final Runnable showResultAndGoToCollection = new Runnable() {
    @Override
    public void run() {
      parent.addAction(Actions.sequence(
          Actions.delay(1.5F),
          Actions.run(new Runnable() {
            @Override
            public void run() {
              final PartyResultScene scene = new PartyResultScene(parent.rootStage, parent.getModel(), parent.farmScene) {
                @Override
                protected void init(Group contentLayer) {
                  super.init(contentLayer);
                  backGround.setVisible(false);
                }

                @Override
                public void closeScene() {
                  super.closeScene();
                  showFollowingScenes(true);
                  HeartUpEffect.this.parent.closeScene();
                }
              };
              scene.useAnimation = parent.useAnimation;
              scene.showScene(parent);
            }
          })
      ));
    }
  };

  private CollectionScene createCollectionScene(final OptionalSceneQueue following) {
    // Lists the characters that became residents; init plays the farm BGM and hides the farm's
    // main status, and closeScene shows it again before moving to the next queued scene.
    final CollectionScene scene = new CollectionScene(parent.rootStage, residentCharasTmp, parent.farmScene, true) {
      @Override
      protected void init(Group contentLayer) {
        HeartUpEffect.this.parent.farmScene.playFarmBgm(rootStage.gameData);
        HeartUpEffect.this.parent.farmScene.mainStatus.setVisible(false);
        super.init(contentLayer);
      }

      @Override
      public void closeScene() {
        // During the second tutorial, the story advances when this scene closes.
        if (HeartUpEffect.this.parent.farmScene.isTutorial_2()) {
          HeartUpEffect.this.parent.farmScene.storyManager.next();
        }
        HeartUpEffect.this.parent.farmScene.mainStatus.setVisible(true);
        super.closeScene();
        following.showNextScene();
      }
    };
    scene.useAnimation = false;

    return scene;
  }

  private EventScene createEventScene(final OptionalSceneQueue following) {
    final EventManager.EventCallback callback = new EventManager.EventCallback() {
      @Override
      public void onFinish() {
        updateUserData();
      }
    };
    return new EventScene(parent.rootStage, parent.farmScene, callback,
        PartyLogic.getEventPoint(parent.getModel().eventState, parent.getModel().getCharas().size)) {
      @Override
      public void closeScene() {
        super.closeScene();
        following.showNextScene();
      }
    };
  }

  private RankingEventScene createRankingEventScene(final OptionalSceneQueue following) {
    final RankingEventManager.RankingEventStatus state = RankingEventManager.RankingEventStatus.EVENT;
    return new RankingEventScene(parent.rootStage, parent.farmScene, state) {
      @Override
      public void closeScene() {
        super.closeScene();
        following.showNextScene();
      }
    };
  }

  private void addFlyingHeart() {
    // Every icon starts at the same offset from this component's center and stays there until
    // flyHeart sends it.
    final Actor icon = createHeartIcon();
    addActor(icon);
    PositionUtil.setCenter(icon, 50, -10);
    flyingHeartIcons.add(icon);
  }

  private Group createHeartIcon() {
    final Group result = new Group();
    final TextureAtlas atlas = parent.rootStage.assetManager.get("image/common.txt");
    final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_smallheart"));
    image.setScale(0.7f);
    result.addActor(image);
    PositionUtil.setCenter(image, 0, 0);
    return result;
  }
}
