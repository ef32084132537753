/*
 * Builds the scrollable, pinch-zoomable view of another player's island as one group. The group
 * stacks a background layer with an expansion layer slotted inside it, then a land layer, a deco
 * layer and a touch layer, all 8000 by 5350 at scale 1. refresh rebuilds the decorations from the
 * scene's current tile grid in sorted order, then inserts the ship and the wandering characters
 * into the deco layer relative to those decorations so they draw in the right depth. Zooming needs
 * beginNyoroIslandScale to record a baseline first; later zoom calls scale relative to it while
 * keeping the view centre fixed. While visible, act re-sorts the characters every frame.
 */
package com.quatera.moo.scene.social2.view.nyoroisland;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.NyoroShipObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandNyoroAppearancesData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandTileUtil;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroAroundBarometerImage;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandBgLayer;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandExpansionLayer;

import java.util.Comparator;

public class ViewNyoroIslandLayer extends Group implements Disposable, IFarmLayer {
  /**
   * The scene's camera reset applies this scale; pinch zoom is clamped between MIN_SCALE and
   * MAX_SCALE.
   */
  public static final float DEFALUT_SCALE = 0.5f;
  public static final float MAX_SCALE = 1f;
  public static final float MIN_SCALE = 0.4f;

  final RootStage rootStage;
  public final ViewNyoroIslandScene viewIslandScene;

  private final NyoroIslandExpansionLayer expansionLayer;
  private final NyoroIslandBgLayer bgLayer;
  private final LandLayer landLayer;
  private final DecoLayer decoLayer;
  private final Group sceneSwitchTouchAreaLayer;
  /**
   * Tile coordinates of the ship, turned into layer pixels through the island position calculator
   * in the constructor.
   */
  private final int shipTileX = 92;
  private final int shipTileY = 65;

  private NyoroShipObject nyoroShipObject;

  /**
   * Characters shown on this island, rebuilt by setupFarmChara and reinserted into decoLayer each
   * frame by refreshChara.
   */
  final Array<FarmChara> farmCharas = new Array<FarmChara>();
  final ObjectMap<IslandNyoroAppearancesData.NyoroAppearance, NyoroAroundBarometerImage> nyoroAppearanceImages = new ObjectMap<>();

  // add用一時領域
  private Array<FarmChara> addCharas = new Array<FarmChara>();

  /**
   * Orders characters by ascending y, but the difference is truncated to int, so characters less
   * than one unit apart compare equal (10.7 against 10.2 gives (int) 0.5 = 0).
   */
  public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
    @Override
    public int compare(FarmChara o1, FarmChara o2) {
      return (int) (o1.getY() - o2.getY());
    }
  };

  public ViewNyoroIslandLayer(final RootStage rootStage, GameData friendGameData, ViewNyoroIslandScene viewIslandScene) {
    this.rootStage = rootStage;
    this.viewIslandScene = viewIslandScene;
    // Unscaled extent; setNyoroIslandScale multiplies it by the scale so the ScrollPane sees the
    // scaled size.
    this.setSize(8000, 5350);

    expansionLayer = new NyoroIslandExpansionLayer(rootStage.assetManager, friendGameData);
    bgLayer = new NyoroIslandBgLayer(rootStage.assetManager, friendGameData, NyoroIslandLogic.getLandBgColor());
    landLayer = new LandLayer(rootStage);
    decoLayer = new DecoLayer(rootStage);
    sceneSwitchTouchAreaLayer = new Group();

    expansionLayer.setSize(8000, 5350);
    landLayer.setSize(8000, 5350);
    decoLayer.setSize(8000, 5350);
    sceneSwitchTouchAreaLayer.setSize(8000, 5350);
    // childrenOnly lets touches pass through the empty group to the deco layer below, so only the
    // ship's touch area catches taps here.
    sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);

    addActor(bgLayer);
    // The expansion layer is not a direct child; the background layer places it between its land
    // and rock images.
    bgLayer.addActorBetweenLandAndRocks(expansionLayer);
    addActor(landLayer);
    addActor(decoLayer);
    addActor(sceneSwitchTouchAreaLayer);

    // The fixed sort value 154 is what refreshNyoroShip compares against each decoration's
    // sortValue.
    nyoroShipObject = new NyoroShipObject(rootStage) {
      @Override
      public int getSortValue() {
        return 154;
      }
    };
    nyoroShipObject.setRotation(-30);
    float[] shipPosition = PositionUtil.NyoroIsland.INSTANCE.getPosition(shipTileX, shipTileY);
    nyoroShipObject.setPosition(shipPosition[0], shipPosition[1], Align.bottom);

    final Actor nyoroShipTouchArea = new Actor();
    nyoroShipTouchArea.setSize(300, 260);
    nyoroShipTouchArea.addListener(new ActorGestureListener() {
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        viewIslandScene.viewFarmScene.onShowFarmButtonClicked();
      }
    });
    sceneSwitchTouchAreaLayer.addActor(nyoroShipTouchArea);
    // The 300 by 260 tap area starts 100 px left of the ship's x; a tap switches back through
    // onShowFarmButtonClicked.
    nyoroShipTouchArea.setPosition(nyoroShipObject.getX() - 100, nyoroShipObject.getY());

    // Arguments are libGDX's half tap square size 15, tap count interval 0.2 s, long press 0.7 s
    // and max fling delay 1 s.
    decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.7f, 1f) {
      @Override
      public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // When a second finger (pointer 1) lands, the pinch baseline is captured at that moment,
        // before any zoom event arrives.
        if (pointer == 1) {
          beginNyoroIslandScale();
        }
        super.touchDown(event, x, y, pointer, button);
      }

      @Override
      public void zoom(InputEvent event, float initialDistance, float distance) {
        nyoroIslandZoom(initialDistance, distance);
      }
    });

    refresh();
  }

  public void nyoroIslandZoom(float initialDistance, float distance) {
    // A negative initialDistance starts a new pinch; otherwise the scale ratio is distance over
    // initialDistance, e.g. fingers going from 200 to 300 px with a start scale of 0.5 give 1.5 ×
    // 0.5 = 0.75.
    if (!viewIslandScene.viewFarmScene.farmScene.storyManager.isActive()) { // ストーリー中はピンチズームは効かない
      if (initialDistance < 0) {
        beginNyoroIslandScale();
      } else {
        float nowScale = distance / initialDistance;
        setNyoroIslandScale(nowScale, startScale, startX, startY);
      }
    }
  }

  /**
   * Pinch baseline written by beginNyoroIslandScale and read by nyoroIslandZoom.
   */
  float startX, startY, startScale;
  public void beginNyoroIslandScale() {
    ScrollPane scroll = viewIslandScene.scroll;
    // Snaps the visual scroll to the target before it is read as the baseline.
    scroll.updateVisualScroll();
    startX = scroll.getScrollX();
    startY = scroll.getScrollY();
    startScale = getScaleX();
  }


  public void setNyoroIslandScale(float scale) {
    Logger.debug("nyoroIsland scale:" + scale);
    setScale(scale);
    // setScale alone leaves the layout size unchanged, so the size is scaled too and the pane
    // re-laid out to update its scroll limits; scale 0.5 gives 4000 by 2675.
    setSize(8000 * scale, 5350 * scale);
    ScrollPane scroll = viewIslandScene.scroll;
    if (scroll != null) {
      scroll.layout();
    }
  }

  /**
   * The new scale is start_scale × scale clamped to 0.4–1, returning early if the clamped value
   * already matches the current scale within 0.001. The point at the centre of the view stays put:
   * with a 1000 px wide view, scrollX 500 and scale going 0.5 to 1.0, the centre 1000 doubles to
   * 2000, so the new scrollX is 2000 − 500 = 1500.
   */
  public void setNyoroIslandScale(float scale, float start_scale, float start_x, float start_y) {
    float oldScale = getScaleX();
    float newScale = start_scale * scale;
    if (newScale > MAX_SCALE) {
      newScale = MAX_SCALE;
      if (Math.abs(oldScale - newScale) < 0.001f) {
        return;
      }
    }
    if (newScale < MIN_SCALE) {
      newScale = MIN_SCALE;
      if (Math.abs(oldScale - newScale) < 0.001f) {
        return;
      }
    }

    float scrollScale = newScale / oldScale;
    ScrollPane parent = viewIslandScene.scroll;

    float viewW = parent.getWidth() / 2;
    float viewH = parent.getHeight() / 2;
    float baseX = viewW + parent.getScrollX();
    float baseY = viewH + parent.getScrollY();

    setNyoroIslandScale(newScale);
    parent.setScrollX(baseX * scrollScale - parent.getWidth() / 2);
    parent.setScrollY(baseY * scrollScale - parent.getHeight() / 2);
    parent.updateVisualScroll();
  }


  @Override
  public void refresh() {
    // Prepares the current island's tiles with this layer before their decorations are read below.
    NyoroIslandTileUtil.initFriendTile(rootStage, viewIslandScene.getCurrentIslandData(), this);


    // New characters are created here; clearing decoLayer below drops the previous ones from the
    // stage.
    setupFarmChara();
    decoSort.clear();
    for (TileData[] ss : viewIslandScene.getCurrentNyoroIslandTiles()) {
      for (TileData td : ss) {
        // Empty tiles and tiles without a decoration take no part in drawing or ordering.
        if (td == null || td.deco == null)
          continue;
        decoSort.add(td);
      }
    }
    // Uses TileData's natural ordering, which becomes the draw order of the decorations.
    decoSort.sort();

    // Both layers are emptied first so refresh can run repeatedly without duplicating actors.
    decoLayer.clearChildren();
    landLayer.clearChildren();
    for (TileData td : decoSort) {
      TileUtil.addDecoObject(rootStage, decoLayer, landLayer, td);
      td.deco.setFlip(td.is_flip);
      td.deco.refresh();
    }
    // The ship and characters go last because they are inserted relative to decoration actors that
    // must already be present.
    refreshNyoroShip();
    refreshChara();

    GameData currentIsalndData = viewIslandScene.getCurrentIslandData();
    expansionLayer.refresh(currentIsalndData);
    bgLayer.setGameData(currentIsalndData);

  }

  /**
   * Kept as a field because refreshNyoroShip and refreshChara walk it again, the latter every
   * frame.
   */
  private final Array<TileData> decoSort = new Array<TileData>();

  /**
   * Puts the ship just before the first sorted decoration that has a sortValue of at least 154 and
   * a shop priority other than 1, so it draws beneath it; e.g. a decoration at 150 is passed over
   * and one at 160 takes the ship before it. With no such decoration the ship is appended on top.
   */
  private void refreshNyoroShip() {
    nyoroShipObject.remove();
    for (TileData td : decoSort) {
      Shop shop = ShopHolder.INSTANCE.findById(td.id);
      // Decorations whose shop priority is 1 are ignored for depth ordering.
      if (shop.priority == 1)
        continue;
      if (nyoroShipObject.getSortValue() > td.sortValue())
        continue;
      decoLayer.addActorBefore(td.deco, nyoroShipObject);
      return;
    }
    decoLayer.addActor(nyoroShipObject);
  }

  /**
   * Removes every character, sorts them by y, then for each decoration inserts before it every
   * remaining character whose sortValue is not above the decoration's; characters left over are
   * appended on top.
   */
  public void refreshChara() {
    addCharas.clear();
    addCharas.addAll(farmCharas);
    for (FarmChara farmChara : farmCharas) {
      farmChara.remove();
    }
    addCharas.sort(charaComparator);
    for (TileData td : decoSort) {
      Shop shop = ShopHolder.INSTANCE.findById(td.id);
      if (shop.priority == 1)
        continue;
      // Walks backwards so removing a character does not shift the ones still to be checked.
      for (int i = addCharas.size - 1; i >= 0; i--) {
        FarmChara farmChara = addCharas.get(i);
        if (farmChara.sortValue() <= td.sortValue()) {
          decoLayer.addActorBefore(td.deco, farmChara);
          addCharas.removeValue(farmChara, true);
        }
      }
      // Stops scanning decorations once every character has been placed.
      if (addCharas.size == 0)
        break;
    }
    for (FarmChara farmChara : addCharas) {
      decoLayer.addActor(farmChara);
    }
  }


  @Override
  public void act(float delta) {
    // A hidden layer runs no actions and skips reordering.
    if (isVisible()) {
      super.act(delta);
      refreshChara();
    }
  }

  public void setupFarmChara() {
    farmCharas.clear();
    updateFarmChara();
  }

  @Override
  public void updateFarmChara() {
    // Each of the three ids is created separately, so one that throws is logged and skipped
    // without stopping the rest.
    int[] charaIdList = { 1, 2, 3 };
    for (int charaId : charaIdList) {
      try {
        addNewChara(charaId);
      } catch (Exception ex) {
        Logger.debug(ex.getMessage(), ex);
      }
    }
  }

  private void addNewChara(int charaId) {
    // Each character gets the current island data and the scene's island logic, then picks a
    // walkable starting tile.
    ViewRandomWalkNyoroIslandChara islandChara = new ViewRandomWalkNyoroIslandChara(rootStage.assetManager, viewIslandScene.getCurrentIslandData(), viewIslandScene.nyoroIslandLogic, charaId);
    farmCharas.add(islandChara);
    islandChara.randomPosition();
  }

  @Override
  public void dispose() {
    // Only the background and expansion layers are released here.
    bgLayer.dispose();
    expansionLayer.dispose();
  }


  // IFarmLayer :

  @Override
  public FarmScene getFarmScene() {
    return viewIslandScene.viewFarmScene.farmScene;
  }

  @Override
  public Array<FarmChara> getFarmCharas() {
    return farmCharas;
  }

  @Override
  public PositionUtil.PositionCalculator getPositionCalculator() {
    return PositionUtil.NyoroIsland.INSTANCE;
  }

  @Override
  public void setFarmScale(float scale, float start_scale, float start_x, float start_y) {
    // The two scales are only multiplied, so their order in the call does not change the result.
    setNyoroIslandScale(start_scale, scale, start_x, start_y);
  }
}
