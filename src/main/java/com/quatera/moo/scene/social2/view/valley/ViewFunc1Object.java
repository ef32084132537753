/*
 * Shows a crop tile in a viewed farm by hiding the deco image and drawing, in decoFront, a crop
 * sprite chosen by how long ago the crop was set, with a sparkle effect once it is fully grown. A
 * repeating action calls refresh every half second, so growth stages advance while the farm is on
 * screen.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc1Object extends DecoObject {
	/**
	 * Optional actor kept at this object's position by setTilePosition.
	 */
	public Actor landLayerObject = null;

	KiraEffectObject kira;

	public ViewFunc1Object(final RootStage rootStage, final ViewFarmLayer farmLayer,
			final TileData td, final DecoImage decoImage) {
		super(rootStage, null, td, decoImage);

		decoImage.setVisible(false);

		kira = new KiraEffectObject(rootStage.assetManager);
		addActor(kira);
		PositionUtil.setAnchor(kira, 4, 0, 0);
		kira.setScale(0.66f);
		kira.setVisible(false);

		// The delay is inside forever, so refresh repeats every 0.5 s for as long as the actor
		// lives.
		this.addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}))));
	}

	@Override
	public void refresh() {
		// Cleared each time so repeated refreshes do not stack crop sprites.
		decoFront.clearChildren();

		if (td.item_id > 0) {
			int state = 1;// 成長度合い
			// Milliseconds since the crop was set, compared against the item's required time
			// below.
			long time = System.currentTimeMillis() - td.set_time;
			Item item = ItemHolder.INSTANCE.findById(td.item_id);
			// Worked case: required_sec 600 gives 600000 ms; up to 300000 ms is stage 1, above
			// that stage 2, from 600000 ms stage 3.
			int hatakeTime = item.required_sec * 1000;
			/*
			 * 時間によって成長の段階を変更する
			 */
			if (time >= hatakeTime) {
				state = 3;
			} else if (time > hatakeTime / 2) {
				state = 2;
			}

			TextureAtlas atlas = rootStage.assetManager
					.get(TextureAtlasConstants.CROP);
			// For item 12 at stage 2 the region name is "item12-crop2".
			String spName = "item"
					+ td.item_id + "-" + "crop" + state;
			TextureAtlas.AtlasRegion sp = atlas.findRegion(spName);
			// When no region matches, nothing is drawn, but the sparkle still follows the stage.
			if (sp != null) {// 該当する画像があれば表示
				AtlasImage crop = new AtlasImage(sp);
				crop.setScale(DecoImage.BASE_SCALE);
				decoFront.addActor(crop);
				PositionUtil.setAnchor(crop, 4, 0, 0);
			}

			kira.setVisible(state == 3);
		} else {
			if (kira != null) kira.setVisible(false);
		}
	}

	@Override
	public void setTilePosition(int tx, int ty) {
		super.setTilePosition(tx, ty);
		if (landLayerObject != null) {
			landLayerObject.setPosition(getX(), getY());
		}
	}
}
