/*
 * Builds a popup window listing a limited roulette's end time, the odds for each rarity and the
 * odds for each item, all inside a vertical scroll pane. init lays out the ribbon title, the
 * scrolling content and the close button. Both odds tables extend OddsTable, which stacks a header
 * row, a separator line and one row per element that its subclass supplies, then sizes itself and
 * its wavy background to fit that stack. Odds are an element's share of the summed roulette item
 * weights, times 100. Text objects made here are registered in autoDisposables or in a table's
 * disposables list, so they are released along with their owner.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.limited.model.LimitedItemModel;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LimitedLotOddsScene extends RibbonWindow {
	private final LimitedModelInterface limitedModel;

	public LimitedLotOddsScene(final RootStage rootStage, final LimitedModelInterface limitedModel) {
		super(rootStage);
		this.limitedModel = limitedModel;
	}

	@Override
	protected void init(final Group contentLayer) {
		// The helpers below read the inherited ribbon, title and window, so they run after
		// super.init.
		super.init(contentLayer);
		initTitleRibbon();
		initMainScrollContents();
		initCloseButton();
	}

	private void initTitleRibbon() {
		ribbon.setScale(0.535f);
		ribbon.moveBy(-5, 11);
		title.setFont(1);
		title.setColor(Color.BLACK);
		title.setText(LocalizeHolder.INSTANCE.getText("roulette_odds1"), 25, 0, -1);
		title.moveBy(0, 9);
	}

	private void initMainScrollContents() {
		final ScrollPaneV scroll = new ScrollPaneV(rootStage, createOddsInfomation());
		// The scroll pane takes 75% of the window in each direction, and its content is built
		// before the pane is created.
		scroll.setSize(window.getWidth() * 0.75f, window.getHeight() * 0.75f);
		window.addActor(scroll);
		PositionUtil.setAnchor(scroll, 4, -5, 55);
	}

	/**
	 * Stacks the end-date group, the rarity table and the item table from top to bottom with 35
	 * units between them; pack sizes the group to its children, so the scroll pane gets a real
	 * content height.
	 */
	private Actor createOddsInfomation() {
		final VerticalGroup verticalGroup = new VerticalGroup();
		verticalGroup.padTop(2);
		verticalGroup.padBottom(2);
		verticalGroup.space(35);
		verticalGroup.addActor(createEndDateGroup());
		verticalGroup.addActor(createRarityOddsGroup());
		verticalGroup.addActor(createItemOddsGroup());
		verticalGroup.pack();
		return verticalGroup;
	}

	private Group createEndDateGroup() {
		final Group result = new Group();
		result.setSize(window.getWidth() * 0.6f, 60);

		final TextObject endDateTitleText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(endDateTitleText);
		endDateTitleText.setFont(1);
		endDateTitleText.setText(LocalizeHolder.INSTANCE.getText("w_event_period"), 22, 1, Color.BLACK, -1);
		result.addActor(endDateTitleText);
		PositionUtil.setAnchor(endDateTitleText, 2, -12, 0);

		final AtlasImage line = createLine(rootStage.assetManager);
		line.setScaleX(0.42f);
		result.addActor(line);
		PositionUtil.setAnchor(line, 2, 0, -27);

		final TextObject endDateText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(endDateText);
		endDateText.setFont(1);
		endDateText.setText(getEndDateString(), 22, 1, Color.BLACK, -1);
		result.addActor(endDateText);
		PositionUtil.setAnchor(endDateText, 2, -2, -40);

		return result;
	}

	/**
	 * Formats the end time in the environment's time zone with ":/" between fields and then splits
	 * on it, giving four strings: month, day, two-digit hour and two-digit minute. These become
	 * the format arguments of roulette_odds9. For example, 5 March 09:07 gives "3:/5:/09:/07",
	 * which splits to ["3","5","09","07"]. The cast passes the array as the varargs themselves
	 * rather than as one argument.
	 */
	private String getEndDateString() {
		final long endDateMills = limitedModel.getRouletteEndMillis();
		final TimeZone tz = rootStage.environment.getTimeZone();
		final SimpleDateFormat sdfM = new SimpleDateFormat("M:/d:/HH:/mm");
		sdfM.setTimeZone(tz);
		final String[] splitedDate = sdfM.format(new Date(endDateMills)).split(":/");
		return LocalizeHolder.INSTANCE.getText("roulette_odds9", (Object[]) splitedDate);
	}

	private Group createRarityOddsGroup() {
		final Roulette roulette = limitedModel.getRoulette();
		// The rarity table is titled with the roulette's own title in the session language.
		final Lang lang = rootStage.gameData.sessionData.lang;
		final OddsTable<LimitedItemModel.Rarity> oddsTable = new RarityOddsTable(rootStage, roulette);
		autoDisposables.add(oddsTable);
		return entitle(oddsTable, roulette.getTitle(lang));
	}

	private Group createItemOddsGroup() {
		final OddsTable<LimitedItemModel> oddsTable = new ItemOddsTable(rootStage, limitedModel);
		autoDisposables.add(oddsTable);
		return entitle(oddsTable, LocalizeHolder.INSTANCE.getText("roulette_odds5"));
	}

	/**
	 * Wraps a table with a heading above it. The group is 60% of the window wide and 30 taller
	 * than the table, and the table is anchored 30 below the top; a table 170 high gives a
	 * 200-high group.
	 */
	private Group entitle(final OddsTable<?> oddsTable, final String tableTitle) {
		final Group entitledOddTableGroup = new Group();
		final TextObject titleText = new TextObject(rootStage, 512, 64);
		autoDisposables.add(titleText);
		titleText.setFont(1);
		titleText.setText(tableTitle, 23, 1, Color.BLACK, -1);
		entitledOddTableGroup.addActor(titleText);
		entitledOddTableGroup.addActor(oddsTable);
		entitledOddTableGroup.setSize(window.getWidth() * 0.6f, oddsTable.getHeight() + 30);

		PositionUtil.setAnchor(titleText, 2, 0, 0);
		PositionUtil.setAnchor(oddsTable, 2, 0, -30);
		return entitledOddTableGroup;
	}

	/**
	 * Shared with OddsTable for separator lines; the common atlas must already be loaded in the
	 * AssetManager, since get throws for an asset that is not loaded.
	 */
	static AtlasImage createLine(final AssetManager assetManager) {
		final TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
		return new AtlasImage(commonAtlas.findRegion("common_meter_empty"));
	}

	private void initCloseButton() {
		final CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				LimitedLotOddsScene.this.closeScene();
			}
		};
		// Shrinks the button to 79% of whatever scale CloseButton set, rather than setting an
		// absolute scale.
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = "se/dialog2.wav";
		window.addActor(btn);
		autoDisposables.add(btn);
		PositionUtil.setAnchor(btn, 18, 5, 5);
	}

	/**
	 * Base for both tables, where E is the type a row is built from. Subclasses pass a fixed width
	 * and supply the elements, the header row and the per-row actors; initTable builds them in
	 * that order.
	 */
	private abstract static class OddsTable<E> extends AbstractComponent {
		protected static final float ROW_HEIGHT = 40;
		protected RootStage rootStage;

		/**
		 * Added as a child in the constructor, before initTable adds the table, so it is drawn
		 * beneath the rows.
		 */
		private final WavyRectObject wavyRectObject;
		protected final float width;
		/**
		 * Collects every disposable the table creates, background included; dispose releases them
		 * all.
		 */
		protected final Array<Disposable> disposables;

		protected OddsTable(final RootStage rootStage, final float width) {
			this.rootStage = rootStage;
			this.width = width;
			disposables = new Array<>();
			wavyRectObject = new WavyRectObject(this.rootStage);
			// libGDX reads this int as RGBA8888, so the background is an opaque light grey.
			wavyRectObject.setColor(new Color(0xE7E7E7FF));
			addActor(wavyRectObject);
			disposables.add(wavyRectObject);
		}

		@Override
		public void init() {
			initTable(width);
		}

		protected void initTable(final float rowWidth) {
			final VerticalGroup table = new VerticalGroup();
			table.padTop(3);
			table.padBottom(3);

			// columnName
			table.addActor(createColumnNameRow(rowWidth));

			// column separator
			final AtlasImage line = createLine(rootStage.assetManager);
			// Scales the line so it is 5 units narrower than the row; a 100-wide region in a 490
			// row gets scale 4.85, or 485 wide. A height of 0 means it takes no vertical space in
			// the VerticalGroup, and centre alignment for the origin keeps the scaling centred.
			line.setScaleX((rowWidth - 5) / line.getWidth());
			line.setHeight(0);
			line.setOrigin(1);
			table.addActor(line);

			// rows; null rows are skipped
			final Array<E> elements = getElements();
			// Rows appear top to bottom in the order getElements returns them.
			for (final E element : elements) {
				final Actor row = createRow(element, rowWidth);
				if (row != null) {
					table.addActor(row);
				}
			}

			// Sizing the component to the table triggers sizeChanged, which stretches the
			// background to match.
			table.setSize(rowWidth, table.getPrefHeight());
			addActor(table);
			setSize(table.getWidth(), table.getHeight());
			PositionUtil.setCenter(table, 0, 0);
		}

		protected abstract Array<E> getElements();

		protected abstract Actor createColumnNameRow(final float rowWidth);

		protected abstract Actor createRow(final E rowElement, final float rowWidth);

		/**
		 * Two decimals followed by a percent sign, so 3.14159 gives "3.14%"; String.format uses
		 * the default locale, so the decimal mark follows it.
		 */
		protected static String getFormatedOddsText(final float odds) {
			return String.format("%.2f", odds) + "%";
		}

		/**
		 * Maps a rarity to its localized label; any other value is logged at debug level and shown
		 * as an empty string.
		 */
		protected static String getRarityText(final LimitedItemModel.Rarity rarity) {
			final String text;
			if (rarity == LimitedItemModel.Rarity.SUPER_RARE) {
				text = LocalizeHolder.INSTANCE.getText("roulette_rare3");
			} else if (rarity == LimitedItemModel.Rarity.RARE) {
				text = LocalizeHolder.INSTANCE.getText("roulette_rare2");
			} else if (rarity == LimitedItemModel.Rarity.NORMAL) {
				text = LocalizeHolder.INSTANCE.getText("roulette_rare1");
			} else {
				Logger.debug("予期せぬレアリティ検出");
				text = "";
			}
			return text;
		}

		/**
		 * SUPER_RARE and RARE get fixed RGBA8888 colours, and every other rarity, including
		 * NORMAL, is black.
		 */
		protected static Color getRarityTextColor(final LimitedItemModel.Rarity rarity) {
			return (rarity == LimitedItemModel.Rarity.SUPER_RARE)
					? new Color(0xB1291AFF)
					: (rarity == LimitedItemModel.Rarity.RARE)
					? new Color(0x003E88C6)
					: Color.BLACK;
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			wavyRectObject.setSize(getWidth(), getHeight());
			PositionUtil.setCenter(wavyRectObject, 0, 0);
		}

		@Override
		public void dispose() {
			for (final Disposable disposable : disposables) {
				disposable.dispose();
			}
		}
	}

	/**
	 * 490 wide, with one row per item model, in the order the model returns them, showing rarity,
	 * name and odds.
	 */
	private static class ItemOddsTable extends OddsTable<LimitedItemModel> {
		private final LimitedModelInterface limitedModel;

		public ItemOddsTable(final RootStage rootStage, final LimitedModelInterface limitedModel) {
			super(rootStage, 490);
			this.limitedModel = limitedModel;
		}

		/**
		 * The headings use the same anchor codes as the columns in createRow, so each heading sits
		 * over its column.
		 */
		@Override
		protected Actor createColumnNameRow(final float rowWidth) {
			final Group result = new Group();
			result.setSize(rowWidth, ROW_HEIGHT);

			final TextObject rarityText = new TextObject(rootStage, 256, 64);
			disposables.add(rarityText);
			rarityText.setColor(Color.BLACK);
			rarityText.setFont(1);
			rarityText.setText(LocalizeHolder.INSTANCE.getText("roulette_odds6"), 22, 4, -1);
			result.addActor(rarityText);
			PositionUtil.setAnchor(rarityText, 8, 10, 0);

			final TextObject decoNameText = new TextObject(rootStage, 256, 64);
			disposables.add(decoNameText);
			decoNameText.setColor(Color.BLACK);
			decoNameText.setFont(1);
			decoNameText.setText(LocalizeHolder.INSTANCE.getText("roulette_odds7"), 22, 0, -1);
			result.addActor(decoNameText);
			PositionUtil.setAnchor(decoNameText, 1, 0, 0);

			final TextObject oddsText = new TextObject(rootStage, 256, 64);
			disposables.add(oddsText);
			oddsText.setColor(Color.BLACK);
			oddsText.setFont(1);
			oddsText.setText(LocalizeHolder.INSTANCE.getText("roulette_odds4"), 22, 8, -1);
			result.addActor(oddsText);
			PositionUtil.setAnchor(oddsText, 16, -10, 0);

			return result;
		}

		@Override
		protected Actor createRow(final LimitedItemModel itemModel, final float rowWidth) {
			final Group result = new Group();
			result.setSize(rowWidth, ROW_HEIGHT);

			final TextObject rarityText = new TextObject(rootStage, 256, 64);
			disposables.add(rarityText);
			rarityText.setColor(getRarityTextColor(itemModel.rarity));
			rarityText.setFont(1);
			rarityText.setText(getRarityText(itemModel.rarity), 21, 4, -1);
			result.addActor(rarityText);
			PositionUtil.setAnchor(rarityText, 8, 15, 0);

			final TextObject decoNameText = new TextObject(rootStage, 512, 64);
			disposables.add(decoNameText);
			decoNameText.setColor(Color.BLACK);
			decoNameText.setFont(1);
			// The item name comes from its shop entry, in the session language.
			decoNameText.setText(itemModel.shop.getName(rootStage.gameData.sessionData.lang), 21, 0, -1);
			result.addActor(decoNameText);
			PositionUtil.setAnchor(decoNameText, 1, 0, 0);

			final TextObject oddsText = new TextObject(rootStage, 256, 64);
			disposables.add(oddsText);
			oddsText.setColor(Color.BLACK);
			// Font 2 is used for the odds figure, unlike the other labels.
			oddsText.setFont(2);
			oddsText.setText(getFormatedOddsText(getOddsOf(itemModel)), 21, 8, -1);
			result.addActor(oddsText);
			PositionUtil.setAnchor(oddsText, 16, -15, 0);

			return result;
		}

		/**
		 * Sums the weights of every roulette item, and separately of those whose id equals the
		 * row's shop id, then returns their ratio as a percent. Weights 10, 30 and 60 with the
		 * match on 30 give 30/100*100 = 30. Duplicate ids add together. An empty or all-zero list
		 * gives 0/0, which is NaN in float arithmetic. The sum is recomputed for each row.
		 */
		private float getOddsOf(final LimitedItemModel itemModel) {
			float totalWeight = 0;
			float itemWeight = 0;
			for (final Item item : limitedModel.getRoulette().itemSets.items) {
				totalWeight += item.weight;
				if (itemModel.shop.id == item.id) {
					itemWeight += item.weight;
				}
			}

			return (itemWeight / totalWeight) * 100;
		}

		@Override
		protected Array<LimitedItemModel> getElements() {
			return limitedModel.getItemModels();
		}
	}

	/**
	 * 285 wide, with one row per rarity; a rarity with no weight in the roulette gets no row.
	 */
	private static class RarityOddsTable extends OddsTable<LimitedItemModel.Rarity> {
		private final Roulette roulette;

		public RarityOddsTable(final RootStage rootStage, final Roulette roulette) {
			super(rootStage, 285);
			this.roulette = roulette;
		}

		@Override
		protected Actor createColumnNameRow(final float rowWidth) {
			final Group result = new Group();
			result.setSize(rowWidth, ROW_HEIGHT);

			final TextObject rarityText = new TextObject(rootStage, 256, 64);
			disposables.add(rarityText);
			rarityText.setColor(Color.BLACK);
			rarityText.setFont(1);
			rarityText.setText(LocalizeHolder.INSTANCE.getText("roulette_odds6"), 22, 4, -1);
			result.addActor(rarityText);
			PositionUtil.setAnchor(rarityText, 8, 10, 0);

			final TextObject oddsText = new TextObject(rootStage, 256, 64);
			disposables.add(oddsText);
			oddsText.setColor(Color.BLACK);
			oddsText.setFont(1);
			oddsText.setText(LocalizeHolder.INSTANCE.getText("roulette_odds4"), 22, 8, -1);
			result.addActor(oddsText);
			PositionUtil.setAnchor(oddsText, 16, -10, 0);

			return result;
		}

		@Override
		protected Actor createRow(final LimitedItemModel.Rarity rarity, final float rowWidth) {
			final Actor result;

			final float rarityOdds = getOddsOf(rarity);
			// Returning null makes initTable skip this rarity, so only rarities present in the
			// roulette are listed.
			if (rarityOdds == 0.0f) {
				result = null;
			} else {
				final Group group = new Group();
				group.setSize(rowWidth, ROW_HEIGHT);
				result = group;

				final TextObject rarityText = new TextObject(rootStage, 256, 64);
				disposables.add(rarityText);
				rarityText.setColor(getRarityTextColor(rarity));
				rarityText.setFont(1);
				rarityText.setText(getRarityText(rarity), 21, 4, -1);
				group.addActor(rarityText);
				PositionUtil.setAnchor(rarityText, 8, 15, 0);

				final TextObject oddsText = new TextObject(rootStage, 256, 64);
				disposables.add(oddsText);
				oddsText.setColor(Color.BLACK);
				oddsText.setFont(2);
				oddsText.setText(getFormatedOddsText(rarityOdds), 21, 8, -1);
				group.addActor(oddsText);
				PositionUtil.setAnchor(oddsText, 16, -15, 0);
			}

			return result;
		}

		/**
		 * Like the item version, but each roulette item is looked up in ShopHolder by id and its
		 * rarity derived from that entry. Items weighted 10 and 30 that are SUPER_RARE, out of a
		 * total of 200, give 40/200*100 = 20.
		 */
		private float getOddsOf(final LimitedItemModel.Rarity rarity) {
			float totalWeight = 0;
			float rarityWeight = 0;
			for (final Item item : roulette.itemSets.items) {
				totalWeight += item.weight;
				if (LimitedItemModel.getRarity(ShopHolder.INSTANCE.findById(item.id)) == rarity) {
					rarityWeight += item.weight;
				}
			}

			return (rarityWeight / totalWeight) * 100;
		}

		@Override
		protected Array<LimitedItemModel.Rarity> getElements() {
			// Fixed order, from the highest rarity down, which is also the row order on screen.
			return Array.with(
					LimitedItemModel.Rarity.SUPER_RARE,
					LimitedItemModel.Rarity.RARE,
					LimitedItemModel.Rarity.NORMAL);
		}
	}
}
