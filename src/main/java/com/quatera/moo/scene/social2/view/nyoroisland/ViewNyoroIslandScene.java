/*
 * Shows another player's island and rejects the stage's own game data. It uses an island logic
 * whose layout mode is always off. init loads island resources, paints a sea-coloured backdrop,
 * and wraps a ViewNyoroIslandLayer in a ScrollPane at the default zoom and a fixed starting
 * scroll. update resets the camera and, for different data, carries over the nyoro move state and
 * refreshes the layer. dispose ends the island resources begun in init.
 */
package com.quatera.moo.scene.social2.view.nyoroisland;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;

public class ViewNyoroIslandScene extends SceneObject {
  private GameData showingGameData;
  public final ViewFarmScene viewFarmScene;
  public final NyoroIslandLogic nyoroIslandLogic;

  public FillRectObject bgcolor;
  public ScrollPane scroll;
  public ViewNyoroIslandLayer viewNyoroIslandLayer;

  public ViewNyoroIslandScene(RootStage rs, ViewFarmScene viewFarmScene, GameData gameData) {
    super(rs);

    this.viewFarmScene = viewFarmScene;
    // Compared by reference, so only the very GameData object the stage holds is refused.
    if (rs.gameData == gameData) {
      throw new IllegalArgumentException();
    }
    showingGameData = gameData;
    // Move state is set up before any layer or character built from this data reads it.
    showingGameData.sessionData.setupNyoroMove();

    setName(ViewNyoroIslandScene.class.getSimpleName());

    nyoroIslandLogic = new NyoroIslandLogic(rs, null) {
      @Override
      public boolean isLayoutMode() {
        return false;
      }
    };
  }

  @Override
  protected void init(Group contentLayer) {
    ResourceManager.INSTANCE.beginNyoroIsland();
    // Blocks until every queued asset is loaded, so the layers built below find their textures.
    rootStage.assetManager.finishLoading();

    Color color = NyoroIslandLogic.getSeaColor(viewFarmScene.farmScene);
    bgcolor = new FillRectObject(color.r, color.g, color.b, 1);
    autoDisposables.add(bgcolor);
    bgcolor.setSize(contentLayer.getWidth(), contentLayer.getHeight());
    contentLayer.addActor(bgcolor);

    viewNyoroIslandLayer = new ViewNyoroIslandLayer(rootStage, showingGameData, this);
    autoDisposables.add(viewNyoroIslandLayer);

    scroll = new ScrollPane(viewNyoroIslandLayer);
    contentLayer.addActor(scroll);

    scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight() + 1);
    scroll.setColor(1f, 1f, 1f, 1f);

    // Records a pinch baseline before the first zoom gesture can arrive.
    viewNyoroIslandLayer.beginNyoroIslandScale();

    scroll.setOverscroll(false, false);
    // Starts the view at 50.6 % across and 53 % down; defaultCamera sets these again after
    // rescaling.
    scroll.setScrollPercentX(0.506f);
    scroll.setScrollPercentY(0.53f);
    scroll.updateVisualScroll();
    scroll.setFlingTime(0.33f);

    defaultCamera();
  }

  private void defaultCamera() {
    viewNyoroIslandLayer.setNyoroIslandScale(ViewNyoroIslandLayer.DEFALUT_SCALE);
    // Layout must run after the size change so the percentages are measured against the new scroll
    // limits.
    scroll.layout();
    scroll.setScrollPercentX(0.506f);
    scroll.setScrollPercentY(0.53f);
    scroll.updateVisualScroll();
  }

  public void nyoroIslandZoom(float initialDistance, float distance) {
    if (viewNyoroIslandLayer != null)
      viewNyoroIslandLayer.nyoroIslandZoom(initialDistance, distance);
  }

  public GameData getCurrentIslandData() {
    return showingGameData;
  }

  public TileData[][] getCurrentNyoroIslandTiles() {
    return showingGameData.nyoroIslandTiles;
  }

  @Override
  protected void dispose() {
    ResourceManager.INSTANCE.endNyoroIsland();
  }

  public void update(GameData gameData) {
    // The camera is reset even when the same data is passed again.
    defaultCamera();

    if (gameData == showingGameData) {
      return;
    }
    // The incoming data takes over the current move state before it replaces the shown data.
    gameData.sessionData.nyoroMove = showingGameData.sessionData.nyoroMove;
    showingGameData = gameData;
    viewNyoroIslandLayer.refresh();
  }
}
