/*
 * Pages through candidate characters five per page. init does nothing for an empty list. Otherwise
 * it sorts the characters, builds one HorizontalGroup2 row of CandidateChara tiles per page and
 * shows the page at index inside charaLocation. The previous and next buttons move index within
 * range. Each button's forever action re-checks its visibility every frame, so it hides at the
 * ends. updateCharaStatus syncs the tiles with the PartyModel's invitations, and dispose disposes
 * every tile.
 */
package com.quatera.moo.scene.party.candidate;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.model.PartyModel;

import java.util.Comparator;

/**
 * 候補キャラ群
 */
public class LocationOfCandidateChara extends AbstractComponent {
	private final RootStage rootStage;
	private final PartyScene parent;
	private final PartyModel model;
	private final Array<Chara> charas;
	private final Group charaLocation = new Group();
	private AbstractButton previousButton;
	private AbstractButton nextButton;
	private Array<Group> layers = new Array<Group>();
	/**
	 * index is the current page in layers. next and previous keep it between 0 and layers.size -
	 * 1.
	 */
	private int index = 0;
	private final Array<CandidateChara> charaObjects = new Array<CandidateChara>();

	public LocationOfCandidateChara(RootStage rootStage, PartyScene parent, Array<Chara> charas) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.model = parent.getModel();
		this.charas = charas;
	}

	@Override
	public void init() {
		// With no characters, no layers or buttons are built, so update never runs with an empty
		// layers array.
		if (charas.size == 0) return;
		setSize(RootStage.GAME_WIDTH, 130);
		charaLocation.setSize(getWidth(), getHeight());
		addActor(charaLocation);
		PositionUtil.setAnchor(charaLocation, 4, 0, 0);

		this.layers = makeCharaLayers();

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasRegion ar = atlas.findRegion("common_button_next");
		previousButton = new AbstractButton(rootStage, ar) {
			@Override
			public void onClick() {
				previous();
			}
		};
		addActor(previousButton);
		previousButton.setDefaultScale(0.7f);
		PositionUtil.setAnchor(previousButton, 8, 0, 0);
		previousButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Actions.run inside forever runs on every act, so the button follows index
				// without explicit updates.
				previousButton.setVisible(index > 0);
			}
		})));

		nextButton = new AbstractButton(rootStage, ar) {
			@Override
			public void onClick() {
				next();
			}
		};
		addActor(nextButton);
		nextButton.setDefaultScale(0.7f);
		// The same "common_button_next" region is used for both buttons; it is flipped here for
		// the forward direction.
		nextButton.image.setFlip(true);
		nextButton.shadow.setFlip(true);
		PositionUtil.setAnchor(nextButton, 16, 0, 0);
		nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				nextButton.setVisible(index < layers.size - 1);
			}
		})));

		update();
	}

	private void update() {
		charaLocation.clearChildren();
		// index is already clamped, so the modulo leaves it unchanged.
		Group current = layers.get(index % layers.size);
		charaLocation.addActor(current);
		PositionUtil.setAnchor(current, 4, 0, 5);
	}

	private void next() {
		index++;
		// For example, 12 characters give 3 pages, so index stops at 2.
		index = Math.min(index, layers.size - 1);
		update();
	}

	private void previous() {
		index--;
		index = Math.max(0, index);
		update();
	}

	private Array<Group> makeCharaLayers() {
		Array<Group> result = new Array<Group>();

		// This sorts the caller's array in place. Characters are ordered by CharaStatus enum
		// order, then by higher progress first, so progress 7 comes before progress 3 within the
		// same status.
		charas.sort(new Comparator<Chara>() {
			@Override
			public int compare(Chara o1, Chara o2) {
				CollectionManager.CharaStatus status1 = CollectionManager.getCharaStatus(rootStage.gameData, o1.id);
				CollectionManager.CharaStatus status2 = CollectionManager.getCharaStatus(rootStage.gameData, o2.id);
				int comp = status1.compareTo(status2);
				if (comp == 0) {
					int progress1 = CollectionManager.getCharaProgress(rootStage.gameData, o1.id);
					int progress2 = CollectionManager.getCharaProgress(rootStage.gameData, o2.id);
					if (progress2 < progress1) {
						comp = -1;
					} else if (progress2 == progress1) {
						comp = 0;
					} else {
						comp = 1;
					}
				}
				return comp;
			}
		});

		/* 5体ずつ横並びのグループにまとめる */
		HorizontalGroup2 hg = new HorizontalGroup2();
		// For 7 characters: i=0 starts row one, i=4 sizes it, i=5 starts row two, and i=6, the
		// last, sizes that row. The first hg is replaced at i=0.
		for (int i = 0; i < charas.size; i++) {
			if (i % 5 == 0) {
				hg = new HorizontalGroup2();
				result.add(hg);
				hg.setScale(0.55f);
				hg.padLeft(35);
				hg.padRight(35);
				hg.space(50);
			}
			CandidateChara charaObj = new CandidateChara(rootStage, charas.get(i), parent, lotteryToRewardItem(rootStage, charas.get(i)));
			charaObjects.add(charaObj);
			hg.addActor(charaObj);
			if (i % 5 == 4 || i == charas.size - 1) {
				// Setting the preferred size lets update anchor the row by its real extent.
				hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
			}
		}
		return result;
	}

	/**
	 * 該当キャラに報酬アイテムが登録されていれば、そのアイテムを返す
	 * */
	private Item lotteryToRewardItem(RootStage rootStage, Chara chara) {
		Item item;
		// お祭りの部屋がアンロックされていなければ報酬なし
		if (!PartyManager.isRoomUnlocked(rootStage.gameData)) {
			item = null;
		} else if (!rootStage.gameData.userData.party_data.rewardItem.containsKey(chara.id)) {
			item = null;
		} else {
			// 報酬アイテムを抽選結果に加える
			item = ItemHolder.INSTANCE.findById(rootStage.gameData.userData.party_data.rewardItem.get(chara.id));
			if (item == null) {
				item = null;
			}
		}
		return item;
	}

	/**
	 * An invited character with an item switches to its item view and ignores touches, while one
	 * without an item is hidden. Characters that are not invited are restored and touchable again.
	 */
	public void updateCharaStatus() {
		for (CandidateChara obj : charaObjects) {
			if (model.isInvited(obj.chara)) {
				if(obj.item != null) {
					obj.showMaterialItem();
					obj.setTouchable(Touchable.disabled);
				} else {
					obj.setVisible(false);
				}
			} else {
				if (obj.item != null) {
					obj.hideMaterialItem();
					obj.setTouchable(Touchable.enabled);
				} else {
					obj.setVisible(true);
				}
			}
		}
	}

	public CandidateChara getSniff() {
		// This is the first tile in sorted order; Array.first() throws if no tiles were built.
		return charaObjects.first();
	}

	@Override
	public void dispose() {
		for (CandidateChara obj : charaObjects) {
			obj.dispose();
		}
	}
}
