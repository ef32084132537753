/*
 * Base for announcement dialogs that lead to a purchase. `showPurchaseDialog` first needs the
 * model to report a fixed token status. If it does not, the status is confirmed through
 * `TransferManager` behind a wait overlay, and `showPurchaseDialog` runs again on success. Once
 * the status is fixed, token status 2 gives the subclass's `createPurchaseDialog`, and any other
 * status gives an `UnderTransferDialog`. The announcement's content is hidden and the chosen
 * dialog is shown on top of it.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.model.PackageAnnounceModel;
import com.quatera.moo.scene.transfer.TransferManager;

abstract class PackageAnnounceDialog extends AbstractAnnouncement {

  final PackageAnnounceModel model;

  PackageAnnounceDialog(RootStage rootStage, WelcomePackageManager.Type type) {
    this(rootStage, type, new PackageAnnounceModel(rootStage.gameData, type));
  }

  PackageAnnounceDialog(RootStage rootStage, WelcomePackageManager.Type type, PackageAnnounceModel model) {
    super(rootStage, 2);
    this.model = model;
  }

  final void showPurchaseDialog() {
    if (!model.isTokenStatusFixed()) {
      fixTokenStatus();
    } else {
      SceneObject dialog = createDialog();
      // Only the content is hidden, so the announcement itself stays open underneath as the child
      // dialog's parent.
      contentLayer.setVisible(false);
      dialog.showScene(this);
    }
  }


  private void fixTokenStatus() {
    rootStage.loadingLayer.showAndInitWaitMode();
    TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
      @Override
      public void onSuccess(ModelChangeReq response) {
        // The result is moved to the game thread before the loading layer is touched. After the
        // overlay hides, `showPurchaseDialog` re-checks the model, so it asks again if the status
        // is still not fixed.
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rootStage.loadingLayer.hideWaitTime(new Runnable() {
              @Override
              public void run() {
                showPurchaseDialog();
              }
            });

          }
        });
      }

      @Override
      public void onFailure(int status, byte[] response) {
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rootStage.loadingLayer.hideWaitTime(new Runnable() {
              @Override
              public void run() {
                // On failure a network error dialog is shown over this announcement, and no retry
                // is made here.
                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                dialog.showScene(PackageAnnounceDialog.this);
              }
            });
          }
        });
      }
    });
  }

  private SceneObject createDialog() {
    SceneObject object;
    // Only status 2 leads to the purchase dialog; every other value shows the under-transfer
    // notice.
    switch (rootStage.gameData.sessionData.tokenStatus) {
      case 2:
        object = createPurchaseDialog();
        break;
      default:
        object = new UnderTransferDialog(rootStage) {
          @Override
          public void onOk() {
            closeScene();
          }

          @Override
          protected void init(Group contentLayer) {
            super.init(contentLayer);
            // Hides this dialog's own fill. After its close animation, the dialog's fill field is
            // pointed at the announcement's fill.
            fill.setVisible(false);
          }

          @Override
          public void onCloseAnimation() {
            super.onCloseAnimation();
            this.fill = PackageAnnounceDialog.this.fill;
          }

          @Override
          public void dispose() {
            super.dispose();
            // Disposing the notice also closes the announcement through
            // `closeWithAnnouncementState`.
            closeWithAnnouncementState();
          }
        };
        // The notice copies the announcement's animation setting.
        object.useAnimation = useAnimation;
        break;
    }
    return object;
  }

  protected abstract SceneObject createPurchaseDialog();
}
