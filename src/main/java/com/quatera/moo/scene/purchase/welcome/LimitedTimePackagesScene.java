/*
 * Steps through a list of limited-time packages and shows one announce dialog per package, each
 * only after that package's banner image download calls back. The scene then hands `onFinish` to
 * the caller once the list runs out or announcing should stop. `init` loads two atlases
 * synchronously and starts the chain. Each dialog's `dispose` calls `showAnnounceDialog` again, so
 * the dialogs appear one after another. When the chain ends, `onFinish` is queued on `farmScene`
 * and this scene closes. `dispose` then unloads the atlases, passes the session's current limited
 * packages to `UserDataManager`, and goes to the title screen if `setError(true)` was called.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackageAnnounceModel;

public class LimitedTimePackagesScene extends SceneObject {

  private final FarmScene farmScene;
  /**
   * Position of the next package to announce. It is advanced as each dialog is built, so it counts
   * the dialogs started.
   */
  int index = 0;
  private final Array<LimitedPackage> limitedTimePackages;
  private final Runnable onFinish;
  private boolean isError = false;

  public LimitedTimePackagesScene(RootStage rootStage, FarmScene farmScene,
                                  Array<LimitedPackage> limitedTimePackages, Runnable onFinish) {
    super(rootStage);
    this.farmScene = farmScene;
    this.limitedTimePackages = limitedTimePackages;
    this.onFinish = onFinish;
  }

  @Override
  protected void init(Group contentLayer) {
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_ANNOUNCE);
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
    // Blocks until the queued atlases are loaded, so the dialogs built next can read their
    // regions.
    rootStage.assetManager.finishLoading();
    showAnnounceDialog();
  }

  void showAnnounceDialog() {
    // Checked before every dialog, including each time a dialog disposes. With two packages,
    // `index` goes 0, then 1, then 2, and the third call finishes the scene.
    if (shouldExitAnnouncing()) {
      purchasedlimitedTimePackagesComplete();
    } else {
      LimitedPackage limitedPackage = limitedTimePackages.get(index++);
      LimitedTimePackageAnnounceDialog dialog = newLimitedTimePackageAnnounceDialog(limitedPackage);
      // The same runnable fills both callback arguments of `downloadBannerImage`, so the dialog is
      // shown whichever one is invoked.
      downLoadBannerImage(limitedPackage, newCallbackRunnable(dialog));
    }
  }

  private boolean shouldExitAnnouncing() {
    return index >= limitedTimePackages.size ||
        !WelcomePackageManager.shouldAnnounceLimitedPackage(rootStage.gameData.sessionData);
  }

  private LimitedTimePackageAnnounceDialog newLimitedTimePackageAnnounceDialog(final LimitedPackage limitedPackage) {
    // Limited-time dialogs use type `none` for both the model and the dialog.
    WelcomePackageManager.Type type = WelcomePackageManager.Type.none;
    LimitedTimePackageAnnounceModel model = new LimitedTimePackageAnnounceModel(rootStage.gameData, type, limitedPackage);
    final LimitedTimePackageAnnounceDialog dialog = new LimitedTimePackageAnnounceDialog(rootStage, farmScene, type, model, this) {
      @Override
      public void dispose() {
        super.dispose();
        // Re-entering `showAnnounceDialog` after the dialog is torn down is what moves the chain
        // to the next package or ends it.
        showAnnounceDialog();
      }
    };
    return dialog;
  }

  private void downLoadBannerImage(final LimitedPackage limitedPackage, Runnable callback) {
    WelcomePackageManager.downloadBannerImage(rootStage, limitedPackage, callback, callback);
  }

  private Runnable newCallbackRunnable(final LimitedTimePackageAnnounceDialog dialog) {
    return new Runnable() {
      @Override
      public void run() {
        // Showing through an action on `farmScene` defers the dialog to that actor's next act
        // update instead of showing it inside the download callback.
        farmScene.addAction(Actions.run(new Runnable() {
          @Override
          public void run() {
            dialog.showScene(LimitedTimePackagesScene.this);
          }
        }));
      }
    };
  }

  private void purchasedlimitedTimePackagesComplete() {
    // `onFinish` is queued on `farmScene` before this scene closes, so it runs on a later
    // `farmScene` update rather than during `closeScene`.
    farmScene.addAction(Actions.run(new Runnable() {
      @Override
      public void run() {
        onFinish.run();
      }
    }));
    closeScene();
  }

  @Override
  protected void dispose() {
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_ANNOUNCE);
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
    Array<LimitedPackage> pakcages = WelcomePackageManager.getLimitedTimePackages(rootStage.gameData.sessionData);
    UserDataManager.removeLimitedPackageAnnoucementWithoutIds(rootStage.gameData, pakcages);
    // `isError` is only set from outside through `setError`. When it is true, disposing this scene
    // also leaves for the title screen.
    if (isError) {
      rootStage.goToTitle();
    }
  }

  @Override
  protected void onBack() {
  }

  public void setError(boolean isError) {
    this.isError = isError;
  }
}
