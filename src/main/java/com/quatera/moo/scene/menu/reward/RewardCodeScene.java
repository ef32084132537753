/*
 * Opens the platform text-input prompt for a reward code as soon as the scene initialises, then
 * handles the reply. A reply that is not exactly six characters shows ErrorDialog. A six-character
 * reply shows the loading layer and sends the code through RewardCodeManager. Its callback hides
 * the wait indicator and then either queues RewardDialog and closes both this scene and the menu,
 * or shows ErrorDialog. Cancelling the prompt plays the ok sound and closes this scene. While the
 * loading layer is visible, back presses are ignored.
 */
package com.quatera.moo.scene.menu.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.reward.logic.RewardCodeManager;

/**
 * 報酬コード入力画面
 */
public class RewardCodeScene extends SceneObject {
    private final MenuScene menuScene;
    private final RewardCodeManager manager;

    public RewardCodeScene(RootStage rootStage, MenuScene menuScene) {
        super(rootStage);
        this.menuScene = menuScene;
        manager = new RewardCodeManager(rootStage);
        // Copies the menu's animation flag so this scene uses the same setting as its parent.
        this.useAnimation = menuScene.useAnimation;
    }

    @Override
    protected void init(Group contentLayer) {
        // Every listener and server callback hands its work to runGameThread, so all scene and
        // popup changes happen there.
        final Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(final String inputText) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // セッションエラーやメンテ画面等が表示されている場合は処理をキャンセルしメニュー画面を閉じる
                        if (2 <= rootStage.popupLayer.getQueueSize()) {
                            Logger.debug("セッションエラーやメンテ中と判断しメニュー画面を閉じる");
                            menuScene.closeScene();
                            return;
                        }
                        rootStage.seManager.play("se/ok.wav");
                        // Only the length is checked locally: "ABC12" (5 characters) or an empty
                        // string goes straight to ErrorDialog without any server call.
                        if (inputText.length() != 6) {
                            final ErrorDialog dialog = new ErrorDialog(rootStage);
                            // The error is shown over menuScene before this scene closes, so the
                            // menu stays under the error.
                            dialog.showScene(menuScene);
                            closeScene();
                        } else {
                            final RewardCodeManager.RewardCallback callback = new RewardCodeManager.RewardCallback() {
                                @Override
                                public void onSuccess(final PreRegistrationRes res) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.debug("onSuccess");
                                            // The follow-up is passed as the Runnable argument of
                                            // hideWaitTime rather than run directly.
                                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final RewardDialog dialog = new RewardDialog(rootStage, res.mail, menuScene.farmScene);
                                                    // The reward dialog is queued rather than shown over
                                                    // menuScene, because both this scene and the menu
                                                    // close immediately afterwards.
                                                    dialog.showQueue();
                                                    closeScene();
                                                    menuScene.closeScene();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(final int status) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.debug("onFailure");
                                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Uses the same threshold as the check before
                                                    // sending: if another popup is already queued when
                                                    // the request fails, the menu closes instead of an
                                                    // error being stacked on top.
                                                    if (rootStage.popupLayer.getQueueSize() > 1) {
                                                        menuScene.closeScene();
                                                    } else {
                                                        final ErrorDialog dialog = new ErrorDialog(rootStage);
                                                        dialog.showScene(menuScene);
                                                        closeScene();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            };
                            // The loading layer is shown before sending so onBack ignores back
                            // presses until a callback hides it again.
                            rootStage.loadingLayer.showAndInitWaitMode();
                            manager.sendRewardCode(inputText, callback);
                        }
                    }
                });
            }

            @Override
            public void canceled() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.seManager.play("se/ok.wav");
                        closeScene();
                    }
                });
            }
        };

        final String title = LocalizeHolder.INSTANCE.getText("pt_code");
        final String text = "";
        final String hint = "";
        // The prompt opens with an empty initial text and an empty hint.
        Gdx.input.getTextInput(listener, title, text, hint);
    }

    @Override
    protected void dispose() {
    }

    @Override
    protected void onBack() {
        // Back is swallowed while the loading layer is visible, which covers the time a code
        // request is in flight.
        if (!rootStage.loadingLayer.isVisible()) {
            super.onBack();
        }
    }
}
