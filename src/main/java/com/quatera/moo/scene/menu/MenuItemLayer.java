/*
 * Base for panels that take the place of the menu's main layer inside MenuScene's window. Each
 * layer starts hidden and fully transparent. The action from getShowAction sets the menu title,
 * builds the subclass content through initLazy once, then shows the layer and fades it in.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.RootStage;

public abstract class MenuItemLayer extends AbstractComponent {
    protected final RootStage rootStage;
    protected MenuScene scene;
    boolean inited = false;

    public MenuItemLayer(RootStage rootStage, MenuScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        setColor(new Color(1, 1, 1, 0));
        setVisible(false);
    }

    public MenuScene getMenuScene() {
        return scene;
    }

    @Override
    public void init() {
    }

    /**
     * Wrapped in Actions.addAction, so the sequence is attached to this layer only when the
     * returned action runs. afterShow runs once the 0.3 second fade-in ends.
     */
    public Action getShowAction(Action afterShow, final String title, int fontSize) {
        Action show = Actions.addAction(
                Actions.sequence(
                        getInitAction(title, fontSize),
                        Actions.show(),
                        Actions.fadeIn(0.3f, Interpolation.fade),
                        afterShow
                ), this);
        return show;
    }

    private Action getInitAction(final String title, final int fontSize) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                scene.title.setText(title, fontSize, 0, Color.BLACK, -1);
                // initLazy runs on the first show only, and later shows reuse what it built.
                if (!inited) {
                    initLazy();
                    inited = true;
                }
            }
        });
    }

    protected abstract void initLazy();

    @Override
    public void dispose() {
        super.dispose();
        scene = null;
    }

}
