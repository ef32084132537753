/*
 * Abstract grid cell for one island treasure, used by TreasureIconList. init sizes the cell, adds
 * a hidden background box stretched to the cell, adds the treasure image in the owned or unowned
 * form as checked at that moment, and registers a click listener that forwards to the subclass's
 * onClicked. The inited flag makes repeated init calls do nothing, and it makes setBgFillVisible a
 * no-op before init.
 */
package com.quatera.moo.scene.nyoroisland.treasure.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.IslandTreasureImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.IslandTreasureManager;

/**
 * TreasureIconList内でセットで表示されるコンポーネント
 * TreasureIconのImageやBg、ClickListenerなどを有する
 */
public abstract class TreasureIconComponent extends AbstractComponent {
	/**
	 * Public and shared: TreasureIconList also uses these to size its empty placeholder cells, so
	 * the grid stays even.
	 */
	public static float WIDTH = 182;
	public static float HEIGHT = 186.5f;

	private final RootStage rootStage;
	protected final IslandTreasure islandTreasure;
	private boolean inited = false;
	private AtlasImage bgImage;

	public TreasureIconComponent(final RootStage rootStage, final IslandTreasure islandTreasure) {
		this.rootStage = rootStage;
		this.islandTreasure = islandTreasure;
	}

	@Override
	public void init() {
		if (inited) return;
		setSize(WIDTH, HEIGHT);

		final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		bgImage = new AtlasImage(atlas.findRegion("collection_window_box"));
		// The scale is stretched so the box covers the whole cell; for example, a region 91 wide
		// at scale 1 gets scaleX 2 and spans 182.
		bgImage.setScaleX((bgImage.getScaleX() * getWidth()) / (bgImage.getWidth()));
		bgImage.setScaleY((bgImage.getScaleY() * getHeight()) / (bgImage.getHeight()));
		bgImage.setVisible(false);
		addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);

		IslandTreasureImage icon = new IslandTreasureImage(islandTreasure, rootStage.assetManager, IslandTreasureManager.hasIslandTreasure(rootStage.gameData, islandTreasure));
		icon.setScale(1.3f / TextureAtlasConstants.ISLAND_TREASURE_SCALE);
		addActor(icon);
		PositionUtil.setCenter(icon, 0, 1);
		addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				// Clicks from any pointer but the first are ignored, so a second finger cannot
				// select.
				if (event.getPointer() > 0) {
					return;
				}
				onClicked();
			}
		});

		// Set only after every child exists, because setBgFillVisible relies on it to know that
		// bgImage is non-null.
		inited = true;
	}

	public void setBgFillVisible(final boolean visible) {
		if (!inited) return;
		bgImage.setVisible(visible);
	}

	/**
	 * Click時に呼び出される
	 */
	protected abstract void onClicked();
}
