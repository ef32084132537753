/*
 * Holds what a purchase dialog needs for one shop entry and carries out the purchase: buy adds the
 * item to the warehouse and then calls pay, which currency subclasses override to charge the
 * player.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.SquareDecoManager;

public class ConfirmModel {
	private final GameData gameData;
	private final SquareShop squareShop;

	/**
	 * NONE here; the currency subclasses return RUBY or SHELL instead.
	 */
	public BuyType getType() {return BuyType.NONE;}

	public ConfirmModel(GameData gameData, SquareShop squareShop) {
		this.gameData = gameData;
		this.squareShop = squareShop;
	}

	public SquareShop getSquareShop() {
		return squareShop;
	}

	public int getId() {
		return squareShop.id;
	}

	public int getPrice() {
		return squareShop.price;
	}

	public String getConfirmSe() {
		return "";
	}

	public String getDialogTitle() {
		return "";
	}

	public String getConfirmIconRegionKey() {
		return "";
	}

	/**
	 * Final, so every purchase grants exactly one copy before pay runs, and subclasses can change
	 * only the charging step.
	 */
	public final void buy() {
		SquareDecoManager.addSquareDecoWarehouse(gameData, squareShop.id, 1);
		pay();
	}

	/**
	 * 本来ならダイヤモンドやシェルを減らす処理
	 */
	void pay() {
		Logger.debug("支払い処理未実装");
	}

	public enum BuyType {
		NONE,
		RUBY,
		SHELL,
	}
}
