/*
 * Builds a menu of limited-time roulettes: a ribbon listing each roulette's title and end date,
 * plus a row of cells that scrolls sideways, where each cell's button opens a LimitedLotScene for
 * its model. The constructor turns the session's roulette list into models and notes which of them
 * are new. While the LIMITED story is in progress, a single tutorial model is used instead. init
 * loads the atlas and lays out the fixed parts and the ribbon, then builds the cells 0.2 seconds
 * later. refresh rebuilds the models, the cells and the ribbon text. dispose releases the cells,
 * the ribbon and the atlas.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.limited.layout.LimitedBg;
import com.quatera.moo.scene.limited.layout.LimitedChara;
import com.quatera.moo.scene.limited.model.LimitedModel;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;
import com.quatera.moo.scene.limited.model.LimitedTutorialModel;

import java.util.HashSet;

/**
 * 期間限定ガチャ選択シーン
 */
public class LimitedScene extends SceneObject {
  /**
   * Reference screen height for scaling cells: a cell's scale is 0.66 times GAME_HEIGHT divided by
   * this, so at a height of 576 the scale is exactly 0.66.
   */
  private static final int BASE_HEIGHT = 576;

  /**
   * Vertical offset of the deco image above its anchor inside a cell; the shadow copy sits 7 lower
   * and 7 to the right.
   */
  private static final int OFFSET_DECO = 35;
  private CloseButton closeButton;
  private final FarmScene farmScene;
  private final Array<LimitedModelInterface> models = new Array<>();
  /**
   * Ids of roulettes flagged new, filled once in the constructor and never during the tutorial;
   * refresh does not recompute them.
   */
  private final HashSet<String> newRoulettes = new HashSet<>();
  /**
   * Stays null until the delayed action in init has run, which is why dispose checks for null.
   */
  private AbstractComponent cellGroup;
  private TextureAtlas limitAtlas;
  private Ribbon ribbon;

  public LimitedScene(final RootStage rootStage, final FarmScene farmScene) {
    super(rootStage);
    this.farmScene = farmScene;
    initModel();
    // The NEW check is skipped in the tutorial, because the tutorial cell always shows its own NEW
    // icon.
    if (!isLimitedTutorial(rootStage)) {
      for (LimitedModelInterface model : models) {
        if (model.isNew(rootStage.gameData)) {
          newRoulettes.add(model.getRoulette().id);
        }
      }
    }
  }

  @Override
  protected void init(final Group contentLayer) {
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED);
    // Blocks until the queued atlas has loaded, so the get on the next line can return it.
    rootStage.assetManager.finishLoading();
    limitAtlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

    LimitedBg bg = new LimitedBg(rootStage);
    contentLayer.addActor(bg);
    PositionUtil.setCenter(bg, 0, 0);

    //上の波打ったボーダー
    WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
    contentLayer.addActor(wavy);

    //下の切り替えボタンフレーム
    final AtlasImage img = new AtlasImage(limitAtlas.findRegion("limit_under02"));
    img.setScale(img.getScaleX() * 0.5f);
    contentLayer.addActor(img);
    PositionUtil.setAnchor(img, 12, 10, 0);
    final AtlasImage img1 = new AtlasImage(limitAtlas.findRegion("limit_under01"));
    img1.setScale(img1.getScaleX() * 0.5f);
    contentLayer.addActor(img1);
    PositionUtil.setAnchor(img1, 20, -10, 0);

    initRebbon();

    // セルは少し遅らせて構築する
    addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
      @Override
      public void run() {
        initCellGroup();
      }
    })));

    //タイトルロゴ
    TextObject to = new TextObject(rootStage, 512, 64);
    autoDisposables.add(to);
    to.setFont(1);
    String title = LocalizeHolder.INSTANCE.getText("roulette_text1");
    to.setText(title, 29, 0, Color.WHITE, -1);
    contentLayer.addActor(to);
    PositionUtil.setAnchor(to, 2, 0, 0);

    //BACKボタン
    closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        LimitedScene.this.closeScene();
      }
    };
    closeButton.setScale(closeButton.getScaleX() * 0.79f);
    contentLayer.addActor(closeButton);

    // The corner offsets move the button inward on notched screens; the base inset is 5 on each
    // axis.
    float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
    float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
    PositionUtil.setAnchor(closeButton, 18, xPos, yPos);

    // In the tutorial, the story moves forward once the scene opens, and the back button stays
    // hidden until refresh shows it again with a guiding arrow.
    if (isLimitedTutorial(rootStage)) {
      farmScene.storyManager.nextAction();
      closeButton.setVisible(false);
    }

    //オプションステータス
    if (UserDataManager.isTicketUnlocked(rootStage.gameData, TicketType.roulette)) {
      farmScene.mainStatus.showTicketStatus(TicketType.roulette);
    }

    // 所持枚数が足りてれば、ここでもチュートリアルを動かす
    if (!isLimitedTutorial(rootStage) && isTicketEnough() && UserDataManager.getStoryProgress(rootStage.gameData, StoryId.ROULETTE_TICKET) != 100) {
      startRouletteTutorial();
    }
  }

  private void initCellGroup() {
    cellGroup = new RouletteGroup();
    // The group is inserted before the close button in draw order, so the button stays on top of
    // the scrolling cells.
    contentLayer.addActorBefore(closeButton, cellGroup);
    PositionUtil.setCenter(cellGroup, 0, 30);
    // The group starts fully transparent and fades in over 0.3 seconds.
    cellGroup.setColor(new Color(1, 1, 1, 0));
    cellGroup.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    if (!isLimitedTutorial(rootStage)) {
      RouletteManager.updateDisplayedRoulettes(rootStage);
    }
  }

  private void initRebbon() {
    ribbon = new Ribbon();
    contentLayer.addActor(ribbon);
    PositionUtil.setAnchor(ribbon, 4, 0, -10);
  }

  @Override
  protected void dispose() {
    // The null check covers a scene disposed before the delayed cell build ran; clearActions stops
    // a fade that is still running.
    if (cellGroup != null) {
      cellGroup.clearActions();
      cellGroup.dispose();
    }
    ribbon.dispose();
    //FIXME 各SceneにAtlasはサブクラスで読込&破棄するようにする
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED);
  }

  @Override
  public void closeScene() {
    super.closeScene();
    farmScene.iconLayer.showShopBadge();
    // In the tutorial, closing the scene also advances the story step.
    if(isLimitedTutorial(rootStage)) {
      farmScene.storyManager.nextAction();
    }
    farmScene.mainStatus.hideTicketStatus();
  }

  @Override
  protected void onBack() {
    //ストーリーチュートリアル中はバックさせない
    if (!isLimitedTutorial(rootStage)) {
      super.onBack();
    }
  }

  /**
   * モデル構築
   */
  private void initModel() {
    // Tutorial mode gets exactly one model. Otherwise each roulette gets a model whose position is
    // its index in the session list, starting at 0.
    if (isLimitedTutorial(rootStage)) {
      LimitedTutorialModel model = new LimitedTutorialModel();
      models.add(model);
    } else {
      int position = 0;
      for (Roulette roulette : rootStage.gameData.sessionData.rouletteList) {
        LimitedModel model = new LimitedModel(roulette, position);
        models.add(model);
        position++;
      }
    }
  }

  /**
   * The models are rebuilt from the current session data, the old cell group is removed and
   * disposed, and a new one is built at once without the 0.2 s delay; then the ribbon labels are
   * rewritten.
   */
  void refresh() {
    Logger.debug("Refresh roulettes");
    models.clear();
    initModel();
    cellGroup.remove();
    cellGroup.dispose();
    initCellGroup();
    ribbon.update();

    // チュートリアル中は閉じるボタンを表示して矢印で案内する
    if (isLimitedTutorial(rootStage)) {
      closeButton.setVisible(true);
      // The arrow is attached to a non-touchable wrapper scaled 1.5x inside the close button, so
      // it follows the button without taking touches away from it.
      Group wrapper = new Group();
      wrapper.setTouchable(Touchable.disabled);
      wrapper.setSize(closeButton.getWidth() * closeButton.getScaleX(),
          closeButton.getHeight() * closeButton.getScaleY());
      closeButton.addActor(wrapper);
      wrapper.setScale(1.5f);
      PositionUtil.setCenter(wrapper, 0, 0);
      if (RootStage.isIPhoneX) {
        wrapper.setRotation(90);
      } else {
        wrapper.setRotation(180);
      }
      farmScene.storyManager.addArrow(wrapper);
      PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
    }
  }

  public static boolean isLimitedTutorial(RootStage rootStage) {
    int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.LIMITED);
    // True only when progress is strictly between 0 and 100: 0 means the story has not started and
    // 100 means it is finished, while for example 30 counts as in the tutorial.
    return 0 < progress && progress < 100;
  }

  private void startRouletteTutorial() {
    StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
    farmScene.contentLayer.addActor(storyTalkLayer);
    farmScene.storyManager.start(storyTalkLayer, StoryId.ROULETTE_TICKET, new StoryManager.ScriptListener() {
      @Override
      public void init() {
        Logger.debug("storyId=20 story init");
      }

      @Override
      public void onProgram(StoryScript script) {}

      @Override
      public void onComplete() {
        Logger.debug("storyId=20 story init");
        // Setting the progress to 100 is what stops the condition in init from starting this story
        // again.
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.ROULETTE_TICKET, 100);
      }
    });
  }

  // 現在所持しているチケット枚数が1つでも使用可能ならtrue
  private boolean isTicketEnough() {
    int ticket = UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);
    // Roulettes that cost 0 tickets are skipped. Holding 3 tickets with costs 0, 5 and 2 returns
    // true because of the 2; with costs 0 and 5 it returns false.
    for (LimitedModelInterface model : models) {
      if (model.getRoulette().ticket > 0 && model.getRoulette().ticket <= ticket) {
        return true;
      }
    }
    return false;
  }


  private class RouletteGroup extends AbstractComponent {
    /**
     * Text objects created for the cells, including those inside the button subclass, are
     * registered here and released in dispose.
     */
    protected Array<Disposable> autoDisposables = new Array<>();

    {
      setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void init() {
      final HorizontalGroup2 outer = new HorizontalGroup2();

      if (isLimitedTutorial(rootStage)) {
        // In the tutorial only the first model is shown. An empty list, or a roulette whose period
        // is over, shows the not-held placeholder cell instead.
        outer.addActor(getTutorialCell(models.first()));
      } else {
        if (models.size == 0) {
          outer.addActor(getNotHeldCell());
        } else {
          for (LimitedModelInterface model : models) {
            if (model.isRoulettePeriodOver()) {
              outer.addActor(getNotHeldCell());
            } else {
              outer.addActor(getRouletteCell(model));
            }
          }
        }
      }

      // The spacing uses the first cell's width for every cell, which assumes all cells share the
      // same limit_cel size.
      float cellW = outer.getChildren().get(0).getWidth();
      // One cell (or the empty placeholder) is centred: with width 1000 and cellW 300, padLeft is
      // 350. Two cells split the leftover width into thirds: 1000 - 600 = 400 gives a pad and gap
      // of about 133.3 each, leaving the last third on the right. Three or more use a fixed pad of
      // 80 and gaps of 50, so the row scrolls.
      if (models.size <= 1) {
        outer.padLeft(RootStage.GAME_WIDTH / 2 - cellW / 2);
      } else if (models.size == 2) {
        float space = RootStage.GAME_WIDTH - cellW * 2;
        outer.padLeft(space / 3);
        outer.space(space / 3);
      } else {
        outer.padLeft(80);
        outer.space(50);
      }

      //iPhoneX対策 一番右が見切れないよう、少し余白をとっておく
      if (RootStage.isIPhoneX) {
        outer.padRight(50);
      }

      // Sizing the row to its preferred size lets the width comparison below tell whether
      // scrolling is needed.
      outer.setSize(outer.getPrefWidth(), outer.getPrefHeight());

      final ScrollPaneH scrollH = new ScrollPaneH(rootStage, outer);
      scrollH.setSize(RootStage.GAME_WIDTH,
          (outer.getPrefHeight() + 70));
      PositionUtil.setCenter(scrollH, 0, 30);
      setSize(scrollH.getWidth(), scrollH.getWidth());
      addActor(scrollH);
      PositionUtil.setCenter(scrollH, 0, 0);

      // The arrows are shown only when the row is wider than the visible pane; they are inset
      // further by the sensor-housing offset.
      if (scrollH.getWidth() < outer.getWidth()) {
        AtlasImage[] arrows = scrollH.getAtlasImageArrows();
        addActor(arrows[0]);
        addActor(arrows[1]);

        //iPhoneX対策のオフセット値を適用
        float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(arrows[0], 8, (5 + offset), 0);
        PositionUtil.setAnchor(arrows[1], 16, (-5 - offset), 0);
      }
    }

    private Group getRouletteCell(final LimitedModelInterface model) {
      Group g = new Group();

      //セル
      TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
      AtlasImage cellBg = new AtlasImage(commonAtlas.findRegion("limit_cel"));
      cellBg.setScale(0.66f * RootStage.GAME_HEIGHT / BASE_HEIGHT);
      g.addActor(cellBg);
      // The group takes the scaled cell size, so its width and height match the visible
      // background.
      g.setSize(cellBg.getWidth() * cellBg.getScaleX(), cellBg.getHeight() * cellBg.getScaleY());
      PositionUtil.setCenter(cellBg, 0, 0);

      //デコ画像
      DecoImage deco = DecoImage.create(rootStage.assetManager, model.getItemModels().get(0).shop.id);
      DecoImage decoShadow = DecoImage.create(rootStage.assetManager, model.getItemModels().get(0).shop.id);
      decoShadow.setColor(0, 0, 0, 0.5f);
      // The deco is scaled to fit the cell height, then shrunk to fit the width if it is wider
      // than the cell. For a 250x200 cell and a 600x400 deco, the height gives 0.5 and the width
      // gives about 0.417, so 0.417 is used. The result is then multiplied by 6 divided by
      // TextureAtlasConstants.SCALE.
      float decoScale = cellBg.getHeight() * cellBg.getScaleY() / deco.getHeight();
      if (g.getWidth() < deco.getWidth()) {
        float scaleW = cellBg.getWidth() * cellBg.getScaleX() / deco.getWidth();
        if (scaleW < decoScale) {
          decoScale = scaleW;
        }
      }
      float scale = 6.0f / TextureAtlasConstants.SCALE;
      decoShadow.setScale(decoScale * scale);
      g.addActor(decoShadow);
      PositionUtil.setAnchor(decoShadow, 4, 7, OFFSET_DECO - 7);

      deco.setScale(decoScale * scale);
      g.addActor(deco);
      PositionUtil.setAnchor(deco, 4, 0, OFFSET_DECO);

      //期間限定ガチャ時間
      Group limitTimeGroup = makeLimitTimeIcon(model);
      g.addActor(limitTimeGroup);
      // The time badge is anchored near the top-left with an inward offset.
      PositionUtil.setAnchor(limitTimeGroup, 8, -40, 15);

      //ハトさん
      LimitedChara chara = new LimitedChara(rootStage, model);
      g.addActor(chara);
      PositionUtil.setAnchor(chara, 12, 0, 30);

      //ボタン
      AbstractButton btn = makeCellButton(model);
      btn.setScale(btn.getScaleX() * 1.2f);
      g.addActor(btn);
      PositionUtil.setAnchor(btn, 4, 0, -20);

      //NEWアイコン
      if (newRoulettes.contains(model.getRoulette().id)) {
        NewIcon newIcon = new NewIcon(LimitedScene.this.rootStage);
        newIcon.setScale(0.7f);
        g.addActor(newIcon);
        PositionUtil.setAnchor(newIcon, 4, 0, 25);
      }

      return g;
    }

    private Group makeLimitTimeIcon(LimitedModelInterface model) {
      Group limitTimeGroup = new Group();
      AtlasImage icon = new AtlasImage(limitAtlas.findRegion("limit_time_base01"));
      icon.setScale(0.66f);
      limitTimeGroup.setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
      limitTimeGroup.addActor(icon);
      PositionUtil.setAnchor(icon, 8, 0, 0);

      TextObject to = new TextObject(rootStage, 64, 32);
      autoDisposables.add(to);
      to.setFont(1);
      String text = LocalizeHolder.INSTANCE.getText("w_remaining");
      to.setText(text, 13, 4, Color.BLACK, -1);
      limitTimeGroup.addActor(to);
      PositionUtil.setAnchor(to, 10, 18, -10);

      BitmapTextObject time = new BitmapTextObject(rootStage, 32, 32);
      autoDisposables.add(time);
      time.setFont(2);
      // setText returns the rendered width first; that width places the unit label after the
      // digits.
      int tw = time.setText(model.getRemainingTime(), 20, 0, Color.RED, -1)[0];
      limitTimeGroup.addActor(time);
      PositionUtil.setAnchor(time, 8, 18, -6);

      TextObject unit = new TextObject(rootStage, 64, 32);
      autoDisposables.add(unit);
      unit.setFont(1);
      text = model.getRemainingTimeUnit();
      unit.setText(text, 15, 4, Color.BLACK, -1);
      limitTimeGroup.addActor(unit);
      // getX(1) is the horizontal centre (libGDX Align.center), so adding half the text width plus
      // 4 starts the unit 4 px past the right edge of the digits.
      PositionUtil.setAnchor(unit, 8, time.getX(1) + tw / 2.0f + 4, -8);

      return limitTimeGroup;
    }

    private AbstractButton makeCellButton(final LimitedModelInterface model) {
      CommonButton btn = new CommonButton(rootStage) {
        @Override
        public void onClick() {
          LimitedLotScene scene = new LimitedLotScene(rootStage, farmScene, model);
          // The lot scene is opened with this scene as its parent, so this scene is the one
          // returned to.
          scene.showScene(LimitedScene.this);
        }

        @Override
        public void init() {
          super.init();
          TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
          AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_base3")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
              // The shadow is drawn before the image, so the icon base is painted over its own
              // offset shadow.
              ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.33f, 5, -5);
              super.draw(batch, parentAlpha);
            }
          };
          imageGroup.addActor(img);
          PositionUtil.setCenter(img, 0, 0);

          TextObject to = new TextObject(rootStage, 256, 64);
          // This text object is registered on the enclosing RouletteGroup, because the button
          // subclass has no disposal list of its own here.
          RouletteGroup.this.autoDisposables.add(to);
          to.setFont(1);
          imageGroup.addActor(to);
          // The font shrinks by 1 from 36 until the title fits the 256-wide text box; stopping at
          // 0 keeps the size positive even when nothing fits.
          int fontSize = 36;
          float width = to.setText(model.getTitle(rootStage), fontSize, 0, Color.BLACK, -1)[0];
          while (width > to.getWidth()) {
            if (--fontSize <= 0) {
              break;
            }
            width = to.setText(model.getTitle(rootStage), fontSize, 0, Color.BLACK, -1)[0];
          }
          PositionUtil.setCenter(to, 0, 0);
        }
      };
      // The touch area is widened 1.5x and made 4x taller, then recentred at the bottom, so taps
      // near the button still count.
      btn.touchArea.setSize(btn.touchArea.getWidth()*1.5f, btn.touchArea.getHeight()*4f);
      PositionUtil.setAnchor(btn.touchArea, 4, 0, 0);
      return btn;
    }

    private Group getNotHeldCell() {
      Group g = new Group();

      TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
      AtlasImage cellBg = new AtlasImage(commonAtlas.findRegion("limit_cel"));
      cellBg.setScale(0.66f * RootStage.GAME_HEIGHT / BASE_HEIGHT);
      g.addActor(cellBg);
      g.setSize(cellBg.getWidth() * cellBg.getScaleX(), cellBg.getHeight() * cellBg.getScaleY());
      PositionUtil.setCenter(cellBg, 0, 0);


      AtlasImage nyoro = new AtlasImage(limitAtlas.findRegion("limit_cel_next"));
      g.addActor(nyoro);
      PositionUtil.setCenter(nyoro, 0, 0);

      TextObject to = new TextObject(rootStage, 256, 64);
      autoDisposables.add(to);
      to.setFont(1);
      String text = LocalizeHolder.INSTANCE.getText("roulette_text6");
      // The same localized text is drawn twice, first in translucent black offset by (2, -2) and
      // then in white on top, giving a drop shadow.
      Color shadow = new Color(0, 0, 0, 0.55f);
      to.setText(text, 22, 0, shadow, -1);
      g.addActor(to);
      PositionUtil.setCenter(to, 2, -2);

      TextObject to1 = new TextObject(rootStage, 256, 64);
      autoDisposables.add(to1);
      to1.setFont(1);
      text = LocalizeHolder.INSTANCE.getText("roulette_text6");
      to1.setText(text, 22, 0, Color.WHITE, -1);
      g.addActor(to1);
      PositionUtil.setCenter(to1, 0, 0);

      return g;
    }

    /**
     * Mirrors getRouletteCell but uses a fixed deco id, has no time badge, always shows NEW, and
     * ties the button to the LIMITED story progress.
     */
    private Group getTutorialCell(final LimitedModelInterface model) {
      Group g = new Group();

      //セル
      TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
      AtlasImage cellBg = new AtlasImage(commonAtlas.findRegion("limit_cel"));
      cellBg.setScale(0.66f * RootStage.GAME_HEIGHT / BASE_HEIGHT);
      g.addActor(cellBg);
      g.setSize(cellBg.getWidth() * cellBg.getScaleX(), cellBg.getHeight() * cellBg.getScaleY());
      PositionUtil.setCenter(cellBg, 0, 0);

      //デコ画像
      DecoImage deco = DecoImage.create(rootStage.assetManager, 1001);
      DecoImage decoShadow = DecoImage.create(rootStage.assetManager, 1001);
      decoShadow.setColor(0, 0, 0, 0.5f);
      float decoScale = cellBg.getHeight() * cellBg.getScaleY() / deco.getHeight();
      if (g.getWidth() < deco.getWidth()) {
        float scaleW = cellBg.getWidth() * cellBg.getScaleX() / deco.getWidth();
        if (scaleW < decoScale) {
          decoScale = scaleW;
        }
      }
      float scale = 6.0f / TextureAtlasConstants.SCALE;
      decoShadow.setScale(decoScale * scale);
      g.addActor(decoShadow);
      PositionUtil.setAnchor(decoShadow, 4, 7, OFFSET_DECO - 7);

      deco.setScale(decoScale * scale);
      g.addActor(deco);
      PositionUtil.setAnchor(deco, 4, 0, OFFSET_DECO);

      //ハトさん
      LimitedChara chara = new LimitedChara(rootStage, model);
      g.addActor(chara);
      PositionUtil.setAnchor(chara, 12, 0, 30);

      //ボタン
      AbstractButton btn = makeCellButton(model);
      btn.setScale(btn.getScaleX() * 1.2f);
      g.addActor(btn);
      PositionUtil.setAnchor(btn, 4, 0, -20);

      int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.LIMITED);
      // Progress 10 to 29 puts the story arrow on the button; progress 30 to 99 disables the
      // button so the tutorial cannot reopen the lot scene; below 10 the button is left as it is.
      if (10 <= progress && progress < 30) {
        farmScene.storyManager.addArrow(btn);
        PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 100);
      }

      if (30 <= progress && progress < 100) {
        btn.setTouchable(Touchable.disabled);
      }

      //NEWアイコン
      NewIcon newIcon = new NewIcon(LimitedScene.this.rootStage);
      newIcon.setScale(0.7f);
      g.addActor(newIcon);
      PositionUtil.setAnchor(newIcon, 4, 0, 25);

      return g;
    }

    @Override
    public void dispose() {
      super.dispose();
      // Text objects are released after the component's own disposal; anything made in init is
      // covered because it was added to this list.
      for (Disposable d : autoDisposables) {
        d.dispose();
      }
    }
  }

  private class Ribbon extends AbstractComponent {
    protected Array<Disposable> autoDisposables = new Array<>();
    /**
     * Label slots are created in the constructor, one for each model present at that time, and are
     * reused by setTexts instead of being recreated.
     */
    private final Array<TextObject> labels = new Array<>(3);
    private final VerticalGroup2 labelGroup = new VerticalGroup2();

    private Ribbon() {
      for (int i = 0; i < models.size; i++) {
        TextObject to = new TextObject(rootStage, 512, 32);
        autoDisposables.add(to);
        to.setFont(1);
        labels.add(to);
      }
    }

    @Override
    public void init() {
      final TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
      final AtlasImage ribbon = new AtlasImage(region) {
        @Override
        public void draw(Batch batch, float parentAlpha) {
          ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
          super.draw(batch, parentAlpha);
        }
      };
      ribbon.setScale(0.625f);
      // The ribbon component takes the size of the scaled ribbon image, which the anchor on the
      // ribbon line in init depends on.
      setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
      this.addActor(ribbon);
      PositionUtil.setAnchor(ribbon, 4, 0, 20);

      // Negative spacing pulls the stacked labels closer together than their text boxes would
      // place them.
      labelGroup.space(-6);
      addActor(labelGroup);
      PositionUtil.setCenter(labelGroup, 0, 25);

      setTexts();
    }

    private void setTexts() {
      // Clearing and detaching the group first lets setTexts run again from update without
      // stacking duplicate labels.
      if (labelGroup != null) {
        labelGroup.clear();
        labelGroup.remove();
      }
      int i = 0;
      for (LimitedModelInterface model : models) {
        // At most three lines are shown: indexes 0, 1 and 2.
        if (i > 2) {
          break;
        }
        StringBuilder sb = new StringBuilder(model.getTitle(rootStage));
        if (!isLimitedTutorial(rootStage)) {
          // Outside the tutorial each line adds the localized period word and the end-date label
          // after the title, each separated by a space.
          sb.append(" ").append(LocalizeHolder.INSTANCE.getText("w_event_period", "")).append(" ").append(model.getEndDateLabel(rootStage));
        }
        TextObject to = labels.get(i);
        labelGroup.addActor(to);
        int defaultSize = 20;
        float width = to.setText(sb.toString(), defaultSize, 0, Color.BLACK, -1)[0];
        // The font shrinks by 1 from 20 until the line is at most 70% of the 512-wide box, about
        // 358 px, and stops before reaching 0.
        while (width > to.getWidth() * 0.7f) {
          if (--defaultSize <= 0) {
            break;
          }
          width = to.setText(sb.toString(), defaultSize, 0, Color.BLACK, -1)[0];
        }
        i++;
      }

      // The group is resized to its preferred size before re-adding, so the centring below uses
      // the new text height.
      labelGroup.setSize(labelGroup.getPrefWidth(), labelGroup.getPrefHeight());
      addActor(labelGroup);
      PositionUtil.setCenter(labelGroup, 0, 25);
    }

    /**
     * Called by refresh after the models are rebuilt; it reuses the label slots created in the
     * constructor.
     */
    public void update() {
      setTexts();
    }

    @Override
    public void dispose() {
      super.dispose();
      for (Disposable d : autoDisposables) {
        d.dispose();
      }
    }
  }
}
