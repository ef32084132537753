/*
 * Singleton holder for the level table that turns per-level columns into cumulative values. Each
 * public query passes an anonymous FieldCount that picks one column. count sums that column over
 * every level up to the target. getLv works the other way: it walks the levels in order and
 * returns the first level whose running total reaches a required amount.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.Iterator;

public class LevelHolder extends AbstractHolder<Level> {
    public static final LevelHolder INSTANCE = new LevelHolder();

    public LevelHolder() {
        super("level", Level.class);
    }

    // 現在のレベルまでにアクセスできる花摘み数
    public int currentHanatumiCount(int targetLv) {
        // With added_ohana_spot 1, 0, 2 for levels 1 to 3, targetLv 2 gives 1 and targetLv 3 gives
        // 3.
        int result = count(targetLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.added_ohana_spot;
            }
        });
        return result;
    }

    // 現在のレベルまでにアクセスできる浜辺のスポット数
    public int currentHamabeCount(int targetLv) {
        int result = count(targetLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.added_hamabe_spot;
            }
        });
        return result;
    }

    // 現在のレベルの開拓範囲
    public int currentUnlockArea(int targetLv) {
        // The per-level column is summed the same way as the spot counts, not read from a single
        // row.
        int result = count(targetLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.unlocked_valley_size_id;
            }
        });
        return result;
    }

    // たき火〔たきび〕の進化レベル上限
    public int limitTakibiUpgrade(int targetLv) {
        // Also a sum over levels up to targetLv, so the limit at a level is the total of the
        // increments so far.
        int result = count(targetLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.up_takibi_lv_limit;
            }
        });
        return result;
    }

    // diyの進化レベル上限
    public int limitDiyUpgrade(int targetLv) {
        int result = count(targetLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.up_diy_lv_limit;
            }
        });
        return result;
    }

    // knitの進化レベル上限
    public int limitKnitUpgrade(int targetLv) {
        int result = count(targetLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.up_knit_lv_limit;
            }
        });
        return result;
    }

    /**
     * 浜辺に移動可能な必要レベルを取得
     */
    public int getHamabeRequiredLv(int funcLv) {
        return getLv(funcLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.added_hamabe_spot;
            }
        });
    }

    /**
     * 花摘みに移動可能な必要レベルを取得
     */
    public int getHanaRequiredLv(int funcLv) {
        return getLv(funcLv, new FieldCount() {
            @Override
            public int count(Level row) {
                return row.added_ohana_spot;
            }
        });
    }

    /**
     * The running total starts at 1 and adds each level's column in id order. The first level
     * where it reaches funcLv is returned, and -1 if it never does. With added_hamabe_spot 0, 1, 1
     * for levels 1 to 3, funcLv 1 gives 1, funcLv 2 gives 2, funcLv 3 gives 3 and funcLv 4 gives
     * -1. Any funcLv of 1 or less returns the lowest level id.
     */
    private int getLv(final int funcLv, FieldCount fieldCount) {

        Array<Level> array = map.values().toArray();
        // Sorting by id makes the total build up in level order, which the first-match return
        // depends on.
        array.sort(new Comparator<Level>() {
            @Override
            public int compare(Level o1, Level o2) {
                return o1.id - o2.id;
            }
        });

        int wkFuncLv = 1;

        for (Level lv : array) {
            int count = fieldCount.count(lv);
            wkFuncLv += count;

            if (wkFuncLv >= funcLv) {
                return lv.id;
            }
        }

        return -1;
    }

    /**
     * Picks the one Level column that count or getLv should add up.
     */
    private interface FieldCount {
        int count(Level row);
    }

    /**
     * Adds the chosen column over every row with id at most targetLv, inclusive. Row order does
     * not matter here, and a targetLv below every id gives 0.
     */
    private int count(int targetLv, FieldCount fieldCount) {
        int result = 0;
        Iterator<Level> iterator = findAll().iterator();
        while (iterator.hasNext()) {
            Level row = iterator.next();
            if (row.id <= targetLv) result += fieldCount.count(row);
        }
        return result;
    }
}
