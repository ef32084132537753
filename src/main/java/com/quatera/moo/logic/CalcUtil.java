/*
 * Works out item production times and converts shell amounts or item maps into ruby. Shells map
 * through per-rank thresholds from LevelHolder and shell prices from ShellHolder; the map
 * overloads sum shell values and convert the total once.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Shell;
import com.quatera.moo.entity.staticdata.ShellHolder;

public class CalcUtil {
	private CalcUtil() { }

	/**
	 * ブースタ―で短縮される時間を算出する
	 */
	public static int getFunc4ReduceTime(GameData gameData, int lv) {
		// 5 per level above 1, e.g. lv 3 gives 10; gameData is not read.
		if (lv <= 1) {
			return 0;
		} else {
			return 5 * (lv - 1);
		}
	}

	/**
	 * itemを生成するのに必要な秒数を算出する
	 */
	public static int getItemRequiredSec(GameData gameData, Item item) {
		FunctionDeco func = FunctionDecoHolder.INSTANCE.findById(item.function_id);
		int itemSec = item.required_sec;

		// For a booster above level 1 the time is replaced by spot3_shortening[lv - 2], e.g. level
		// 2 uses index 0.
		if (func.function_type == 4) {
			//ブースタ―
			int lv = UserDataManager.getFunctionLevel(gameData, func.id);
			if (lv > 1) {
				itemSec = item.spot3_shortening[lv - 2];
			}
		}

		return itemSec;
	}

	/**
	 * シェルをルビーに換算する
	 * @param userRank ユーザのランク
	 * @param shell 換算するシェル
	 * @return 換算結果のルビー
	 */
	public static int toRuby(int userRank, int shell) {
		int result = 0;
		// Negative shell returns 0.
		if (shell >= 0) {
			Level level = LevelHolder.INSTANCE.findById(userRank);
			int index = 0;
			for (int step : level.shell_price) {
				if (shell <= step) { break; }
				index++;
			}

			long A = 0l;
			long B = 0l;
			// index counts thresholds below shell; cases 0 and 6 scale from the first or last
			// threshold, others interpolate, e.g. thresholds 100 and 500 with prices 10 and 40
			// give shell 300 → 200*30/400+10 = 25.
			switch (index) {
			case 0:
				A = level.shell_price[0];
				B = ShellHolder.INSTANCE.findById(1).price;
				break;
			case 6:
				A = level.shell_price[5];
				B = ShellHolder.INSTANCE.findById(6).price;
				break;
			default:
				A = shell;
				int base1Price = level.shell_price[index - 1];
				int base1Ruby = ShellHolder.INSTANCE.findById(index).price;
				int base2Price = level.shell_price[index];
				int base2Ruby = ShellHolder.INSTANCE.findById(index + 1).price;
				B = (A - base1Price) * (base2Ruby - base1Ruby ) / (base2Price - base1Price) + base1Ruby;
				break;
			}
			// Rounds shell*B/A up; in the default case A equals shell, so the result is B. E.g.
			// index 0, shell 50, threshold 100, price 10 → 5.
			long params = shell * B;
			long res = params / A;
			if (params % A  > 0L) {
				res++;
			}

			if (res >= Integer.MAX_VALUE) {
				result = Integer.MAX_VALUE;
			} else {
				result = (int)res;
			}
		}
		return result;
	}

	/**
	 * アイテムをルビーに換算する(item_type 9 はルビーとして加算)
	 * @param userRank ユーザのランク
	 * @param itemMap 換算するアイテム
	 * @return 換算結果のルビー
	 */
	public static int toRuby(int userRank, IntIntMap itemMap) {
		int ruby = 0;
		int totalShellPrice = 0;
		for (IntIntMap.Entry e : itemMap) {
			int id = e.key;
			int num = e.value;
			Item item = ItemHolder.INSTANCE.findById(id);
			if (item == null) continue;

			// MATERIAL items add expansion_ruby directly; other types join the shell total
			// converted once.
			if (item.item_type == Item.ItemType.MATERIAL) {
				ruby += item.expansion_ruby * num;
			} else {
				totalShellPrice += item.price_shell * num;
			}
		}

		return toRuby(userRank, totalShellPrice) + ruby;
	}

	public static int toRubyConsideringExtentionItem(int userRank, IntIntMap itemMap) {
		int totalShellPrice = 0;
		int ruby = 0;
		for (IntIntMap.Entry e : itemMap) {
			int id = e.key;
			int num = e.value;
			Item item = ItemHolder.INSTANCE.findById(id);
			if (item == null) continue;

			// Here EXPANSION items are the ones counted directly in ruby.
			if (item.item_type == Item.ItemType.EXPANSION) {
				ruby += item.expansion_ruby * num;
			} else {
				totalShellPrice += item.price_shell * num;
			}
		}

		return toRuby(userRank, totalShellPrice) + ruby;
	}

	/**
	 * 未実装
	 */
	public static int calcRubyNeedToSaveTime() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
