/*
 * Holds one storage tab: its item list, the count of new items it shows, its type and its
 * localized title. The title is resolved once in the constructor from the type's localize key. The
 * nested enum fixes each tab's index, title key and icon key.
 */
package com.quatera.moo.scene.home_storage.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

public class HomeStorageTabModel {
	/**
	 * Ordered array with initial capacity 1024, typed to HomeStorageDecoModel; HomeStorageModel
	 * fills and sorts it.
	 */
	public final Array<HomeStorageDecoModel> items = new Array<>(true, 1024, HomeStorageDecoModel.class);
	/**
	 * Raised for each new item when the tabs are built, and lowered as items lose their new mark.
	 */
	public int newCount = 0;
	public final HomeStorageTabType type;
	public final HomeRoomData currentRoom;
	public final String title;

	public HomeStorageTabModel(HomeRoomData currentRoom, HomeStorageTabType type) {
		this.type = type;
		this.currentRoom = currentRoom;
		this.title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey());
	}

	public enum HomeStorageTabType {
		NORMAL(0) {
			@Override
			String getTitleLocalizeKey() {
				return "home_box1";
			}
			@Override
			public String getIconKey() {
				return "store_icon_chair";
			}
		},
		DESKTOP(1) {
			@Override
			String getTitleLocalizeKey() {
				return "home_box2";
			}
			@Override
			public String getIconKey() {
				return "store_icon_cup";
			}
		},
		CARPET(2) {
			@Override
			String getTitleLocalizeKey() {
				return "home_box3";
			}
			@Override
			public String getIconKey() {
				return "store_icon_carpet";
			}
		},
		WALL_ORNAMENT(3) {
			@Override
			String getTitleLocalizeKey() {
				return "home_box4";
			}
			@Override
			public String getIconKey() {
				return "store_icon_clock";
			}
		},
		WALL_PAPER(4) {
			@Override
			String getTitleLocalizeKey() {
				return "home_box5";
			}
			@Override
			public String getIconKey() {
				return "store_icon_wall";
			}
		},
		debug(5) {
			@Override
			String getTitleLocalizeKey() {
				return "w_decor";
			}
			@Override
			public String getIconKey() {
				return "shop_icon_new2";
			}
		};
		/**
		 * Used as the key into HomeStorageModel.tabs and as the value saved in session data for
		 * the chosen tab.
		 */
		public final int index;
		HomeStorageTabType(int index) {
			this.index = index;
		}
		abstract String getTitleLocalizeKey();
		public abstract String getIconKey();
	}
}
