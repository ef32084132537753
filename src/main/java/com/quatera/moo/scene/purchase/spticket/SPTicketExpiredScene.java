/*
 * Works through a list of expired SP tickets one at a time while the farm's buttons and main
 * status are hidden. init opens the consumption session with SPTicketManager and calls
 * consumeSPTicket, which requests consumption of the first model behind a loading overlay. On
 * success a result dialog is shown, and its dispose calls consumeSPTicket again. On failure a
 * network error dialog leads back to the title. When the list is empty the session is completed
 * and the scene closes, and dispose restores the farm UI and queues onFinish.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class SPTicketExpiredScene extends SceneObject {
    private final FarmScene farmScene;
    /**
     * Shared work list: only the success callback removes entries, and consumeSPTicket always
     * takes index 0.
     */
    private final Array<SPTicketModel> models;
    private final Runnable onFinish;

    public SPTicketExpiredScene(RootStage rootStage, FarmScene farmScene, Array<SPTicketModel> models, Runnable onFinish) {
        super(rootStage);
        this.farmScene = farmScene;
        this.models = models;
        this.onFinish = onFinish;
    }

    @Override
    protected void init(Group contentLayer) {
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);
        // Paired with completeSPTicketConsume in consumeSPTicket's empty-list branch.
        SPTicketManager.startSPTicketConsume(rootStage);

        consumeSPTicket();
    }

    void consumeSPTicket() {
        // An empty list, whether at the start or after the last removal, ends the session here.
        if (models.size == 0) {
            SPTicketManager.completeSPTicketConsume(rootStage);
            closeScene();
            return;
        }

        // A model is removed only once its item's warehouse count is zero or below, so a ticket
        // whose item is still in stock is consumed again on the next pass.
        final SPTicketModel model = models.get(0);
        // Wrapped in an action on farmScene, so the request starts when the farm scene next runs
        // its actions rather than inside this call or a dialog's dispose.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                SPTicketManager.consumeForExpired(rootStage, model, createOnSuccessRunnable(model), createOnFailureRunnable());
            }
        }));
    }

    private Runnable createOnSuccessRunnable(final SPTicketModel model) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 残りがなければリストから削除
                final int count = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
                if (count <= 0) {
                    models.removeValue(model, true);
                }
                // ダイアログ(OK)を表示
                SPTicketExpiredDialog dialog = new SPTicketExpiredDialog(rootStage, model) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        consumeSPTicket(); // listに何も無くなるまで繰り返す
                    }
                };
                dialog.showScene(SPTicketExpiredScene.this);
            }
        };
        return wrapRunnableInHideWaitTimeRunnable(r);
    }

    /**
     * Both outcome callbacks are passed to loadingLayer.hideWaitTime instead of being run
     * directly, so the wait overlay shown in consumeSPTicket is dismissed on success and on
     * failure alike.
     */
    private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable){
        return new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(runnable);
            }
        };
    }

    private Runnable createOnFailureRunnable(){
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                NetworkErrorDialog dialog = createNetworkErrorDialog();
                dialog.showScene(SPTicketExpiredScene.this);
            }

            private NetworkErrorDialog createNetworkErrorDialog() {
                return new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        // Animation is turned off before closing, so the scene closes without it
                        // ahead of goToTitle; any tickets left in the list are not processed.
                        SPTicketExpiredScene.super.useAnimation = false;
                        SPTicketExpiredScene.this.closeScene();
                        rootStage.goToTitle();
                    }
                };
            }
        };
        return wrapRunnableInHideWaitTimeRunnable(runnable);
    }

    @Override
    protected void dispose() {
        // onFinish is queued on farmScene rather than called here, and the buttons and status
        // hidden in init are shown again.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onFinish.run();
            }
        }));
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
    }

    /**
     * Empty override: the back action does nothing while tickets are being processed.
     */
    @Override
    protected void onBack() {
    }
}
