/*
 * Describes one shop tab: its type, localized title, the item models shown in it and a count of
 * items flagged new. TabType lists the tabs, each with a tabNumber and an index. The tabNumber is
 * the key in ShopModel.tabs and in shop data, and the index is what session data stores. Each
 * constant supplies its own title key and icon key, and may override the atlas and the lock rule.
 * ShopModel fills items and newCount after construction; this class only holds them.
 */
package com.quatera.moo.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.SquareDecoManager;

public class ShopTabModel {

    /**
     * Ordered array pre-sized to 1024 slots; ShopModel appends to it and then sorts it, and that
     * order is the display order.
     */
    public final Array<ShopItemModel> items = new Array<>(true, 1024, ShopItemModel.class);
    /**
     * Written directly by ShopModel and by item callbacks; nothing here keeps it in step with
     * items.
     */
    public int newCount = 0;
    private final GameData gameData;
    public final TabType type;
    public final String title;

    public ShopTabModel(GameData gameData, TabType type) {
        this.gameData = gameData;
        this.type = type;
        // Resolved once at construction, with "" as the fallback when the key has no text.
        title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey(), "");
    }

    public enum TabType {
        /**
         * The first argument is the tabNumber key and the second is the index kept in session
         * data; the two differ for most constants.
         */
        debug(0, 7) {
            @Override
            String getTitleLocalizeKey() {
                return "w_decor";
            }

            @Override
            public String getAtlasName() {
                return "image/common.txt";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_new2";
            }
        },
        build(1, 2) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_building_tab";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_build";
            }
        },
        manmade(2, 1) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_artifit_tab";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_manmade";
            }
        },
        nature(3, 0) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_nature_tab";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_nature";
            }
        },
        fence(4, 3) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_fence_tab";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_fence";
            }
        },
        /**
         * Always locked, so ShopModel never creates an egg tab.
         */
        egg(5, 4) {
            @Override
            public boolean isLocked(GameData gameData) {
                return true;
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_egg_tab";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_egg";
            }
        },
        storage(6, 6) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_box_tab";
            }

            @Override
            public String getAtlasName() {
                return "image/common.txt";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_box";
            }

        },
        square(7, 5) {
            @Override
            String getTitleLocalizeKey() {
                return "";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_square";
            }

            // Stays locked until the square expansion tutorial is finished.
            @Override
            public boolean isLocked(GameData gameData) {
                return !SquareDecoManager.isFinishedExpansionTutorial(gameData);
            }
        };

        public final int tabNumber;
        public final int index;

        TabType(int tabNumber, int index) {
            this.tabNumber = tabNumber;
            this.index = index;
        }

        abstract String getTitleLocalizeKey();

        /**
         * Default atlas for tab icons; debug and storage override it with the common atlas.
         */
        public String getAtlasName() {
            return "image/shop.txt";
        }

        public abstract String getIconKey();

        /**
         * Linear search over all constants; a number that matches none falls back to build rather
         * than null, so 9 yields build.
         */
        public static TabType findByTabNumber(int tabNumber) {
            for (TabType tabType : TabType.values()) {
                if (tabType.tabNumber == tabNumber) return tabType;
            }
            return TabType.build;
        }

        /**
         * Unlocked by default; only egg and square override this.
         */
        public boolean isLocked(GameData gameData) {
            return false;
        }
    }

    public boolean isLocked() {
        return type.isLocked(gameData);
    }
}
