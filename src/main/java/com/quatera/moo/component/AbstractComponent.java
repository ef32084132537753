package com.quatera.moo.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * Base class for components that set up their children in init().
 */
public abstract class AbstractComponent extends Group implements Disposable {

    /**
     * Calls init() once the component has been attached to a parent.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // init runs again every time the component is attached, so adding it to a parent twice
        // runs init twice.
        if (parent != null) {
            init();
        }
    }

    public abstract void init();

    @Override
    public void dispose() {
    }
}
