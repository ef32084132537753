/*
 * A round button tied to one land type. The land type and the root stage are passed to the
 * constructor, and the land type is kept in a final field. Its click handler has an empty body.
 */
package com.quatera.moo.scene.shop;

import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;

public class LandDescriptionButton extends RoundButton {
    private final ChangeLandManager.LandType landType;

    public LandDescriptionButton(final RootStage rootStage, final ChangeLandManager.LandType landType) {
        super(rootStage);
        this.landType = landType;
    }

    @Override
    public void onClick() {

    }

    private enum LandTypePresentation {
        NORMAL,
        SNOW
    }
}
