/*
 * Overlay for debug-mode packages that shows frame rate and memory use in a corner text object,
 * refreshed every two seconds, and never takes touch input. It stays hidden unless the package is
 * a debug build and the lowest bit of rootStage.debugMode is set, whatever visibility is
 * requested.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.BitmapTextObject;

/**
 * DebugMode時のみ表示されるLayer
 */
public class DebugLayer extends Group implements Disposable {
    private final RootStage rootStage;
    private BitmapTextObject textObject;

    public DebugLayer(final RootStage rootStage) {
        this.rootStage = rootStage;
        // The text object is created and disposed in every build, but it is only added to the
        // layer in debug packages.
        textObject = new BitmapTextObject(rootStage, 64, 64);

        if (PackageType.isDebugModePackage()) {
            setSize(rootStage.getWidth(), rootStage.getHeight());
            setTouchable(Touchable.disabled);

            textObject.setSize(64, 64);
            textObject.setFont(2);
            addActor(textObject);
            PositionUtil.setAnchor(textObject, 16, 0, 0);
            // refresh fps and memory usage every 2 seconds
            addAction(Actions.forever(Actions.delay(2.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    final int fps = Gdx.graphics.getFramesPerSecond();
                    // Heap figures are shown in whole mebibytes: a Java heap of 50,331,648 bytes
                    // shows as 48.
                    final String text = fps + "fps\n" + Gdx.app.getJavaHeap() / 1024 / 1024 + "/"
                            + Runtime.getRuntime().totalMemory() / 1024 / 1024;
                    textObject.setText(text, 18, 8, Color.RED, -1);
                }
            }))));
            // This call goes through the override below, so the layer only shows if the debugMode
            // bit is already set.
            setVisible(true);
        }
    }

    @Override
    public void dispose() {
        textObject.dispose();
    }

    @Override
    public void setVisible(final boolean isShow) {
        if (!PackageType.isDebugModePackage()) {
            super.setVisible(false);
        } else if ((rootStage.debugMode & 1) == 0) {
            super.setVisible(false);
        } else {
            super.setVisible(isShow);
        }
    }
}
