/*
 * Builds the ticket-trade tab's item models, with deco rewards first and then plain items. setup
 * loads the deco table into a slot store, which keeps only decos the user is not already showing.
 * When the schedule says the draw is due, it draws up to three decos and saves them to the user
 * data. It then shows the saved draw from the user data, whether or not a new one was made. Plain
 * items are listed only when their price for the current schedule day is non-zero. Each entry
 * wraps the source row in an anonymous PurchaseEntity, which works out image, atlas, price and
 * rarity on demand.
 */
package com.quatera.moo.scene.purchase.model.tab;

import static com.quatera.moo.scene.purchase.layout.TicketTradeType.Rarity.NORMAL;
import static com.quatera.moo.scene.purchase.layout.TicketTradeType.Rarity.RARE;
import static com.quatera.moo.scene.purchase.layout.TicketTradeType.Rarity.SUPER_RARE;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.TradeDeco;
import com.quatera.moo.entity.staticdata.TradeDecoHolder;
import com.quatera.moo.entity.staticdata.TradeItem;
import com.quatera.moo.entity.staticdata.TradeItemHolder;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.layout.TicketTradeType.Material;
import com.quatera.moo.scene.purchase.layout.TicketTradeType.Rarity;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchaseTicketTradeTabItems implements PurchaseTabItems {

	private final GameData gameData;
	private final DecoItemSlotStore decoStore;

	public PurchaseTicketTradeTabItems(final GameData gameData) {
		this.gameData = gameData;
		decoStore = new DecoItemSlotStore();
	}

	/**
	 * Holds, per slot number, an array in which each deco appears slot_amount times, so
	 * Array.random() picks a deco with chance proportional to its slot_amount.
	 */
	static class DecoItemSlotStore {

		/**
		 * Keyed by slot number; a slot with no registered deco has no entry.
		 */
		final IntMap<Array<TradeDeco>> internalCache;
		private final static int SLOT_SIZE = 3;

		DecoItemSlotStore() {
			internalCache = new IntMap<Array<TradeDeco>>();
		}

		/**
		 * Clears the store first, so repeated setup calls never stack duplicate weights.
		 */
		public void init(final UserData userData, final Array<TradeDeco> decoList) {
			internalCache.clear();
			for (final TradeDeco deco : decoList) {
				if (!TicketTradeManager.isShowingDeco(userData, deco.reward_code)) {
					register(deco);
				}
			}
		}

		/**
		 * Example: decos A with slot_amount 2 and B with slot_amount 1 in slot 1 give [A, A, B],
		 * so A is drawn two times in three. A slot_amount of zero or less adds nothing.
		 */
		private void register(final TradeDeco deco) {
			final Array<TradeDeco> array = getArrayBy(deco.slot);
			for (int i = 0; i < deco.slot_amount; i++) {
				array.add(deco);
			}
			// Needed because getArrayBy hands back a fresh, unstored array the first time a slot
			// is seen.
			internalCache.put(deco.slot, array);
		}

		/**
		 * Draws one deco for each of slots 1 to 3. Array.random() returns null for an empty array,
		 * so a slot with no candidates is skipped and the list can hold fewer than three entries.
		 */
		ArrayList<TradeDeco> generateRandom() {
			final ArrayList<TradeDeco> result = new ArrayList<>(SLOT_SIZE);
			for (int i = 0; i < SLOT_SIZE; i++) {
				final TradeDeco value = getRandomDecoBy(i + 1);
				if (value != null) {
					result.add(value);
				}
			}
			return result;
		}

		private TradeDeco getRandomDecoBy(final int slot) {
			return getArrayBy(slot).random();
		}

		/**
		 * Returns a new empty array for an unknown slot, never null, so callers can add to it or
		 * draw from it directly.
		 */
		private Array<TradeDeco> getArrayBy(final int slot) {
			final Array<TradeDeco> array = internalCache.get(slot);
			return array == null ? new Array<TradeDeco>() : array;
		}
	}

	@Override
	public Array<PurchaseItemModel> setup(final IapManager iapManager) {
		// Ordered, typed array; deco entries come first, then plain items.
		final Array<PurchaseItemModel> result = new Array<>(true, 128, PurchaseItemModel.class);
		//SLOT概念のあるデコ
		final Array<TradeDeco> defaultDecoItemList = TradeDecoHolder.INSTANCE.findAll();
		defaultDecoItemList.sort();
		decoStore.init(gameData.userData, defaultDecoItemList);

		// 3枠に対してランダムに抽選
		if (TicketTradeManager.ItemSchedule.shouldUpdate(gameData.userData.ticket_trade_data.deco_update_at)) {
			//ユーザーデータに設定
			TicketTradeManager.updateRandomDeco(gameData.userData, decoStore.generateRandom());
		}
		// Reads the stored draw instead of the freshly generated list, so the same decos are shown
		// until the next scheduled update.
		final List<TradeDeco> list = TicketTradeManager.findRandomDecoList(gameData.userData);
		for (final TradeDeco deco : list) {
			final PurchaseItemModel item = createPurchaseTradeDecoItemModel(deco);
			result.add(item);
		}

		//アイテム(SLOTがない)
		final Array<TradeItem> defaultItemList = TradeItemHolder.INSTANCE.findAll();
		defaultItemList.sort();

		// A price of zero for today is the marker that the item is not sold on this day.
		final Iterable<TradeItem> its = defaultItemList.select(new Predicate<TradeItem>() {
			public boolean evaluate(final TradeItem item) {
				//購入できない日付のアイテムは表示しない
				return getTodayPrice(item) != 0;
			}
		});

		final Iterator<TradeItem> iterator = its.iterator();
		while (iterator.hasNext()) {
			final TradeItem tradeItem = iterator.next();
			final PurchaseItemModel item = createPurchaseTradeItemModel(tradeItem);
			result.add(item);
		}

		return result;
	}

	/**
	 * Fields are read from the captured deco each time a getter is called.
	 */
	PurchaseItemModel createPurchaseTradeDecoItemModel(final TradeDeco deco) {
		return new PurchaseItemModel(gameData, PurchaseItemModel.Type.TICKET_TRADE, new PurchaseEntity() {
			@Override
			public int getId() {
				return deco.id;
			}

			@Override
			public String getImageName() {
				// reward_type 1 and unknown types use the raw reward code, 2 adds the "h" prefix,
				// and 3 looks up the HomeBg row on every call.
				switch (deco.reward_type) {
					case 1:
						return String.valueOf(deco.reward_code);
					case 2:
						return "h" + deco.reward_code;
					case 3:
						final HomeBg bg = HomeBgHolder.INSTANCE.findById(deco.reward_code);
						// Tab 3 and other tabs give the same "bgh" name; getAtlasName tells them
						// apart by atlas.
						switch (bg.tab_number) {
							case 3:
								return "bgh" + bg.id;
							case 2:
								return "wallpaper_bgh" + bg.id;
							default:
								return "bgh" + bg.id;
						}
					default:
						return String.valueOf(deco.reward_code);
				}
			}

			@Override
			public String getAtlasName() {
				// Must stay in step with getImageName, since the pair picks one region from one
				// atlas.
				switch (deco.reward_type) {
					case 1:
						return TextureAtlasConstants.DECO;
					case 2:
						return TextureAtlasConstants.HOME_DECO;
					case 3:
						final HomeBg bg = HomeBgHolder.INSTANCE.findById(deco.reward_code);
						switch (bg.tab_number) {
							case 3:
								return TextureAtlasConstants.HOME_WINDOW;
							case 2:
								return "image/home_wallpaper_roll.txt";
							default:
								return TextureAtlasConstants.HOME_BG;
						}
					default:
						return TextureAtlasConstants.DECO;
				}
			}

			@Override
			public int getAmount() {
				return deco.reward_value;
			}

			@Override
			public int getPrice() {
				return deco.price;
			}

			@Override
			public String getPriceText() {
				return String.valueOf(deco.price);
			}

			@Override
			public String getProductId() {
				return String.valueOf(deco.reward_code);
			}

			@Override
			public boolean isSale() {
				return false;
			}

			@Override
			public boolean isPurchaseBonus() {
				return false;
			}

			@Override
			public TicketTradeType getTradeType() {
				// Unlike the image and atlas getters, which fall back to the deco atlas, this
				// throws for any reward_type other than 1 to 4.
				switch (deco.reward_type) {
					case 1:
						return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.DECO);
					case 2:
						return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.HOME);
					case 3:
						return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.HOME_BG);
					case 4:
						return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.ICON);
					default:
						throw new UnsupportedOperationException("type is invalid");
				}
			}
		});
	}

	/**
	 * Price getters call getTodayPrice each time, so the shown price follows the schedule day at
	 * the moment of the call.
	 */
	PurchaseItemModel createPurchaseTradeItemModel(final TradeItem tradeItem) {
		return new PurchaseItemModel(gameData, PurchaseItemModel.Type.TICKET_TRADE, new PurchaseEntity() {
			@Override
			public int getId() {
				return tradeItem.id;
			}

			@Override
			public String getImageName() {
				return "item" + tradeItem.reward_code;
			}

			@Override
			public String getAtlasName() {
				return TextureAtlasConstants.ITEM;
			}

			@Override
			public int getAmount() {
				return tradeItem.reward_value;
			}

			@Override
			public int getPrice() {
				return getTodayPrice(tradeItem);
			}

			@Override
			public String getPriceText() {
				return String.valueOf(getTodayPrice(tradeItem));
			}

			@Override
			public String getProductId() {
				return String.valueOf(tradeItem.reward_code);
			}

			@Override
			public boolean isSale() {
				return false;
			}

			@Override
			public boolean isPurchaseBonus() {
				// Throws, so callers must not ask this question of plain trade items.
				throw new UnsupportedOperationException("ammount does not use ticket exchange");
			}

			@Override
			public TicketTradeType getTradeType() {
				// Plain items are always shown as NORMAL rarity.
				return new TicketTradeType(NORMAL, Material.ITEM);
			}

		});
	}

	/**
	 * Maps each source table's own rarity scale to three tiers. Shop rare and icon_rarity use 0
	 * and 1 for NORMAL, 2 for RARE and 3 for SUPER_RARE. Home and HomeBg rarity use 0 to 2 for
	 * NORMAL, 3 and 4 for RARE and 5 for SUPER_RARE. Unknown values or types fall back to NORMAL.
	 * Example: a Home with rarity 4 maps to RARE.
	 */
	private Rarity findDecoRarityBy(final int id, final int type) {
		Rarity re;
		switch (type) {
			case 1:
				final Shop shop = ShopHolder.INSTANCE.findById(id);
				switch (shop.rare) {
					case 0:
					case 1:
						re = NORMAL;
						break;
					case 2:
						re = RARE;
						break;
					case 3:
						re = SUPER_RARE;
						break;
					default:
						re = NORMAL;
						break;
				}
				break;
			case 2:
				final Home home = HomeHolder.INSTANCE.findById(id);
				switch (home.rarity) {
					case 0:
					case 1:
					case 2:
						re = NORMAL;
						break;
					case 3:
					case 4:
						re = RARE;
						break;
					case 5:
						re = SUPER_RARE;
						break;
					default:
						re = NORMAL;
						break;
				}
				break;
			case 3:
				final HomeBg bg = HomeBgHolder.INSTANCE.findById(id);
				switch (bg.rarity) {
					case 0:
					case 1:
					case 2:
						re = NORMAL;
						break;
					case 3:
					case 4:
						re = RARE;
						break;
					case 5:
						re = SUPER_RARE;
						break;
					default:
						re = NORMAL;
						break;
				}
				break;
			case 4:
				final Icon icon = IconHolder.INSTANCE.findById(id);
				switch (icon.icon_rarity) {
					case 0:
					case 1:
						re = NORMAL;
						break;
					case 2:
						re = RARE;
						break;
					case 3:
						re = SUPER_RARE;
						break;
					default:
						re = NORMAL;
						break;
				}
				break;
			default:
				re = NORMAL;
				break;
		}
		return re;
	}

	private int getTodayPrice(final TradeItem tradeItem) {
		// The day is derived from deco_update_at, the same stamp that drives the deco refresh, so
		// both follow one schedule.
		final TicketTradeManager.ItemSchedule.DayOfWeek dayOfWeek = TicketTradeManager.ItemSchedule.now(gameData.userData.ticket_trade_data.deco_update_at);
		switch (dayOfWeek) {
			case SUN:
				return tradeItem.price_sun;
			case MON:
				return tradeItem.price_mon;
			case TUE:
				return tradeItem.price_tue;
			case WED:
				return tradeItem.price_wed;
			case THU:
				return tradeItem.price_thu;
			case FRI:
				return tradeItem.price_fri;
			case SAT:
				return tradeItem.price_sat;
			// Returning 0 here hides the item through the filter in setup.
			default:
				return 0;
		}
	}
}
