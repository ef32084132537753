/*
 * Assembles the party table: the seat row, a table image, a grid of hidden icons for each item
 * PartyManager reports as required, a hidden group of three sparkles and three fixed characters,
 * added in that order so later actors draw on top. Most other methods hand off to the seat row or
 * toggle visibility. jumpItem shows the sparkles and gives the item icons to ItemJump along with
 * the finish callback. init must run first, since every field except items is created there.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.ItemJump;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;

/**
 * テーブルに選出した情報すべて
 */
public class PartyTable extends AbstractComponent {
	private LocationOfInvitationChara location;
	private final Array<Actor> items = new Array<>();
	private VerticalGroup2 itemsOnTable;

	private final RootStage rootStage;
	private final PartyScene parent;
	private Group kirakira;

	public PartyTable(RootStage rootStage, PartyScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;
	}

	@Override
	public void init() {
		// Set before the sparkle group is built, because makeKirakira sizes that group from this
		// width and height.
		setSize(360, 252);

		/* 招待されるキャラ */
		location = new LocationOfInvitationChara(rootStage, parent);
		addActor(location);
		PositionUtil.setCenter(location, 0, 20);

		/* テーブル */
		TextureAtlas atlas = rootStage.assetManager.get("image/dinner.txt");
		TextureAtlas.AtlasRegion ar = atlas.findRegion("dinner_table");
		AtlasImage image = new AtlasImage(ar);
		addActor(image);
		image.setScale(0.45f);
		PositionUtil.setAnchor(image, Align.bottom, 0, 20);
		image.setTouchable(Touchable.disabled);

		/* アイテムたち */
		TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		// Icons fill rows of three, two and three. The list must hold at most eight ids, because a
		// ninth would read rowItems[3] and throw ArrayIndexOutOfBoundsException.
		int[] rowItems = {3, 2, 3};
		int spaceX = 50;
		// Negative vertical spacing makes the rows overlap by 90 units before scaling.
		int spaceY = -90;

		itemsOnTable = new VerticalGroup2();
		itemsOnTable.space(spaceY);

		int row = 0;
		int addedItem = 0;
		HorizontalGroup2 rowItem = null;
		// This local list of ids shadows the field items, which is why the icons are added through
		// this.items.
		Array<Integer> items = PartyManager.getAllRequiredItemId(rootStage.gameData);
		for (Integer id : items) {
			String key = "item" + id;
			ar = itemAtlas.findRegion(key);
			AtlasImage image1 = new AtlasImage(ar);
			image1.setTouchable(Touchable.disabled);
			image1.setVisible(false);

			// A new horizontal row starts whenever the count for the current row is zero; its
			// height is taken from that row's first icon.
			if (addedItem == 0) {
				rowItem = new HorizontalGroup2();
				rowItem.space(spaceX);
				rowItem.bottom();
				itemsOnTable.addActor(rowItem);
				rowItem.setHeight(image1.getHeight());
				rowItem.setTouchable(Touchable.disabled);
			}

			this.items.add(image1);
			rowItem.addActor(image1);

			addedItem++;
			// Trace with five ids: icons 1 to 3 fill row 0 and the counter reaches 3 and resets.
			// Icons 4 and 5 then fill row 1, and row advances to 2.
			if (rowItems[row] <= addedItem) {
				row++;
				addedItem = 0;
			}
		}
		itemsOnTable.setTouchable(Touchable.disabled);
		// Sized to its preferred size before centring, so that PositionUtil works from the real
		// extent of the rows.
		itemsOnTable.setSize(itemsOnTable.getPrefWidth(), itemsOnTable.getPrefHeight());
		addActor(itemsOnTable);
		PositionUtil.setCenter(itemsOnTable, 0, -10);
		itemsOnTable.setScale(0.35999998f);

		kirakira = makeKirakira();
		kirakira.setTouchable(Touchable.disabled);
		kirakira.setVisible(false);
		addActor(kirakira);
		kirakira.setScale(0.45f);
		PositionUtil.setCenter(kirakira, 0, -10);

		Group group1 = makeBasicCharas();
		group1.setTouchable(Touchable.disabled);
		group1.setScale(0.55f);
		addActor(group1);
		PositionUtil.setAnchor(group1, Align.bottom, 0, 0);
	}

	/** キラキラエフェクト表示 */
	private void showKirakiraEffect() {
		kirakira.setVisible(true);
	}

	public void hideKirakiraEffect() {
		kirakira.setVisible(false);
	}

	public void jumpItem(Runnable onFinish) {
		showKirakiraEffect();
		// ItemJump receives the icon list built in init; the sparkles stay visible until
		// hideKirakiraEffect is called.
		ItemJump jump = new ItemJump(rootStage, this, items, onFinish);
		jump.startJump();
	}

	public Array<SelectedChara> getSelectedCharas() {
		return location.getSelectedCharas();
	}

	public void hideItems() {
		itemsOnTable.setVisible(false);
	}

	/**
	 * Each call plays the sound and adds a new effect actor centred on the table.
	 */
	public void sparkEffect() {
		rootStage.seManager.play("se/success1.mp3");
		KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
		effect.setScale(0.7f);
		addActor(effect);
		PositionUtil.setCenter(effect, 0, 0);
	}

	@Override
	public void dispose() {
		location.dispose();
	}

	private Group makeKirakira() {
		Group result = new Group();
		result.setSize(getWidth(), getHeight());
		int[] offsetXs = {-120, 0, 120};
		// Three sparkles side by side, centred vertically and 120 units apart.
		for (int x : offsetXs) {
			KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
			result.addActor(kira);
			PositionUtil.setAnchor(kira, Align.center, x, 0);
		}
		return result;
	}

	/**
	 * Three characters fixed by id. Ids 2 and 3 are flipped and placed left of centre, with id 3
	 * sitting 10 units lower, while id 1 is unflipped and to the right.
	 */
	private Group makeBasicCharas() {
		Group result = new Group();
		result.setSize(400, 240);

		Chara chara = CharaHolder.INSTANCE.findById(2);
		CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, 8);
		charaImage.setFlip(true);
		result.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, -220, 0);
		charaImage.setTouchable(Touchable.disabled);

		chara = CharaHolder.INSTANCE.findById(3);
		charaImage = new CharaImage(rootStage.assetManager, chara, 8);
		charaImage.setFlip(true);
		result.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, -70, -10);
		charaImage.setTouchable(Touchable.disabled);

		chara = CharaHolder.INSTANCE.findById(1);
		charaImage = new CharaImage(rootStage.assetManager, chara, 8);
		result.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, 180, 0);
		charaImage.setTouchable(Touchable.disabled);

		return result;
	}

	public void showLocationBackground() {
		location.showLocationBackground();
	}

	public void hideLocationBackground() {
		location.hideLocationBackground();
	}

	public void hideCharaState() {
		// Hides the status of each seated chara; empty seats are skipped by getSelectedCharas.
		for (SelectedChara c : location.getSelectedCharas()) {
			c.hidePointState();
		}
	}

	public Location getCenterLocation() {
		return location.getCenter();
	}
}
