/*
 * Computes the rewards of a travel to a destination index. calcBaseSum totals base_value times
 * required count over the required items, and that sum is split into shell and XP by the explore's
 * xp_range, with shell and ruby events adjusting the two parts. createTravelReward fills a
 * TravelRewardBuilder: first the parts every trip gets (shell, XP, event points, material, dinner
 * bonus), then at most one of letter-character hearts, a met character, an expansion item, an egg,
 * an island expansion item or a ruby, returning at the first that applies. Random draws use
 * MathUtils with inclusive bounds against per-mille or per-million chances. Helpers also select
 * which characters can be met or can send letters, choose a material item, and pick the background
 * atlas.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;

import java.util.Comparator;
import java.util.TimeZone;

public class TravelLogic {
	/**
	 * Per mille: 50 of 1000 draws, i.e. 5% of eggs become golden eggs.
	 */
	static final int GOLDEN_EGG_PERMILLAGE = 50;
	private static final int UNLOCK_TYPE_ADVENTURE = 1;
	private static final int BG_WATER = 11;
	private static final int BG_MOUNTAIN = 12;
	private static final int BG_BUILDING = 13;
	private static final int BG_GRASS = 14;

	private TravelLogic() {
	}

	public static ResourceManager.TextureAtlasSet getBgAtlasName(Explore explore) {
		// Water maps to BG2 and mountain to BG3; building, grass and any other type fall back to
		// BG1.
		switch (explore.type) {
			case BG_WATER:
				return ResourceManager.TextureAtlasSet.TRAVEL_BG2;
			case BG_MOUNTAIN:
				return ResourceManager.TextureAtlasSet.TRAVEL_BG3;
			case BG_BUILDING:
			case BG_GRASS:
			default:
				return ResourceManager.TextureAtlasSet.TRAVEL_BG1;
		}
	}

	/** 貝
	 * 首先算出基础片甲
	 * y=基础片甲*(200-幅范围)/100
	 *
	 * @param gameData
	 * @param index
	 * @return 片甲
	 */
	private static int calcBaseShell(GameData gameData, int index) {
		int baseSum = calcBaseSum(gameData, index);
		final Explore explore = TravelDataManager.getExplore(gameData, index);
		// Shell takes (200 - xp_range)% of the base and XP takes xp_range%, both truncated: base
		// 300 with range 40 gives 480 shell and 120 XP.
		return (int) (baseSum * (200 - explore.xp_range) / 100f);
	}

	public static int calcShell(GameData gameData, int index) {
		int shell = calcBaseShell(gameData, index);
		if (TravelEventLogic.hasShellEvent(gameData, index)) {
			// The bonus is scaleFactor percent of shell, rounded up: shell 481 with scaleFactor 25
			// gives 12025 / 100 = 120, remainder 25, so 121, for 602 in total.
			int shellEvent = gameData.sessionData.eventData.scaleFactor * shell;
			shellEvent = (shellEvent / 100);
			if ((gameData.sessionData.eventData.scaleFactor * shell) % 100 > 0) {
				shellEvent = shellEvent + 1;
			}
			shell += shellEvent;
		}
		return shell;
	}

	private static int calcBaseXp(GameData gameData, int index) {
		int baseSum = calcBaseSum(gameData, index);
		final Explore explore = TravelDataManager.getExplore(gameData, index);
		return (int) (baseSum * (explore.xp_range) / 100f);
	}

	/**
	 * 経験値
	 **/
	public static int calcXp(GameData gameData, int index) {
		if (TravelEventLogic.hasRubyEvent(gameData, index)) {
			return 0;
		}
		return calcBaseXp(gameData, index);
	}

	/**
	 * 基础片甲
	 **/
	static int calcBaseSum(GameData gameData, int index) {
		// Example: two of an item worth 30 plus one worth 40 gives a base sum of 100.
		final IntIntMap m = TravelDataManager.getRequired(gameData, index);
		int baseSum = 0;
		for (IntIntMap.Entry e : m) {
			final Item item = ItemHolder.INSTANCE.findById(e.key);
			baseSum += item.base_value * e.value;
		}
		return baseSum;
	}

	/**
	 * 生成奖励 的方法
	 **/
	public static TravelReward createTravelReward(GameData gameData, int index, Array<Chara> team, long systemMillis) {
		// The builder starts with dinnerItemAmount at 1, so the team bonus below makes it 2.
		final TravelReward.TravelRewardBuilder b = new TravelReward.TravelRewardBuilder();
		b.shell = calcShell(gameData, index);
		b.xp = calcXp(gameData, index);
		b.eventPoint = TravelEventLogic.calcEventPoint(gameData, index, systemMillis);

		final Explore explore = TravelDataManager.getExplore(gameData, index);

		/* 素材アイテムの設定 */
		if (canGetMaterialItem(gameData, explore)) {
			// The material is the id pre-drawn for this explore in rewardMaterialItem;
			// canGetMaterialItem guarantees the key exists.
			b.material = gameData.userData.travel_data.rewardMaterialItem.get(explore.id);
		}

		if (canGetDinnerItemBonus(team, explore)) {
			b.dinnerItemAmount *= 2;
		}

		// A null result means no character sent a letter.
		b.meet = CharaHolder.INSTANCE.findById(gameData.userData.travel_data.letter_chara);

		/* ルビーイベント中で手紙のキャラがいなければそのまま返す */
		if (TravelEventLogic.hasRubyEvent(gameData, index)) {
			// The ruby event's amount replaces the chance ruby; without a letter character the
			// reward returns here, skipping the met character and every chance item.
			b.ruby = gameData.sessionData.eventData.amount;
			if (b.meet == null) {
				return b.getResult();
			}
		}

		/* 手紙のキャラがいる場合はハートを増量して返す */
		if (b.meet != null) {
			final int scale = SettingHolder.INSTANCE.getSetting().explore_mail_heart_ratio;
			// Hearts are scaled per mille and rounded up: a draw of 7 with ratio 1500 gives 10500,
			// so 10 remainder 500 becomes 11.
			final int scaledAmount = calcProgressAmount(b.meet) * scale;
			b.progressAmount = scaledAmount / 1000;	// 千分率
			if (scaledAmount % 1000 > 0) {
				b.progressAmount = b.progressAmount + 1;
			}
			b.progressAmountEvent = calcProgressAmountEvent(gameData, b.meet, b.progressAmount, systemMillis);
			return b.getResult();
		}

		/* 出会うキャラの設定  */
		b.meet = meet(gameData, explore, team);
		if (b.meet != null) {
			b.progressAmount = calcProgressAmount(b.meet);
			b.progressAmountEvent = calcProgressAmountEvent(gameData, b.meet, b.progressAmount, systemMillis);
			return b.getResult();
		}

		/* 拡張アイテムの設定 */
		if (canGetExpansionItem(explore)) {
			Array<Item> expansionItem = ItemHolder.INSTANCE.findByType(Item.ItemType.EXPANSION);
			final Item i = expansionItem.random();
			b.expansion = i.id;
			return b.getResult();
		}

		/* タマゴの設置 */
		if (canGetEgg(explore)) {
			Array<Item> eggs;
			// 5% of eggs are drawn from the golden pool instead.
			if (canGetGoldenEgg()) {
				eggs = ItemHolder.INSTANCE.findByType(Item.ItemType.GOLDEN_EGG);
			} else {
				eggs = ItemHolder.INSTANCE.findByType(Item.ItemType.EGG);
			}
			final Item i = eggs.random();
			b.egg = i.id;
			return b.getResult();
		}

		/* ニョロ島の拡張アイテムの設置 */
		final boolean hasNyoroHelpertail = AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData);
		if (canGetNyoroIslandExpansionItem(explore, hasNyoroHelpertail)) {
			Array<Item> expansionItem = ItemHolder.INSTANCE.findByType(Item.ItemType.ISLAND_EXPANSION);
			final Item i = expansionItem.random();
			b.islandExpansion = i.id;
			return b.getResult();
		}

		/* ルビー */
		if (b.ruby == 0) {
			// A per-mille roll against reward_chance_ruby; a success grants a single ruby.
			if (canGetRuby(explore)) {
				b.ruby = 1;
			}
		}
		return b.getResult();
	}

	/** ハートアップ対象キャラで、イベントが有効な場合、増量 */
	static int calcProgressAmountEvent(GameData gameData, Chara chara, int progressAmount, long systemMillis) {
		int progressAmountEvent = 0;
		if (TravelEventLogic.isHeartUpTarget(gameData, chara, systemMillis)) {
			// Same rounding-up percentage as the shell bonus: 7 hearts with scaleFactor 50 gives
			// 350, so 3 remainder 50 becomes 4 extra.
			progressAmountEvent = gameData.sessionData.eventData.scaleFactor * progressAmount;
			progressAmountEvent = (progressAmountEvent / 100);
			if ((gameData.sessionData.eventData.scaleFactor * progressAmount) % 100 > 0) {
				progressAmountEvent = progressAmountEvent + 1;
			}
		}
		return progressAmountEvent;
	}

	/**
	 * 出会うキャラの抽選
	 **/
	static Chara meet(GameData gameData, Explore explore, Array<Chara> team) {
		Chara dest = null;
		// Candidates are unlocked FRIEND characters that are not waiting for adventure help.
		final Array<Chara> canMeetCharas = extractMeetCharas(gameData);
		if (canMeetCharas.size > 0) {
			final Array<Chara> array = new Array<>(false, canMeetCharas.size, Chara.class);
			// Per-mille multiplier applied to each encounter_rate; it becomes
			// explore_chara_bonus_ratio when the team contains the explore's bonus character.
			int ratio = 1000;	// 100%(チームの中に該当角色いない場合や効果がない場合)
			for (Chara c : team) {
				if (c.id == explore.bonus_character_id_to_meet) {
					ratio = SettingHolder.INSTANCE.getSetting().explore_chara_bonus_ratio;
					break;	// このループを抜け
				}
			}
			for(final Chara c : canMeetCharas) {
				// Each candidate gets an independent draw, so several may pass.
				if(canMeet(gameData, c, ratio)) {
					array.add(c);
				}
			}
			if(array.size != 0) {
				// Type 1 takes the lowest character_orders from the full candidate list
				// canMeetCharas; any other type picks uniformly among those that passed their
				// draw.
				int type = getProcessType(gameData, explore);
				if (type == 1) {
					dest = selectMinimumOrderChara(canMeetCharas);
				} else {
					dest = array.random();
				}
			}
		}
		return dest;
	}

	private static boolean canMeet(GameData gameData, Chara chara, int ratio) {
		boolean result = true;
		final int meetCount = TravelDataManager.getNotMeetCount(gameData, chara.id);
		// Below character_meet_safety_line the character must win a draw; at or above it they
		// always pass. Example: encounter_rate 200 with ratio 1000 gives 200000 of 1,000,000,
		// which is 20%.
		if (meetCount < chara.character_meet_safety_line) {
			int rate = chara.encounter_rate * ratio;
			if (MathUtils.random(0, 999999) >= rate) { // 1000000分率
				result = false;
			}
		}
		return result;
	}

	/** 餐品アイテムが獲得できるかチェック  **/
	static boolean canGetDinnerItemBonus(Array<Chara> team, Explore explore) {
		for (Chara chara : team) {
			if (chara.id == explore.bonus_character_id_for_item) {
				return true;
			}
		}
		return false;
	}

	public static Array<Chara> extractMeetCharas(GameData gameData) {
		final Array<Chara> charas = new Array<>(false, 8, Chara.class);
		for (final Chara c : selectUnlockedCharas(gameData)) {
			// Skips adventure-unlocked characters whose progress is still at most 0.
			if (needHelp(gameData, c)) {
				continue;
			}
			final CollectionManager.CharaStatus cs = CollectionManager.getCharaStatus(gameData, c.id);
			if (cs == CollectionManager.CharaStatus.FRIEND) {
				charas.add(c);
			}
		}
		return charas;
	}

	private static Iterable<Chara> selectUnlockedCharas(final GameData gameData) {
		final Array<Chara> all = CharaHolder.INSTANCE.findAll();
		return all.select(new Predicate<Chara>() {
			@Override
			public boolean evaluate(Chara chara) {
				// A character is unlocked when it is enabled and its unlock_lv does not exceed the
				// player level.
				return chara.enable_flag != 0 && chara.unlock_lv <= gameData.coreData.lv;
			}
		});
	}

	private static boolean needHelp(GameData gameData, Chara chara) {
		return chara.unlock_type == UNLOCK_TYPE_ADVENTURE
				&& CollectionManager.getCharaProgress(gameData, chara.id) <= 0;
	}

	/** 手紙を送ってくるキャラの抽出 (進捗が0より大きく、VISITOR未満のキャラ) */
	public static Array<Chara> extractLetterCharas(GameData gameData) {
		final Array<Chara> charas = new Array<>(false, 8, Chara.class);
		for (final Chara c : selectUnlockedCharas(gameData)) {
			int progress = CollectionManager.getCharaProgress(gameData, c.id);
			// A letter can come only from characters whose progress is strictly between 0 and the
			// VISITOR threshold.
			if (progress > 0 && progress < CollectionManager.CharaStatus.VISITOR.threshold) {
				charas.add(c);
			}
		}
		return charas;
	}

	/**
	 * ハート増加量を計算
	 **/
	static int calcProgressAmount(Chara chara) {
		// Both bounds are inclusive.
		return MathUtils.random(chara.add_heart1_min, chara.add_heart1_max);

	}

	static boolean canGetExpansionItem(Explore explore) {
		// Per mille: a chance of 100 passes on values 0–99 of 0–999, i.e. 10%.
		return MathUtils.random(0, 999) < explore.reward_chance_expansion_item;
	}

	static boolean canGetEgg(Explore explore) {
		return MathUtils.random(0, 999) < explore.reward_chance_egg;
	}

	static boolean canGetGoldenEgg() {
		return MathUtils.random(0, 999) < GOLDEN_EGG_PERMILLAGE;
	}

	static boolean canGetRuby(Explore explore) {
		return MathUtils.random(0, 999) < explore.reward_chance_ruby;
	}


	/***  チュートリアル用報酬  */
	public static TravelReward createTutorialReward(GameData gameData, int index, Array<Chara> team) {
		final TravelReward.TravelRewardBuilder b = new TravelReward.TravelRewardBuilder();
		b.shell = calcShell(gameData, index);
		b.xp = calcXp(gameData, index);

		final Explore explore = TravelDataManager.getExplore(gameData, index);

		/* 素材アイテムの設定 */
		if (canGetMaterialItem(gameData, explore)) {
			b.material = gameData.userData.travel_data.rewardMaterialItem.get(explore.id);
		}

		if (canGetDinnerItemBonus(team, explore)) {
			b.dinnerItemAmount *= 2;
		}

		// No random encounter here: the first meetable character is always used, with an unscaled
		// heart amount, no event bonus and no chance items.
		b.meet = extractMeetCharas(gameData).first();
		b.progressAmount = calcProgressAmount(b.meet);

		return b.getResult();
	}

	private static int getProcessType(GameData gameData, Explore explore) {
		final int exploreMeetCount = TravelDataManager.getExploreMeetCount(gameData, explore); // 出会い回数
		// The explore's process_select types are used in turn by meet count: with {0, 1} and 3
		// meets, the index is 1 and the type is 1.
		int processSelectIndex = exploreMeetCount % explore.process_select.length;
		int processType = explore.process_select[processSelectIndex];
		return processType;
	}

	/**
	 * 該当キャラクターの中、orders最も低い順番
	 **/
	private static Chara selectMinimumOrderChara(final Array<Chara> canMeetCharas) {
		// With rank 1, selectRanked returns the character with the smallest character_orders.
		return canMeetCharas.selectRanked(new Comparator<Chara>() {
			public int compare(Chara chara1, Chara chara2) {
				return chara1.character_orders - chara2.character_orders;
			}
		}, 1);
	}

	/**
	 * 素材アイテムの抽選
	 **/
	public static Item selectMaterialItem(Explore explore) {
		// Weighted draw by amount. With amounts {3, 0, 2}, rand runs 0–5: 0–3 picks item1; 4
		// becomes 1 after subtracting 3 and picks item3 (item2 is skipped because its amount is
		// 0); 5 becomes 2 and also picks item3.
		int[] ints = {explore.create_item1_amount, explore.create_item2_amount, explore.create_item3_amount};
		int itemCount = 0;
		for (final int i : ints) {
			itemCount += i;
		}
		int rand = MathUtils.random(0, itemCount);
		for (int i = 0; i < ints.length; i++) {
			final int cnt = ints[i];
			if (cnt > 0) {
				if (cnt >= rand) {
					switch (i + 1) {
						case 1:
							return ItemHolder.INSTANCE.findById(explore.create_item1_id);
						case 2:
							return ItemHolder.INSTANCE.findById(explore.create_item2_id);
						case 3:
							return ItemHolder.INSTANCE.findById(explore.create_item3_id);
					}
					break;
				} else {
					rand -= cnt;
				}
			}
		}
		// When every amount is 0, nothing matches and an empty Item is returned instead of null.
		return new Item(); // nullは返さない
	}

	public static boolean isRoomUnlocked(GameData gameData) {
		// Requires HOME story progress of at least 100 and a level of at least room_unlock_lv.
		return UserDataManager.getStoryProgress(gameData, StoryId.HOME) >= 100
				&& gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().room_unlock_lv;
	}

	/** 素材アイテムを獲得できるか */
	public static boolean canGetMaterialItem(GameData gameData, Explore explore) {
		return isRoomUnlocked(gameData)  // 部屋アンロック済み
				&& gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id);
	}

	static boolean canGetNyoroIslandExpansionItem(Explore explore, boolean nyoroHelperTail) {
		return nyoroHelperTail
				&& MathUtils.random(0, 999) < explore.reward_chance_mandril;
	}

	/** 日跨ぎチェック */
	public static boolean isTimeToUpdateMaterialItems(GameData gameData, TimeZone timeZone, long systemMillis) {
		final long last = gameData.userData.travel_data.update_material_reward_item_millis;
		// The day-boundary check against the last material update time is delegated to
		// HomeCreateLogic.checkNextDay in the given time zone.
		return HomeCreateLogic.checkNextDay(timeZone, last, systemMillis);
	}

}
