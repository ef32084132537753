/*
 * Shows no screen of its own: on init it hides the background fill and asks the save data manager
 * to refresh ruby info. It then queues the breakdown dialog on success or a network error dialog
 * on failure. Each path closes this scene right after queuing, and closing this scene also closes
 * the menu that opened it.
 */
package com.quatera.moo.scene.ruby;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.menu.MenuScene;

/**
 * ルビー情報を更新し、内訳ダイアログを表示する画面。
 */
public class RubyConfirmationScene extends SceneObject {
  private final MenuScene menu;

  public RubyConfirmationScene(RootStage rootStage, MenuScene menu) {
    super(rootStage);
    this.menu = menu;
    // Dialogs created below copy this flag, so they animate the same way as the menu.
    useAnimation = menu.useAnimation;
  }

  @Override
  protected void dispose() {
  }

  @Override
  protected void init(Group contentLayer) {
    // 背景の塗りつぶしは表示しない
    fill.setVisible(false);

    rootStage.saveDataManager.updateRubyInfo(rootStage, new SaveDataManager.SaveDataCallback() {
      @Override
      public void onSuccess() {
        RubyConfirmationDialog dialog = new RubyConfirmationDialog(rootStage) {
          @Override
          public void onOk() {
            RubyConfirmationScene.this.closeScene();
          }
        };
        dialog.useAnimation = useAnimation;
        dialog.showQueue();
        closeScene();
      }

      @Override
      public void onFailure(int status) {
        // 既にポップアップがあるときは何も表示しない
        if (rootStage.popupLayer.getQueueSize() >= 2) {
          closeScene();
        } else {
          NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
          dialog.useAnimation = useAnimation;
          dialog.showQueue();
          closeScene();
        }
      }
    });
  }

  @Override
  public void closeScene() {
    super.closeScene();
    menu.closeScene();
  }

  @Override
  protected void onBack() {
  }
}
