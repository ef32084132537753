/*
 * Runs the sequence of login bonus boards on top of a FarmScene. init marks receiving as started,
 * loads the login bonus atlas and waits until it is ready, hides the farm's buttons and status,
 * and queues the first board. Each board's dispose calls onReceivedLoginBonusItem, which queues
 * another board while more bonuses can be received, or finishes. Finishing queues onFinish on the
 * farm, marks receiving complete and closes this scene. dispose then restores the farm UI, unloads
 * the atlas and clears the manager's static reference.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * ログインボーナス受け取りフロー
 */
public class LoginBonusesScene  extends SceneObject {

    private final FarmScene farmScene;
    private final Runnable onFinish;

    public LoginBonusesScene(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        super(rootStage);
        this.farmScene = farmScene;
        this.onFinish = onFinish;
    }

    @Override
    protected void init(Group contentLayer) {
        LoginBonusManager.startLoginBonusReceiving(rootStage);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LOGIN_BONUS);
        // Blocks until queued assets finish loading, so the atlas set requested just above is
        // ready before any board looks up its regions.
        rootStage.assetManager.finishLoading();
        this.farmScene.iconLayer.showButtons(false);
        this.farmScene.mainStatus.setVisible(false);
        showLoginBonusScene();
    }

    // ログインボーナス受け取り後の処理
    void onReceivedLoginBonusItem() {
        if(LoginBonusManager.canReceiveLoginBonus(rootStage.gameData)) {
            showLoginBonusScene();
        } else {
            loginBonusesReceiveComplete();
        }
    }

    void showLoginBonusScene() {
        // Showing the board is queued as an action on the farm scene, so it runs on a later act
        // instead of inside the dispose call that triggered it.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                LoginBonusManager.showLoginBonusScene(rootStage, LoginBonusesScene.this);
            }
        }));
    }

    private void loginBonusesReceiveComplete() {
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onFinish.run();
            }
        }));
        // onFinish was only queued, so it runs after receiving is marked complete and this scene
        // has closed.
        LoginBonusManager.completeLoginBonusReceving(rootStage);
        closeScene();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LOGIN_BONUS);
        this.farmScene.iconLayer.showButtons(true);
        this.farmScene.mainStatus.setVisible(true);
        // Clears the manager's static link to this flow scene once the flow has ended.
        LoginBonusManager.loginBonusesScene = null;
    }

    @Override
    protected void onBack() {
        // 何もしない
    }
}
