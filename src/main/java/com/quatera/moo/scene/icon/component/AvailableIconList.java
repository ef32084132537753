/*
 * Builds a scrollable four-column grid of the player's available icons. init creates one tile per
 * available id and flags the core icon and the ones in the new-icon set. It then clears that set
 * in the profile. Tiles are kept in a map keyed by their model and reused each time the grid is
 * rebuilt. updateIconList sorts the models with the current sort type, fills rows left to right
 * and pads the last row with blank actors. It then scales the grid to the scroll pane's width.
 * Tile clicks reach the abstract onSelected with the icon id, and scroll arrows are added only
 * when the scaled grid is taller than the pane.
 */
package com.quatera.moo.scene.icon.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.scene.icon.IconModel;
import com.quatera.moo.scene.icon.IconSortType;

import java.util.Set;

public abstract class AvailableIconList extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * The tiles are created once in init and survive re-sorts, because only their order in the
	 * rows changes.
	 */
	private final ObjectMap<IconModel, AvailableIconComponent> availableIconComponents;
	private Group iconList;
	private ScrollPaneV scrollPaneV;
	private IconSortType currentIconSortType;

	public AvailableIconList(RootStage rootStage, IconSortType defaultSortType) {
		this.rootStage = rootStage;
		this.availableIconComponents = new ObjectMap<>();
		this.currentIconSortType = defaultSortType;
	}

	@Override
	public void init() {
		Set<Integer> newIcons = ProfileManager.getNewIcons(rootStage.gameData);
		for(Integer availableIconId : ProfileManager.getAvailableIcons(rootStage.gameData)) {
			Icon icon = IconHolder.INSTANCE.findById(availableIconId);
			int obtainedOrderPriority = ProfileManager.getObtainedOrderPriority(rootStage.gameData, availableIconId);
			// True for the single icon matching the icon id stored in core data.
			boolean isCoreIcon = icon.id == rootStage.gameData.coreData.icon_id;
			boolean isNew = newIcons.contains(icon.id);

			IconModel iconModel = new IconModel(icon, obtainedOrderPriority, isCoreIcon, isNew);
			availableIconComponents.put(iconModel, new AvailableIconComponent(rootStage, iconModel) {
				@Override
				protected void onClicked() {
					AvailableIconList.this.onSelected(this.iconModel.mainInfo.id);
				}
			});
		}
		// newIcons was read before this call, so the flags computed in the loop above keep their
		// values.
		ProfileManager.clearNewIcons(rootStage.gameData);

		final TextureAtlas iconEditAtlas = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);
		AtlasImage background = new AtlasImage(iconEditAtlas.findRegion("icon_window"));
		final float scale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		background.setScale(scale);
		setSize(background.getWidth() * scale, background.getHeight() * scale);
		addActor(background);
		PositionUtil.setCenter(background, 0, 0);

		iconList = new Group();
		scrollPaneV = new ScrollPaneV(rootStage, iconList);
		// The pane is inset 35 in width and 25 in height from the scaled background, and is
		// anchored 16 below the top.
		final float scrollPaneWidth = getWidth() - 35;
		final float scrollPaneHeight = getHeight() - 25;
		scrollPaneV.setSize(scrollPaneWidth, scrollPaneHeight);
		addActor(scrollPaneV);
		PositionUtil.setAnchor(scrollPaneV, Align.top, 0, -16);

		// This must follow the pane's setSize, because the grid scale is taken from the pane
		// width.
		updateIconList();

		// scroll arrows only when the list doesn't fit
		if (iconList.getHeight() > scrollPaneV.getHeight()) {
			final AtlasImage[] arrows = scrollPaneV.getAtlasImageArrows();

			addActor(arrows[0]);
			PositionUtil.setAnchor(arrows[0], Align.top, 0, 0);
			addActor(arrows[1]);
			PositionUtil.setAnchor(arrows[1], Align.bottom, 0, 0);
			arrows[0].setOrigin(Align.center);
			arrows[1].setOrigin(Align.center);
		}
	}

	private void updateIconList() {
		// This drops the previous matrix, and the same tile actors are added again to fresh rows.
		iconList.clear();

		Array<IconModel> iconModels = availableIconComponents.keys().toArray();
		// The sort type acts as the comparator, so the tile order follows it.
		iconModels.sort(currentIconSortType);

		int rowCount = getRowCount();
		int columnCount = getColumnCount();

		VerticalGroup iconMatrix = new VerticalGroup();
		for (int row = 0; row < rowCount; row++) {
			HorizontalGroup horizontalGroup = new HorizontalGroup();
			for (int column = 0; column < columnCount; column++) {
				int index = row * columnCount + column;
				// Cells beyond the last icon get a blank actor of tile size, so a short last row
				// keeps the same width as full rows.
				if (iconModels.size <= index) {
					Actor mock = new Actor();
					mock.setSize(AvailableIconComponent.WIDTH, AvailableIconComponent.HEIGHT);
					horizontalGroup.addActor(mock);
				} else {
					final IconModel iconModel = iconModels.get(index);
					AvailableIconComponent iconComponent = availableIconComponents.get(iconModel);
					horizontalGroup.addActor(iconComponent);
					// checkerboard background
					if(row % 2 == 0 && column % 2 == 0 || row % 2 == 1 && column % 2 == 1) {
						// Gray when row and column have the same parity: (0,0) and (1,1) are gray,
						// (0,1) and (1,0) are not. Hiding resets tiles that moved to a new
						// position after a re-sort.
						iconComponent.showBackgroundGray();
					} else {
						iconComponent.hideBackgroundGray();
					}
				}
			}
			horizontalGroup.pack();
			iconMatrix.addActor(horizontalGroup);
		}
		iconMatrix.pack();
		// With the groups' default zero spacing, a full row is 4 × 182 = 728 wide, so a pane 546
		// wide gives a scale of 0.75.
		float iconMatrixScale = scrollPaneV.getWidth() / iconMatrix.getWidth();
		iconMatrix.setScale(iconMatrixScale);
		final float iconListWidth = iconMatrix.getWidth() * iconMatrixScale;
		final float iconListHeight = iconMatrix.getHeight() * iconMatrixScale;
		iconList.setSize(iconListWidth, iconListHeight);
		iconList.addActor(iconMatrix);

		// This is nonzero only when the scaled grid is shorter than the pane, and the gap then
		// offsets the matrix's top anchor.
		final float matrixOffsetY = Math.max(scrollPaneV.getHeight() - iconList.getHeight(), 0);
		PositionUtil.setAnchor(iconMatrix, Align.top, 0, matrixOffsetY);
		PositionUtil.setAnchor(iconList, Align.center, 0, 0);
	}

	private int getRowCount() {
		int iconCount = availableIconComponents.size;
		// Ceiling division: 9 icons give (8 / 4) + 1 = 3 rows, and 0 icons give 0 rows.
		int rowCount = (iconCount == 0) ? 0 : ((iconCount - 1) / getColumnCount()) + 1;
		return rowCount;
	}

	private int getColumnCount() {
		return 4;
	}

	public abstract void onSelected(int id);

	public void updateSortType(IconSortType iconSortType) {
		// Picking the current type again skips the rebuild.
		if (currentIconSortType == iconSortType) {
			return;
		}

		currentIconSortType = iconSortType;
		updateIconList();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The tiles in the map are disposed here one by one.
		for(AvailableIconComponent iconComponent : this.availableIconComponents.values()) {
			iconComponent.dispose();
		}
	}
}
