/*
 * Builds the warehouse item grid incrementally: create returns a HorizontalGroup of columns
 * holding up to ROW items each. A repeating action adds one WareHouseItem per run, then pads the
 * last column and removes itself. index, col and endAction live on the builder and are shared with
 * that action, so calling create again does not reset them.
 */
package com.quatera.moo.scene.warehouse;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.warehouse.layout.WareHouseItem;
import com.quatera.moo.scene.warehouse.model.ItemData;

public class ItemLayerBuilder {
	private final RootStage rootStage;
	private final WarehouseScene scene;
	private final Array<ItemData> items;
	private boolean endAction;
	VerticalGroup2 col;
	private int index = 0;
	Action setupAction;

	private static final int ROW = 4;
	private static final float SPACE_Y = 8f;
	private static final float SPACE_X = 4.6f;

	public ItemLayerBuilder(RootStage rootStage, WarehouseScene scene, Array<ItemData> items) {
		this.rootStage = rootStage;
		this.scene = scene;
		this.items = items;
	}

	public HorizontalGroup2 create() {
		final HorizontalGroup2 group;
		if (items.size == 0) {
			group = new HorizontalGroup2();
		} else {
			group = new HorizontalGroup2();
			group.top();
			group.space(SPACE_X);
			group.setScale(0.64f);
			// With 10 items, cols = ceil(10 / 4) = 3 and width = 3 * 150 + 2 * 4.6 = 459.2, before
			// the 0.64 scale.
			int cols = (int) Math.ceil(1f * items.size / ROW);
			float width = cols * 150 + (cols - 1) * SPACE_X;

			group.setSize(width, 624f);

			// 1フレームに1アイテムずつ追加し、最後に空セルで列を埋める
			setupAction = Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					// endAction is set on the run that adds the last item, so padding happens on
					// the following run, which also stops the action.
					if (endAction) {
						group.removeAction(setupAction);
						int left = WarehouseScene.ceiling(items.size, ROW);
						// Spacers fill slots from index, which equals items.size here, up to the
						// value returned by WarehouseScene.ceiling.
						for (int j = index; j < left; j++) {
							Actor spacer = new Actor();
							spacer.setSize(150f, 150f);
							col.addActor(spacer);
						}
					} else {
						// A new column starts for the first item and at index 0, 4, 8 and so on.
						if (col == null || index % ROW == 0) {
							col = new VerticalGroup2();
							col.space(SPACE_Y);
							group.addActor(col);
						}
						ItemData data = items.get(index);
						WareHouseItem item = new WareHouseItem(scene, rootStage, data);
						col.addActor(item);
						scene.addAutoDisposable(item);

						index++;
						if (items.size == index) {
							endAction = true;
						}
					}
				}
			}));
			group.addAction(setupAction);
		}
		return group;
	}
}
