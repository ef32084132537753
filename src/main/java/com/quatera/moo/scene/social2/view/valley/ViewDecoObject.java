/*
 * Decoration object for the view-only farm that passes null as the second `DecoObject` constructor
 * argument and keeps the owning `ViewFarmLayer` in its own field.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewDecoObject extends DecoObject {

    ViewFarmLayer viewFarmLayer;

    public ViewDecoObject(RootStage rootStage, ViewFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, null, td, decoImage);
        this.viewFarmLayer = farmLayer;
    }
}
