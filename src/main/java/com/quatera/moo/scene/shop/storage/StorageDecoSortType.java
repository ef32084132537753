/*
 * Six orderings for storage cells, each also supplying a localized label for the sort menu. NORMAL
 * and its reverse compare the shop's orders value. KIND places the item with id 10001 first, then
 * groups by a fixed tab priority and breaks ties with NORMAL. NAME compares the language-specific
 * sort names. Each reverse type inverts the sign of its forward comparison, so KIND_REVERSE also
 * moves that special item last.
 */
package com.quatera.moo.scene.shop.storage;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;

import java.util.Comparator;

public enum StorageDecoSortType implements Comparator<StorageDecoComponent>, SortTypeComponent.SortType {
    /** 通常 */
    NORMAL {
        @Override
        public int compare(final StorageDecoComponent o1, final StorageDecoComponent o2) {
            final int orders1 = o1.getShopItemModel().shop.orders;
            final int orders2 = o2.getShopItemModel().shop.orders;
            // Returns -1, 0 or 1 from direct comparisons, which avoids the overflow an int
            // subtraction could give.
            return orders1 < orders2 ? -1 : orders1 > orders2 ? 1 : 0;
        }

        @Override
        public String getSortName() {
            return LocalizeHolder.INSTANCE.getText("wh_sort1");
        }
    },
    /** 逆順 */
    NORMAL_REVERSE {
        @Override
        public int compare(final StorageDecoComponent o1, final StorageDecoComponent o2) {
            final int orders1 = o1.getShopItemModel().shop.orders;
            final int orders2 = o2.getShopItemModel().shop.orders;
            return orders1 < orders2 ? 1 : orders1 > orders2 ? -1 : 0;
        }

        @Override
        public String getSortName() {
            return LocalizeHolder.INSTANCE.getText("wh_sort2");
        }
    },
    /** 種類 */
    KIND {
        @Override
        public int compare(final StorageDecoComponent o1, final StorageDecoComponent o2) {
            int tabNumberCompare;
            final boolean isHatake1 = isHatake(o1);
            final boolean isHatake2 = isHatake(o2);
            // Two items with that id tie, and a single such item sorts before anything else.
            if (isHatake1 && isHatake2) {
                tabNumberCompare = 0;
            } else if (isHatake1) {
                tabNumberCompare = -1;
            } else if (isHatake2) {
                tabNumberCompare = 1;
            } else {
                final int tabNumber1 = o1.getShopItemModel().shop.tab_number;
                final int tabNumber2 = o2.getShopItemModel().shop.tab_number;
                tabNumberCompare = compareTabNumber(tabNumber1, tabNumber2);
                // Items on the same tab fall back to ascending orders.
                if (tabNumberCompare == 0) {
                    tabNumberCompare = NORMAL.compare(o1, o2);
                }
            }
            return tabNumberCompare;
        }

        private boolean isHatake(final StorageDecoComponent o1) {
            // 畑は10001
            return o1.getShopItemModel().shop.id == 10001;
        }

        private int compareTabNumber(final int tabNumber1, final int tabNumber2) {
            final int priority1 = getPriotiry(tabNumber1);
            final int priority2 = getPriotiry(tabNumber2);
            return priority1 < priority2 ? -1 : priority1 > priority2 ? 1 : 0;
        }

        // The priority is the tab's position in the array, so tab 3 sorts first (0), tab 0 fifth
        // (4) and tab 5 last (7).
        private int getPriotiry(final int tabNumber) {
            final int[] tabNumberPriority = {3, 2, 1, 4, 0, 6, 7, 5};
            for (int priority = 0; priority < tabNumberPriority.length; ++priority) {
                if (tabNumber == tabNumberPriority[priority]) return priority;
            }
            // Unlisted tab numbers are logged and get Integer.MAX_VALUE, which places them after
            // every listed tab and makes them tie with each other.
            Logger.debug("登録されていないタブ番号のショップアイテムが検知されました");
            return Integer.MAX_VALUE;
        }

        @Override
        public String getSortName() {
            return LocalizeHolder.INSTANCE.getText("wh_sort3");
        }
    },
    /** 種類逆順 */
    KIND_REVERSE {
        @Override
        public int compare(final StorageDecoComponent o1, final StorageDecoComponent o2) {
            final int kindCompare = KIND.compare(o1, o2);
            // Only the sign is flipped, so items that tie in KIND also tie here.
            return kindCompare < 0 ? 1 : kindCompare > 0 ? -1 : 0;
        }

        @Override
        public String getSortName() {
            return LocalizeHolder.INSTANCE.getText("wh_sort4");
        }
    },
    /** 名前 */
    NAME {
        @Override
        public int compare(final StorageDecoComponent o1, final StorageDecoComponent o2) {
            final String name1 = o1.getNameForSort();
            final String name2 = o2.getNameForSort();
            // String.compareTo orders by UTF-16 code units, so names are ordered by their
            // characters rather than by a locale collation.
            return name1.compareTo(name2);
        }

        @Override
        public String getSortName() {
            return LocalizeHolder.INSTANCE.getText("wh_sort5");
        }
    },
    /** 名前逆順 */
    NAME_REVERSE {
        @Override
        public int compare(final StorageDecoComponent o1, final StorageDecoComponent o2) {
            final int nameCompare = NAME.compare(o1, o2);
            return nameCompare < 0 ? 1 : nameCompare > 0 ? -1 : 0;
        }

        @Override
        public String getSortName() {
            return LocalizeHolder.INSTANCE.getText("wh_sort6");
        }
    },
}
