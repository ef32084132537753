/*
 * Base purchase dialog for a package type. Before it appears, `showQueue` and `showScene` make
 * sure IAP price strings are loaded, querying them behind the loading layer when they are missing.
 * `buy` checks payment permission, transfer state and network in that order. After a 0.5 s delay
 * it uploads save data and starts the store purchase only once that upload succeeds. A
 * `CleanerDelegate` hears about purchase success or failure and is disposed with the dialog; it is
 * a no-op unless replaced through `setCleaner`.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.IapRestrictedDialog;
import com.quatera.moo.scene.purchase.callback.IapWelcomePackageCallbackImpl;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.welcome.model.PackagePurchaseModel;

public abstract class PackagePurchaseDialog extends SceneObject {

  final PackagePurchaseModel model;
  protected final FarmScene farmScene;
  /**
   * Receives purchase outcome events and is disposed in `dispose`. It starts as
   * `NoopCleanerDelegate`.
   */
  protected CleanerDelegate cleaner;

  PackagePurchaseDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type) {
    this(rootStage, farmScene, type, new PackagePurchaseModel(rootStage.gameData, rootStage.environment.getIapManager(), type));
  }

  PackagePurchaseDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type, PackagePurchaseModel model) {
    super(rootStage);
    this.farmScene = farmScene;
    this.model = model;
    cleaner = new NoopCleanerDelegate();
  }

  @Override
  protected void dispose() {
    cleaner.dispose();
  }

  protected void adjustScaleToGameHeight(Group window) {
    // The window may take up the game height minus 80. If it is taller after scaling, this
    // dialog's scale is set so that window height times parent scale times new scale equals that
    // limit. For example, a 700-high window under parent scale 1 with a 560 limit gets scale 0.8.
    // Listeners on the fill are then cleared.
    float maxViewHeight = RootStage.GAME_HEIGHT - 80f;
    if (window.getHeight() * calcTotalScale() > maxViewHeight) {
      setScale(maxViewHeight / window.getHeight() / calcParentTotalScale());
      setOrigin(Align.center);
      fill.clearListeners();
    }
  }

  /**
   * Shows dialog after checking if iap's price strings is loaded.
   */
  @Override
  public final void showQueue() {
    String productId = model.type.getProductId(rootStage.gameData.sessionData);
    // `showQueue` checks only this package's product id. `showScene` below proceeds if any price
    // string at all is loaded.
    if (rootStage.gameData.sessionData.priceStrings.containsKey(productId)) {
      super.showQueue();
    } else {
      rootStage.loadingLayer.setVisible(true);
      IapManager iapManger = rootStage.environment.getIapManager();
      QueryCallback callback = new QueryCallbackImpl(rootStage) {
        @Override
        protected void afterSuccess() {
          // Calls the superclass method directly, so the price check in this override is not run
          // again.
          PackagePurchaseDialog.super.showQueue();
        }

        @Override
        protected void afterFail(NetworkErrorDialog dialog) {
          // On failure only a log line is written here, and the dialog is not shown.
          Logger.debug("Failed to query price strings in WelcomePackageDialog type:" + model.type);
        }
      };
      // One query covers every ruby product id plus this package's id.
      Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
      productIds.add(model.type.getProductId(rootStage.gameData.sessionData));
      iapManger.queryPriceStrings(productIds, callback);
    }
  }

  /**
   * Shows dialog after checking if iap's price strings is loaded.
   */
  @Override
  public final void showScene(final Group parent) {
    if (rootStage.gameData.sessionData.priceStrings.size > 0) {
      super.showScene(parent);
    } else {
      rootStage.loadingLayer.setVisible(true);
      IapManager iapManger = rootStage.environment.getIapManager();
      QueryCallback callback = new QueryCallbackImpl(rootStage) {
        @Override
        protected void afterSuccess() {
          PackagePurchaseDialog.super.showScene(parent);
        }

        @Override
        protected void afterFail(NetworkErrorDialog dialog) {
          Logger.debug("Failed to query price strings in WelcomePackageDialog type:" + model.type);
        }
      };
      Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
      // Adds every welcome-type product id from `WelcomePackageManager` to the ruby ids for one
      // query.
      productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
      iapManger.queryPriceStrings(productIds, callback);
    }
  }

  protected String getPriceString() {
    String s;
    // When the model says the package cannot be bought, localized text replaces the price. A
    // missing price string yields an empty string.
    if (model.canPurchase()) {
      String product_id = model.type.getProductId(rootStage.gameData.sessionData);
      s = rootStage.gameData.sessionData.priceStrings.get(product_id, "");
    } else {
      s = LocalizeHolder.INSTANCE.getText("sh_text21");
    }
    return s;
  }

  final void buy() {
    // Payment restriction is checked before transfer state, and transfer state before network.
    // Only the first failing check shows its dialog.
    if (!rootStage.environment.getIapManager().canMakePayment()) {
      new IapRestrictedDialog(rootStage).showScene(this);
    } else if (model.isUnderTransfer()) {
      MessageDialog dialog = new UnderTransferDialog(rootStage) {
        @Override
        public void onOk() {
          closeScene();
        }
      };
      dialog.showScene(this);
    } else if (!rootStage.environment.isConnectedNetwork()) {
      new NetworkErrorDialog(rootStage).showScene(this);
    } else {
      rootStage.loadingLayer.showAndInitWaitMode();
      rootStage.loadingLayer.showNoTips();
      // The overlay appears at once, and the save upload starts half a second later.
      addAction(Actions.delay(0.5f, Actions.run(new Runnable() {

        @Override
        public void run() {
          // Save data must reach the server first; a failed upload means the purchase is never
          // started.
          rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
              String productId = model.type.getProductId(rootStage.gameData.sessionData);
              IapWelcomePackageCallbackImpl callback = new IapWelcomePackageCallbackImpl(farmScene, PackagePurchaseDialog.this) {
                @Override
                public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
                  super.onSuccessWelcomePackage(productId, coupons);
                  // The cleaner is notified after the callback's own success handling.
                  cleaner.onSuccess();
                }

                @Override
                public void onFailure(String productId, int code) {
                  super.onFailure(productId, code);
                  cleaner.onFailure();
                  // On purchase failure the cleaner is notified and this dialog closes.
                  closeScene();
                }
              };
              rootStage.environment.getIapManager().buyProduct(productId, callback);
            }

            @Override
            public void onFailure(int status) {
              // The save failure result is moved to the game thread, the overlay is hidden, and
              // then a network error dialog is shown over this dialog.
              rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                  rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                      new NetworkErrorDialog(rootStage).showScene(PackagePurchaseDialog.this);
                    }
                  });
                }
              });
            }
          });
        }
      })));

    }
  }

  /**
   * Replaces the outcome delegate. The previous delegate is not disposed here.
   */
  public final void setCleaner(CleanerDelegate cleaner) {
    this.cleaner = cleaner;
  }

  /**
   * Hooks for purchase outcome plus `dispose`, which runs when the dialog is disposed.
   */
  public interface CleanerDelegate extends Disposable {
    public void onSuccess();

    public void onFailure();
  }

  /**
   * Default delegate that ignores every event.
   */
  private static class NoopCleanerDelegate implements CleanerDelegate {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void dispose() {
    }
  }
}
