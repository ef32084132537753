/*
 * Builds a confirmation dialog around an icon actor supplied by the caller. The title and button
 * labels are localized lookups, the ruby amount goes to the base dialog, and each concrete
 * subclass must implement onOK to define the OK action.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

abstract public class ShortCreateHomeConfirmDialog extends AbstractConfirmDialog{
    private Actor decoImage;

    public ShortCreateHomeConfirmDialog(RootStage rootStage, Actor decoImage, int ruby) {
        super(rootStage, ruby);
        this.decoImage = decoImage;
    }

    @Override
    protected String getTitleText() {
        return LocalizeHolder.INSTANCE.getText("home_create12");
    }

    @Override
    protected String getButtonText() {
        return LocalizeHolder.INSTANCE.getText("function_text19", "");
    }

    @Override
    protected Actor getIconImage() {
        return decoImage;
    }

    @Override
    public abstract void onOK();
}
