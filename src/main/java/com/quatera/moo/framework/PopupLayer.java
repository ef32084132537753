/*
 * Shows popup scenes one at a time from a queue whose head is the popup on screen. post adds a
 * popup and shows it at once only if nothing was showing; each popup's close handler removes the
 * head and shows the next. clearQueueOnNetworkError keeps only the visible popup, and
 * initForReturnToTitle closes everything without animation and empties the queue.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

public class PopupLayer extends Group {
    private final Array<SceneObject> queue = new Array<>();
    private final RootStage rootStage;

    public PopupLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        // The group itself ignores touches; only the popups it holds receive them.
        setTouchable(Touchable.childrenOnly);
    }

    public synchronized void post(SceneObject sceneObject) {
        queue.add(sceneObject);
        // Size 1 means the queue was empty before this post; otherwise the current head's close
        // handler reaches this popup later.
        if (queue.size == 1) {
            showNext();
        }
    }

    public synchronized int getQueueSize() {
        return queue.size;
    }

    private void showNext() {
        if (queue.size == 0) {
            return;
        }
        SceneObject scene = queue.first();
        scene.setOnClose(new Runnable() {
            @Override
            public void run() {
                // Relies on the closing popup still being at index 0.
                queue.removeIndex(0);
                showNext();
            }
        });

        scene.showScene(this);
    }

    synchronized void clearQueueOnNetworkError() {
        if (queue.size == 1) {
            return;
        }
        // libGDX removeRange includes its end index, so with 4 queued this removes indices 1 to 3
        // and keeps the popup on screen.
        queue.removeRange(1, queue.size - 1);
    }

    /**
     * 表示中のポップアップをアニメーションなしで閉じ、キューを空にする。
     */
    public void initForReturnToTitle() {
        // The flag is held true while the popups close and reset afterwards, so code run during
        // the close can see it.
        rootStage.gameData.sessionData.isSuspensionSaveData = true;
        if (rootStage.loadingLayer.isVisible()) {
            rootStage.loadingLayer.clearWaitAction();
            rootStage.loadingLayer.setVisible(false);
        }

        if (queue.size >= 1) {
            SceneObject scene = queue.first();
            // Nested popups inside the head are closed first, also without animation.
            for (Actor child : scene.getChildren()) {
                if (child instanceof SceneObject) {
                    SceneObject childScene = (SceneObject) child;
                    childScene.useAnimation = false;
                    childScene.closeScene();
                }
            }

            // Drop the popups waiting behind the head so its onClose handler has nothing to show.
            queue.truncate(1);
            scene.useAnimation = false;
            scene.closeScene();
        }

        rootStage.gameData.sessionData.isSuspensionSaveData = false;
        // Empties the queue even if the head's close handler did not remove it.
        queue.clear();
    }
}
