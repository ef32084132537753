/*
 * Builds the adventure scene's drawable world and owns the moomin and the camera. init() sizes the
 * layer to the scaled background and stacks sublayers: spots, characters, balloons, talk balloons,
 * effects, then the camera. It then fills them from scene.model: cleared spots, the current spot
 * with its chara and balloon, an optional chara-quest spot and Nyoro island quest spot, and the
 * moomin. Actors registered in autoDisposables are released together in dispose(). The show*Effect
 * methods fly an icon from the moomin to a target and hand back a tail sequence that callers
 * extend to chain work after the icon lands.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.CharaQuestSpotModel;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.adventure.model.SpotModel;

public class AdventureLayer extends AbstractComponent {

  private final AdventureScene scene;
  private final RootStage rootStage;

  /**
   * レイヤ
   */
  private final SubLayer spotLayer = new SubLayer();
  /**
   * Each sublayer sizes itself to this layer in SubLayer.init, so the layer must be sized before
   * they are added.
   */
  private final SubLayer charaLayer = new SubLayer();
  private final SubLayer balloonLayer = new SubLayer();
  private final SubLayer talkBalloonLayer = new SubLayer();

  public AdventureMoomin moomin;
  public final Camera camera;
  final AdventureBg bg = new AdventureBg();
  private final SubLayer effectLayer = new SubLayer();
  private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 8);

  public Spot spot = null;
  public CharaQuestSpot cqSpot = null;
  public NyoroIslandQuestSpot nyoronyoroSpot = null;

  public AdventureLayer(AdventureScene scene) {
    this.scene = scene;
    this.rootStage = scene.rootStage;
    moomin = new AdventureMoomin(scene);
    camera = new Camera(scene);
  }

  @Override
  public void init() {
    /**
     * 背景
     */
    bg.init(rootStage);
    addActor(bg);
    // Width is the fixed game width; height is the background's scaled height, so sublayers cover
    // exactly the visible background.
    setSize(RootStage.GAME_WIDTH, bg.getHeight() * bg.getScaleY());
    PositionUtil.setAnchor(bg, Align.bottom, 0, 0);

    // Scene2d draws children in insertion order, so this order sets the stacking: spots under
    // characters, balloons and talk balloons above them, effects and the camera on top.
    addActor(spotLayer);
    addActor(charaLayer);
    addActor(balloonLayer);
    addActor(talkBalloonLayer);
    addActor(effectLayer);
    addActor(camera);

    camera.setPosition(RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2);

    /* クリア済みのスポットを配置 */
    for (final SpotModel model: scene.model.getClearedSpot()) {
      Spot spot = new Spot(scene, model);
      autoDisposables.add(spot);
      spotLayer.addActor(spot);
      spot.setupPosition();
    }

    SpotModel model = scene.model.getSpot();
    if (model != null) {
      spot = new Spot(scene, model);
      spotLayer.addActor(spot);
      spot.setupPosition();

      // The chara and balloon go into their own sublayers rather than under the spot, so they draw
      // above every spot.
      autoDisposables.add(spot.chara);
      charaLayer.addActor(spot.chara);
      spot.chara.setupPosition();

      autoDisposables.add(spot.balloon);
      balloonLayer.addActor(spot.balloon);
      spot.balloon.setupPosition();

      talkBalloonLayer.addActor(spot.chara.talkBalloon);
    }

    final CharaQuestSpotModel cqmodel = scene.model.getCharaQuestSpot();
    if (cqmodel != null) {
      // The CharaQuestSpot itself is not added as an actor; only its chara and that chara's talk
      // balloon are placed in layers.
      cqSpot = new CharaQuestSpot(scene, cqmodel);
      cqSpot.setupPosition();

      autoDisposables.add(cqSpot.chara);
      charaLayer.addActor(cqSpot.chara);
      cqSpot.chara.setupPosition();

      talkBalloonLayer.addActor(cqSpot.chara.talkBalloon);
    }

    // The quest spot appears only when game data allows it and the current phase names a helping
    // chara.
    if (isAllowedToShowNyoroIslandQuest()) {
      NyoroIslandQuestPhase phase = scene.model.getNyoroNyoroPreparationPhase();
      if (phase.getHelpingChara() != null) {
        nyoronyoroSpot = new NyoroIslandQuestSpot(scene, phase);
        nyoronyoroSpot.setupPosition();

        autoDisposables.add(nyoronyoroSpot.chara);
        charaLayer.addActor(nyoronyoroSpot.chara);
        nyoronyoroSpot.chara.setupPosition();

        talkBalloonLayer.addActor(nyoronyoroSpot.chara.talkBalloon);
      }
    }

    /**
     * ムーミン
     */
    charaLayer.addActor(moomin);
    PositionUtil.setAnchor(moomin, Align.bottom, AdventureMoomin.INITIAL_X_OFFSET, 0); // 画面外、左側
    talkBalloonLayer.addActor(moomin.talkBalloon);

    // Runs after the moomin is anchored, so the characters' facing is computed against its
    // starting position.
    if (spot != null) {
      spot.chara.setFlip(moomin);
    }
    if (cqSpot != null) {
      cqSpot.chara.setFlip(moomin);
    }
  }

  private boolean isAllowedToShowNyoroIslandQuest() {
    return AdventureCharaQuestDataManager.isAllowedToShowNyoroIslandQuest(rootStage.gameData);
  }

  /**
   * When the quest is not allowed, nothing changes, even an existing spot stays. Otherwise the old
   * chara and balloon are detached and a new spot is built from the current phase. The old chara
   * stays in autoDisposables and is disposed with the layer.
   */
  public void refreshNyoroNyoroSpot() {
    if (isAllowedToShowNyoroIslandQuest()) {
      if (nyoronyoroSpot != null) {
        nyoronyoroSpot.chara.remove();
        nyoronyoroSpot.chara.talkBalloon.remove();
        nyoronyoroSpot = null;
      }

      NyoroIslandQuestPhase phase = scene.model.getNyoroNyoroPreparationPhase();
      if (phase.getHelpingChara() != null) {
        nyoronyoroSpot = new NyoroIslandQuestSpot(scene, phase);
        nyoronyoroSpot.setupPosition();

        autoDisposables.add(nyoronyoroSpot.chara);
        charaLayer.addActor(nyoronyoroSpot.chara);
        nyoronyoroSpot.chara.setupPosition();

        talkBalloonLayer.addActor(nyoronyoroSpot.chara.talkBalloon);
      }
    }
  }

  @Override
  public void dispose() {
    // The moomin is not in autoDisposables, so it is disposed here separately; clearing the list
    // keeps a second call from disposing entries twice.
    super.dispose();
    for (Disposable d : autoDisposables) {
      d.dispose();
    }
    if (moomin != null) {
      moomin.dispose();
    }
    autoDisposables.clear();
  }

  SequenceAction showShellEffect(final float x, final float y, final float delay, final Runnable realAction) {
    final TextureAtlas.AtlasRegion region = rootStage.assetManager
        .get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
    return showIconEffect(region, x, y, delay, realAction);
  }

  SequenceAction showRubyEffect(final float x, final float y, final float delay, final Runnable realAction) {
    final TextureAtlas.AtlasRegion region = rootStage.assetManager
        .get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2");
    return showIconEffect(region, x, y, delay, realAction);
  }
  
  SequenceAction showItemEffect(final float x, final float y, final float delay, final Runnable realAction, final int itemId) {
    final TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
    final TextureAtlas.AtlasRegion region = textureAtlas.findRegion("item" + String.valueOf(itemId));
    return showIconEffect(region, x, y, delay, realAction);
  }

  /**
   * The returned tail is empty at first and runs only after the icon has moved and realAction has
   * run. A caller can append to it while the delay is pending. The delay is scheduled on this
   * layer, so the icon only exists once it elapses.
   */
  private SequenceAction showIconEffect(final TextureAtlas.AtlasRegion region, final float x, final float y, final float delay, final Runnable realAction) {
    final SequenceAction tail = Actions.sequence();
    Runnable run = new Runnable() {
      @Override
      public void run() {
        AtlasImage img = new AtlasImage(region);
        addActor(img);
        img.setScale(img.getScaleX() * 0.66f);
        // The icon starts at the moomin's horizontal centre, 25 units above its feet, at 66% of
        // its scale.
        img.setPosition(moomin.getX(Align.center), moomin.getY(Align.bottom) + 25, Align.center);

        ItemMoveAction moveAction = new ItemMoveAction(x, y);
        moveAction.setAlignment(Align.center);

        /* NOTE: 連続させるため、tailにさらにapplyする事に注意 */
        img.addAction(Actions.sequence(
            moveAction,
            Actions.run(realAction),
            tail,
            Actions.removeActor()));
      }
    };

    addAction(Actions.delay(delay, Actions.run(run)));

    return tail;
  }

  /**
   * Replaces the moomin with a fresh instance at its off-screen starting anchor and re-centres the
   * camera, matching the state after init().
   */
  public void resetMoomin() {
    if (moomin != null) {
      moomin.talkBalloon.remove();
      moomin.remove();
      moomin.dispose();
    }
    moomin = new AdventureMoomin(scene);
    charaLayer.addActor(moomin);
    PositionUtil.setAnchor(moomin, Align.bottom, AdventureMoomin.INITIAL_X_OFFSET, 0); // 画面外、左側
    talkBalloonLayer.addActor(moomin.talkBalloon);
    camera.setPosition(RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2);
  }

  private class SubLayer extends AbstractComponent {
    @Override
    public void init() {
      // getParent() must be non-null here, so init has to run after the sublayer is attached to
      // the layer.
      setSize(getParent().getWidth(), getParent().getHeight());
      setTouchable(Touchable.childrenOnly);
    }
  }
}
