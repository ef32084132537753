/*
 * Holds the asset paths and scale factors used to load textures, picked once for the device. Fixed
 * paths are final constants; the rest are plain static fields filled by the static initializer.
 * That initializer branches first on RootStage.textureSize and then, for sizes 1 and 2 only, on
 * RootStage.textureFormat. It runs when the class is first used, so both RootStage fields must
 * already hold their values by then; later changes to them do not reselect anything. Paths
 * containing %d are templates to be passed through String.format with an index.
 */
package com.quatera.moo.constant;

import com.quatera.moo.framework.RootStage;

public class TextureAtlasConstants {

	/**
	 * Base scale factor: 6.0 for texture sizes 1 and 2, 4.0 for any other size.
	 */
	public static float SCALE;
	/**
	 * Second scale, used as the divisor of HOMEDECO_TO_CHAR_RATIO: 6.0, 4.0 or 3.0 by texture
	 * size.
	 */
	public static float SCALE_DL1;
	public static final String COMMON = "image/common.txt";

	public static final String LOADING = "image/loading.txt";
	public static final String TUTORIAL = "image/tutorial.txt";
	public static final String FIRSTCAMP = "image/firstcamp.txt";
	public static final String TUTORI_WINDOW_MESSAGE = "image/tutori_window_message.txt";
	/**
	 * Quotient SCALE / SCALE_DL1, computed in each branch: 1.0 for size 1, 1.5 for size 2 and
	 * about 1.333 for any other size.
	 */
	public static float HOMEDECO_TO_CHAR_RATIO;

	/**
	 * Template with one %d, so String.format(HOME_FLOOR, 3) gives image/home_floor/bgh3.png;
	 * HOME_WALLPAPER follows the same pattern in its own folder.
	 */
	public static final String HOME_FLOOR = "image/home_floor/bgh%d.png";
	public static final String HOME_WALLPAPER = "image/home_wallpaper/bgh%d.png";
	public static final String HOME_WALLPAPER_ROLL = "image/home_wallpaper_roll.txt";

	public static String DECO;
	public static String HOME_DECO;

	public static String CHARA;

	public static String HOME_BG;
	public static String HOME_WINDOW;
	public static String BG;
	public static String BG2;
	public static String BGDECO;
	public static String BGDECO2;
	public static String ISLAND_BG;
	public static float BG_SCALE;
	public static String CROP;
	public static float ISLAND_BG_SCALE;
	public static String EFFECT;
	public static float EFFECT_SCALE;
	public static String ROULETTE_ANIMATION;
	public static String QUEST;
	public static float QUEST_SCALE;
	/**
	 * Reference value for QUEST_SCALE: sizes 1 and 2 set QUEST_SCALE equal to it, while every
	 * other size uses 0.35, half of it.
	 */
	public static final float BASE_QUEST_SCALE = 0.7f;
	public static String COMMON_POP;
	public static float COMMON_POP_SCALE;
	public static String SOCIAL2;
	public static float SOCIAL2_SCALE;
	public static String GROKE_EVENT;
	public static float GROKE_EVENT_SCALE;
	public static String GROKE_EVENT_BOSS;
	public static float GROKE_EVENT_BOSS_SCALE;
	public static String SOCIAL_ICON;
	public static float SOCIAL_ICON_SCALE;
	public static String ICON_EDIT;
	public static float ICON_EDIT_SCALE;
	public static String LAND_THUMB;
	public static float LAND_THUMB_SCALE;
	public static String SAVE_LAYOUT;
	public static float SAVE_LAYOUT_SCALE;
	public static String LIMITED_PACKAGE;
	public static float LIMITED_PACKAGE_SCALE;
	public static String BAROMETER;
	public static String ISLAND_TREASURE;
	public static float ISLAND_TREASURE_SCALE;
	public static String POSSESSION_TREASURES;
	public static String SQUARE_DECO_THUMB;
	public static String SQUARE_DECO_GROUP;

	public static final String INFO = "image/info.txt";

	public static final String COLLECTION = "image/collection.txt";
	public static final String MENU = "image/menu.txt";
	public static final String WAREHOUSE = "image/keep.txt";
	public static final String COLLECTION_WINDOW_DETAIL2 = "image/collection_window_detail2.txt";
	public static final String COLLECTION_WINDOW_DETAIL3 = "image/collection_window_detail3.txt";
	public static final String COLLECTION_WINDOW_DETAIL4 = "image/collection_window_detail4.txt";
	public static final String SHOP = "image/shop.txt";
	public static final String LAYOUT = "image/layout.txt";
	public static final String POST_SNS = "image/sns.txt";
	public static final String REWARD_IOS = "image/reward_ios.txt";
	public static final String REWARD_ANDROID = "image/reward_android.txt";
	public static final String RECYCLE = "image/recycle.txt";

	public static final String ADVENTURE_MAP = "image/adventure_map.txt";
	public static final String TRAVEL_ILLUST_BACK0 = "image/travel_illust_back0.txt";
	public static final String TRAVEL_ILLUST_BACK1 = "image/travel_illust_back1.txt";
	public static final String TRAVEL_ILLUST_BACK2 = "image/travel_illust_back2.txt";
	public static final String TRAVEL_ILLUST_BACK3 = "image/travel_illust_back3.txt";
	public static final String TRAVEL_ILLUST_BACK4 = "image/travel_illust_back4.txt";
	public static final String TRAVEL_ILLUST_BACK5 = "image/travel_illust_back5.txt";
	public static String TRAVEL;

	public static final String EXPLORE = "image/explore.txt";

	public static final String DINNER = "image/dinner.txt";
	public static final String DINNER_BACK = "image/dinner_illust_back.txt";

	public static final String OBJECT = "image/object.txt";

	public static final String MONEY = "image/money.txt";
	public static String ITEM;

	public static final String SALE_WINDOW = "image/sale_window.txt";

	public static final String LEVEL_UP = "image/lvup.txt";
	public static final String EVENT = "image/event.txt";
	public static final String HOME_UI = "image/home_ui.txt";

	public static String ROULETTE;
	public static String ROULETTE_MY;
	public static String LIMIT;

	public static final String LOGIN_BONUS = "image/login_bonus.txt";
	public static final String AWARD = "image/award.txt";
	public static final String TITLE = "image/title.txt";

	public static final String ADVENTURE = "image/adventure.txt";

	public static final String EVENT_WINDOW = "image/event_window.txt";

	public static final String EVENT_BANNER_DEFAULT = "image/event_banner_default.txt";
	public static final String ITEMBACK_BANNER_DEFAULT = "image/itemback_banner_default.txt";
	public static final String HOME_CREATE = "image/home_create/home_create.txt";
	public static final String HOME_STORAGE = "image/store_illust_background.txt";
	/**
	 * Help page template whose %d takes a page number, so 2 gives image/help/help-2.txt.
	 */
	public static final String HELPBASE = "image/help/help-%d.txt";

	public static final String SALE_BANNER_RUBY_BG = "image/sale_banner_ruby_bg.txt";
	public static final String SALE_BANNER_ITEMBACK_BG = "image/sale_banner_itemback_bg.txt";
	public static final String SALE_BANNER_WELCOMEPACK_BG = "image/sale_banner_welcomepack_bg.txt";
	public static final String SALE_BANNER_WELCOMEPACK2_BG = "image/sale_banner_welcomepack2_bg.txt";
	public static final String SALE_BANNER_FIRSTCAMP_BG = "image/sale_banner_firstcamp_bg.txt";
	public static final String SALE_BANNER_COORDINATEPACK_BG = "image/sale_banner_coordinatepack_bg.txt";

	public static final String SALE_POP_WELCOMEPACK_BG = "image/sale_pop_welcomepack_bg.txt";
	public static final String SALE_POP_WELCOMEPACK2_BG = "image/sale_pop_welcomepack2_bg.txt";
	
	public static final String DINNER_ILLUST_BACK2 = "image/dinner_illust_back2.txt";
	
	public static final String LANG_ALERT = "image/lang_alert.txt";

	public static String EMO;

	// Atlas paths and scales depend on the device's texture size and texture format.
	static {
		// Any value other than 1 or 2, including 0 when the field was never set, falls to the
		// default branch with the small assets and reduced scales.
		switch (RootStage.textureSize) {
		case 1:
			SCALE = 6.0f;
			SCALE_DL1 = 6.0f;
			// Has to follow the two assignments above; before them the fields still hold 0.0f, and
			// 0.0f / 0.0f would give NaN.
			HOMEDECO_TO_CHAR_RATIO = SCALE / SCALE_DL1;
			BG_SCALE = 4.0f;
			ISLAND_BG_SCALE = 4.0f;
			EFFECT_SCALE = 1.0f;
			QUEST_SCALE = 0.7f;
			COMMON_POP_SCALE = 1.0f;
			SOCIAL2_SCALE = 1.0f;
			GROKE_EVENT_SCALE = 1.0f;
			GROKE_EVENT_BOSS_SCALE = 1.0f;
			SOCIAL_ICON_SCALE = 1.0f;
			ICON_EDIT_SCALE = 1.0f;
			LAND_THUMB_SCALE = 1.0f;
			SAVE_LAYOUT_SCALE = 1.0f;
			LIMITED_PACKAGE_SCALE = 1.0f;
			ISLAND_TREASURE_SCALE = 1.0f;
			// Format 2 reads most atlases from the top-level image folders; every other format
			// value uses the image/local copies for most entries.
			switch (RootStage.textureFormat) {
			case 2:
				HOME_WINDOW = "image/home_window.txt";
				CROP = "image/crop.txt";
				BG = "image/bg/bg.txt";
				BG2 = "image/bg/bg2.txt";
				BGDECO = "image/bgdeco.txt";
				BGDECO2 = "image/bgdeco2.txt";
				ISLAND_BG = "image/island_bg.txt";
				EFFECT = "image/effect/effect.txt";
				ROULETTE_ANIMATION = "image/roulette_anime.txt";
				QUEST = "image/quest.txt";
				COMMON_POP = "image/common_pop.txt";
				SOCIAL2 = "image/social_2.txt";
				GROKE_EVENT = "image/groke_event.txt";
				GROKE_EVENT_BOSS = "image/groke_event_boss.txt";
				SOCIAL_ICON = "image/social_icon.txt";
				ICON_EDIT = "image/prof_icon.txt";
				LAND_THUMB = "image/land_thumb.txt";
				SAVE_LAYOUT = "image/savelayout.txt";
				LIMITED_PACKAGE = "image/limited_package.txt";
				BAROMETER = "image/barometer.txt";
				ISLAND_TREASURE = "image/island_treasure.txt";
				POSSESSION_TREASURES = "image/possession_treasures.txt";
				SQUARE_DECO_THUMB = "image/etc2/s_deco/s_deco_thumb.txt";
				// SQUARE_DECO_GROUP takes a group index in its %d; for size 1 with format 2 both
				// square deco paths live under image/etc2.
				SQUARE_DECO_GROUP = "image/etc2/s_deco/s_deco-%d.txt";
				break;
			default:
				HOME_WINDOW = "image/home_window.txt";
				CROP = "image/crop.txt";
				BG = "image/local/bg/bg.txt";
				BG2 = "image/local/bg/bg2.txt";
				BGDECO = "image/local/bgdeco/bgdeco.txt";
				BGDECO2 = "image/local/bgdeco/bgdeco2.txt";
				ISLAND_BG = "image/local/island_bg.txt";
				EFFECT = "image/local/effect/effect.txt";
				ROULETTE_ANIMATION = "image/local/roulette_anime.txt";
				// QUEST stays at image/quest.txt in both formats; only the default size branch
				// moves it to image/small.
				QUEST = "image/quest.txt";
				COMMON_POP = "image/local/common_pop.txt";
				SOCIAL2 = "image/local/social_2.txt";
				GROKE_EVENT = "image/local/groke_event.txt";
				GROKE_EVENT_BOSS = "image/local/groke_event_boss.txt";
				SOCIAL_ICON = "image/local/social_icon.txt";
				ICON_EDIT = "image/local/prof_icon.txt";
				LAND_THUMB = "image/local/land_thumb.txt";
				SAVE_LAYOUT = "image/local/savelayout.txt";
				LIMITED_PACKAGE = "image/local/limited_package.txt";
				// BAROMETER comes from image/small even in this branch, so it is the same file the
				// default size branch uses.
				BAROMETER = "image/small/barometer.txt";
				ISLAND_TREASURE = "image/local/island_treasure.txt";
				POSSESSION_TREASURES = "image/local/possession_treasures.txt";
				// Square deco uses image/large here rather than image/local.
				SQUARE_DECO_THUMB = "image/large/s_deco/s_deco_thumb.txt";
				SQUARE_DECO_GROUP = "image/large/s_deco/s_deco-%d.txt";
				break;
			}
			// HOME_BG does not depend on the format, so it is set once after the inner switch.
			HOME_BG = "image/home_bg.txt";
			break;
		case 2:
			SCALE = 6.0f;
			// Only scale that differs from size 1: SCALE_DL1 drops to 4.0, so
			// HOMEDECO_TO_CHAR_RATIO becomes 6.0 / 4.0 = 1.5 while every other scale stays the
			// same.
			SCALE_DL1 = 4.0f;
			HOMEDECO_TO_CHAR_RATIO = SCALE / SCALE_DL1;
			BG_SCALE = 4.0f;
			ISLAND_BG_SCALE = 4.0f;
			EFFECT_SCALE = 1.0f;
			QUEST_SCALE = 0.7f;
			COMMON_POP_SCALE = 1.0f;
			SOCIAL2_SCALE = 1.0f;
			GROKE_EVENT_SCALE = 1.0f;
			GROKE_EVENT_BOSS_SCALE = 1.0f;
			SOCIAL_ICON_SCALE = 1.0f;
			ICON_EDIT_SCALE = 1.0f;
			LAND_THUMB_SCALE = 1.0f;
			SAVE_LAYOUT_SCALE = 1.0f;
			LIMITED_PACKAGE_SCALE = 1.0f;
			ISLAND_TREASURE_SCALE = 1.0f;
			switch (RootStage.textureFormat) {
			case 2:
				HOME_WINDOW = "image/home_window.txt";
				CROP = "image/crop.txt";
				BG = "image/bg/bg.txt";
				BG2 = "image/bg/bg2.txt";
				BGDECO = "image/bgdeco.txt";
				BGDECO2 = "image/bgdeco2.txt";
				ISLAND_BG = "image/island_bg.txt";
				EFFECT = "image/effect/effect.txt";
				ROULETTE_ANIMATION = "image/roulette_anime.txt";
				QUEST = "image/quest.txt";
				COMMON_POP = "image/common_pop.txt";
				SOCIAL2 = "image/social_2.txt";
				GROKE_EVENT = "image/groke_event.txt";
				GROKE_EVENT_BOSS = "image/groke_event_boss.txt";
				SOCIAL_ICON = "image/social_icon.txt";
				ICON_EDIT = "image/prof_icon.txt";
				LAND_THUMB = "image/land_thumb.txt";
				SAVE_LAYOUT = "image/savelayout.txt";
				LIMITED_PACKAGE = "image/limited_package.txt";
				BAROMETER = "image/barometer.txt";
				ISLAND_TREASURE = "image/island_treasure.txt";
				POSSESSION_TREASURES = "image/possession_treasures.txt";
				// Size 2 reads square deco from image/etc2middle, where size 1 uses image/etc2.
				SQUARE_DECO_THUMB = "image/etc2middle/s_deco/s_deco_thumb.txt";
				SQUARE_DECO_GROUP = "image/etc2middle/s_deco/s_deco-%d.txt";
				break;
			default:
				HOME_WINDOW = "image/home_window.txt";
				CROP = "image/crop.txt";
				BG = "image/local/bg/bg.txt";
				BG2 = "image/local/bg/bg2.txt";
				BGDECO = "image/local/bgdeco/bgdeco.txt";
				BGDECO2 = "image/local/bgdeco/bgdeco2.txt";
				ISLAND_BG = "image/local/island_bg.txt";
				EFFECT = "image/local/effect/effect.txt";
				ROULETTE_ANIMATION = "image/local/roulette_anime.txt";
				QUEST = "image/quest.txt";
				COMMON_POP = "image/local/common_pop.txt";
				SOCIAL2 = "image/local/social_2.txt";
				GROKE_EVENT = "image/local/groke_event.txt";
				GROKE_EVENT_BOSS = "image/local/groke_event_boss.txt";
				SOCIAL_ICON = "image/local/social_icon.txt";
				ICON_EDIT = "image/local/prof_icon.txt";
				LAND_THUMB = "image/local/land_thumb.txt";
				SAVE_LAYOUT = "image/local/savelayout.txt";
				LIMITED_PACKAGE = "image/local/limited_package.txt";
				BAROMETER = "image/small/barometer.txt";
				// Unlike size 1, non-2 formats at this size take both treasure atlases from
				// image/small, not image/local.
				ISLAND_TREASURE = "image/small/island_treasure.txt";
				POSSESSION_TREASURES = "image/small/possession_treasures.txt";
				// Square deco switches to image/middle here, where size 1 uses image/large.
				SQUARE_DECO_THUMB = "image/middle/s_deco/s_deco_thumb.txt";
				SQUARE_DECO_GROUP = "image/middle/s_deco/s_deco-%d.txt";
				break;
			}
			HOME_BG = "image/home_bg.txt";
			break;
		// Smallest tier: textureFormat is not consulted, every variable path points into
		// image/small, the per-atlas scales drop to 0.6 and both background scales to 2.6.
		default:
			SCALE = 4.0f;
			SCALE_DL1 = 3.0f;
			HOMEDECO_TO_CHAR_RATIO = SCALE / SCALE_DL1;
			BG_SCALE = 2.6f;
			ISLAND_BG_SCALE = 2.6f;
			EFFECT_SCALE = 0.6f;
			// Half of BASE_QUEST_SCALE, set together with the image/small quest atlas below.
			QUEST_SCALE = 0.35f;
			COMMON_POP_SCALE = 0.6f;
			SOCIAL2_SCALE = 0.6f;
			GROKE_EVENT_SCALE = 0.6f;
			GROKE_EVENT_BOSS_SCALE = 0.6f;
			SOCIAL_ICON_SCALE = 0.6f;
			ICON_EDIT_SCALE = 0.6f;
			LAND_THUMB_SCALE = 0.6f;
			SAVE_LAYOUT_SCALE = 0.6f;
			LIMITED_PACKAGE_SCALE = 0.6f;
			ISLAND_TREASURE_SCALE = 0.6f;
			HOME_BG = "image/small/home_bg.txt";
			HOME_WINDOW = "image/small/home_window.txt";
			BG = "image/small/bg/bg.txt";
			BG2 = "image/small/bg/bg2.txt";
			BGDECO = "image/small/bgdeco.txt";
			BGDECO2 = "image/small/bgdeco2.txt";
			ISLAND_BG = "image/small/island_bg.txt";
			CROP = "image/small/crop.txt";
			EFFECT = "image/small/effect/effect.txt";
			ROULETTE_ANIMATION = "image/small/roulette_anime.txt";
			QUEST = "image/small/quest.txt";
			COMMON_POP = "image/small/common_pop.txt";
			SOCIAL2 = "image/small/social_2.txt";
			GROKE_EVENT = "image/small/groke_event.txt";
			GROKE_EVENT_BOSS = "image/small/groke_event_boss.txt";
			SOCIAL_ICON = "image/small/social_icon.txt";
			ICON_EDIT = "image/small/prof_icon.txt";
			LAND_THUMB = "image/small/land_thumb.txt";
			SAVE_LAYOUT = "image/small/savelayout.txt";
			LIMITED_PACKAGE = "image/small/limited_package.txt";
			BAROMETER = "image/small/barometer.txt";
			ISLAND_TREASURE = "image/small/island_treasure.txt";
			POSSESSION_TREASURES = "image/small/possession_treasures.txt";
			SQUARE_DECO_THUMB = "image/small/s_deco/s_deco_thumb.txt";
			SQUARE_DECO_GROUP = "image/small/s_deco/s_deco-%d.txt";
			break;
		}
		// These six paths are identical for every size and format, so they are assigned once after
		// the switch.
		TRAVEL = "image/travel.txt";
		ITEM = "image/item.txt";
		ROULETTE = "image/roulette.txt";
		ROULETTE_MY = "image/roulette_my.txt";
		LIMIT = "image/limit.txt";
		EMO = "image/emo.txt";
	}

}
