/*
 * Item-shortage dialog for the two egg kinds: it turns the chosen EggType and shortfall into a
 * one-entry item map, hands it to ShortItemDialog, which prices and pays for it, and adds a
 * caption under the price on the pay button.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * 卵・きんのたまご の在庫が足りないときに出すダイアログ。
 */
public class ShortEggDialog extends ShortItemDialog {
	/**
	 * Each constant carries the item id that keys the shortfall map.
	 */
	public enum EggType {
		EGG(10021),
		GOLDEN_EGG(10022),
		;
		private final int itemId;

		EggType(int itemId) {
			this.itemId = itemId;
		}
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("rb_text8", "");
	}

	/**
	 * Static because it feeds the super(...) call; the map always holds exactly one entry.
	 */
	private static IntIntMap getEggMap(EggType type, int shortCount) {
		IntIntMap result = new IntIntMap(1);
		result.put(type.itemId, shortCount);
		return result;
	}

	public ShortEggDialog(RootStage rootStage, FarmScene farmScene, EggType type, int shortCount, ApiCause cause) {
		super(rootStage, farmScene, getTitleParam(), getEggMap(type, shortCount), cause);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		TextObject to = new TextObject(rootStage, 256, 32);
		to.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("rb_text12", "");
		to.setText(text, 27, 0, Color.BLACK, -1);
		autoDisposables.add(to);
		button.imageGroup.addActor(to);
		to.setScale(to.getScaleX() * 1.3f);
		// The caption sits 13 below the button center, under the price placed by setRubyText.
		PositionUtil.setCenter(to, 0, -13);
	}
}
