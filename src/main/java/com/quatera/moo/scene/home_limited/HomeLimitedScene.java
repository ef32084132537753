/*
 * Shows a full-screen view of pack cells laid out in a horizontal row, over a tiled background
 * with a ribbon, two character illustrations, a localized title and a close button. init loads the
 * HOME_LIMITED atlas and waits for it, builds the fixed decorations, then calls refresh once after
 * 0.2 s. refresh rebuilds the private CellPane from the cell models that HomeLimitedModel
 * supplies, resets the ribbon and updates the model's displayed packs. The owning HomeScene is
 * hidden once the show animation finishes and shown again when the close animation starts. Closing
 * also refreshes the storage badge count and runs the home tutorial check.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_limited.layout.Cell;
import com.quatera.moo.scene.home_limited.layout.LimitedBg;
import com.quatera.moo.scene.home_limited.layout.Ribbon;
import com.quatera.moo.scene.home_limited.model.CellModel;
import com.quatera.moo.scene.home_limited.model.HomeLimitedModel;

public class HomeLimitedScene extends SceneObject {
	public final HomeScene homeScene;

	private final HomeLimitedModel model;
	private final CellPane cellPane;
	private final Ribbon ribbon;

	public HomeLimitedScene(final RootStage root, final HomeScene homeScene) {
		super(root);
		this.homeScene = homeScene;
		this.model = new HomeLimitedModel(root.gameData);
		this.cellPane = new CellPane();
		this.ribbon = new Ribbon(root);
		// The scale is multiplied rather than set, so any scale Ribbon applied in its own
		// constructor is kept and then reduced to 90%.
		if (RootStage.isIPhoneX) {
			this.ribbon.setScale(this.ribbon.getScaleX() * 0.9f);
		}
	}

	@Override
	protected void init(Group uiLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
		// finishLoading blocks until every queued asset is loaded, so the assetManager.get calls
		// below and in the cells find their atlases instead of failing on unloaded assets.
		rootStage.assetManager.finishLoading();
		LimitedBg limitedBg = new LimitedBg(rootStage);
		uiLayer.addActor(limitedBg);
		PositionUtil.setCenter(limitedBg, 0, 0);

		TextureAtlas atlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
		WavyBorderObject border = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79.0f);
		uiLayer.addActor(border);

		AtlasImage chara1 = new AtlasImage(atlas.findRegion("set_illust_chara1"));
		chara1.setScale(chara1.getScaleX() * 0.5f);
		uiLayer.addActor(chara1);
		PositionUtil.setAnchor(chara1, Align.bottomLeft, 10, 0);
		AtlasImage chara2 = new AtlasImage(atlas.findRegion("set_illust_chara2"));
		chara2.setScale(chara2.getScaleX() * 0.5f);
		uiLayer.addActor(chara2);
		PositionUtil.setAnchor(chara2, Align.bottomRight, -10, 0);

		autoDisposables.add(ribbon);
		uiLayer.addActor(ribbon);
		PositionUtil.setAnchor(ribbon, Align.bottom, 0, 10);

		// The cell pane is first built by this delayed action, not during init, and only joins
		// autoDisposables when the action runs; dispose() also disposes it directly.
		this.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
			@Override public void run() {
				autoDisposables.add(cellPane);
				HomeLimitedScene.this.refresh();
			}
		})));

		{
			TextObject to = new TextObject(rootStage, 512, 64);
			autoDisposables.add(to);
			to.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("home_pack1");
			to.setText(text, 29, 0, Color.WHITE, -1);
			uiLayer.addActor(to);
			PositionUtil.setAnchor(to, Align.top, 0, 0);
		}

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				HomeLimitedScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		uiLayer.addActor(closeButton);
		// The corner offsets move the button inward from the top-right corner by 5 px plus the
		// device's corner inset on each axis.
		float offsetX = PositionUtil.IPhoneX.getCornerOffsetX();
		float offsetY = PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(closeButton, Align.topRight, -5 - offsetX, -5 - offsetY);

	}

	@Override
	protected void dispose() {
		// Unloads the atlas loaded in init and releases the cells' text resources.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
		cellPane.dispose();
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The new-deco count is read after super.closeScene(), so the farm icon badge reflects
		// whatever this scene changed in gameData.
		int size = HomeDataManager.getNewDecoSize(rootStage.gameData);
		homeScene.farmScene.iconLayer.showHomeStorageBadge(size);
		homeScene.checkTutorial();
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		homeScene.setVisible(false);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		homeScene.setVisible(true);
	}

	/**
	 * The pane is faded out and emptied, then added back to contentLayer and recentred. The ribbon
	 * is reset and the model's displayed packs are updated only after the pane has been rebuilt.
	 */
	public void refresh() {
		cellPane.reset();
		contentLayer.addActor(cellPane);
		PositionUtil.setCenter(cellPane, 0, 0);
		ribbon.reset();
		model.updateDisplayedPacks();
	}

	private class CellPane extends AbstractComponent {
		/**
		 * Ordered, with an initial capacity of 4, holding the cells built by init so dispose can
		 * reach them.
		 */
		private final Array<Cell> cells = new Array<>(true, 4, Cell.class);

		@Override
		public void init() {
			Group scrollGroup = new Group();
			// Width starts at 30 as a left margin. Each cell adds a 50 px gap plus its own width
			// and is placed flush with the new right edge at y = 30. Two cells 200 wide give
			// widths 280 and 530, cells at x 80 and 330, and a final width of 560 after the
			// trailing 30.
			scrollGroup.setSize(30, 0);
			Array<CellModel> cellModels = model.createCellModels();
			for (int i = 0, size = cellModels.size; i < size; i++) {
				Cell cell = new Cell(rootStage, HomeLimitedScene.this, cellModels.get(i), i);
				cells.add(cell);
				scrollGroup.addActor(cell);
				scrollGroup.setHeight(Math.max(scrollGroup.getHeight(), cell.getHeight()));
				scrollGroup.setWidth(scrollGroup.getWidth() + 50 + cell.getWidth());
				cell.setPosition(scrollGroup.getWidth() - cell.getWidth(), 30);
			}

			scrollGroup.setWidth(scrollGroup.getWidth() + 30);

			// This size is replaced in both branches below. Content wider than the stage goes into
			// a horizontal scroll pane narrowed by the sensor-housing offset and 30 px taller,
			// with arrows 8 px in from each side. Otherwise the group is added directly.
			this.setSize(Math.max(scrollGroup.getWidth(), RootStage.GAME_WIDTH), scrollGroup.getHeight());
			if (scrollGroup.getWidth() > RootStage.GAME_WIDTH) {
				ScrollPaneH scrollPane = new ScrollPaneH(rootStage, scrollGroup);
				addActor(scrollPane);
				float scrollWidth = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset();
				scrollPane.setSize(scrollWidth, scrollGroup.getHeight() + 30);
				setSize(scrollPane.getWidth(), scrollPane.getHeight());
				PositionUtil.setCenter(scrollPane, 0, 0);
				AtlasImage[] arrows = scrollPane.getAtlasImageArrows();
				addActor(arrows[0]);
				addActor(arrows[1]);
				float positionX = PositionUtil.IPhoneX.getSensorHousingOffset();
				PositionUtil.setAnchor(arrows[0], Align.left, 8 + positionX, 0);
				PositionUtil.setAnchor(arrows[1], Align.right, -8 - positionX, 0);
			} else {
				addActor(scrollGroup);
				setSize(scrollGroup.getWidth(), scrollGroup.getHeight());
				PositionUtil.setCenter(scrollGroup, 0, 0);
			}
		}

		@Override
		public void dispose() {
			for (Cell cell : cells) {
				cell.dispose();
			}
			// Clearing stops a later init from appending new cells after disposed ones.
			cells.clear();
		}

		public void reset() {
			// The pane is detached, its cells are disposed and its children are dropped, then it
			// starts fully transparent and fades in over 0.3 s.
			this.remove();
			this.dispose();
			this.clear();
			getColor().a = 0;
			addAction(Actions.fadeIn(0.3f, Interpolation.fade));
		}
	}
}
