/*
 * Gathers what one level-up grants, built only through the static factory. Level static data
 * supplies the ruby, ticket and cropland amounts, decos come from the shop entries unlocked at
 * that level, and the item comes from the item unlocked at it. Callers then read the decos and a
 * fixed three-entry reward list.
 */
package com.quatera.moo.scene.levelup.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;

public class LevelUp {

    private final int level;
    private final Array<UnlockedDeco> decos;
    private final int ruby;
    private final int ticket;
    private final int cropland;
    private final Option<Item> item;

    private LevelUp(int level, Array<UnlockedDeco> decos, int ruby, int ticket, int cropland, Option<Item> item) {
        this.level = level;
        this.decos = decos;
        this.ruby = ruby;
        this.ticket = ticket;
        this.cropland = cropland;
        this.item = item;
    }

    public static LevelUp to(int lv) {
        final Level level = LevelHolder.INSTANCE.findById(lv);
        final Array<UnlockedDeco> unlockedItems = UnlockedDeco.getAvailableDecos(lv);
        // Option.of turns a null lookup result into an empty Option, so a level without an
        // unlocked item still gets a RewardItem, whose canShow is false.
        final Option<Item> item = Option.of(ItemHolder.INSTANCE.findByUnlockedLevel(lv));

        return new LevelUp(lv, unlockedItems, level.given_ruby, level.given_ticket, level.given_hateke, item);
    }

    public int getLevel() {
        return level;
    }

    public String getLevelAsString() {
        return String.format("%d", level);
    }

    public Array<UnlockedDeco> getDecos() {
        return decos;
    }

    public Array<Reward> getRewards() {
        Array<Reward> array = Array.of(true, 3, Reward.class);
        // Ticket and ruby share one slot and ticket wins when non-zero: ticket 0 with ruby 5 gives
        // RewardRuby(5), while ticket 2 gives RewardTicket(2) and drops the ruby amount.
        array.add(ticket != 0 ? new RewardTicket(ticket) : new RewardRuby(ruby));
        // Cropland and item entries are added even when zero or empty; each entry's canShow tells
        // the view whether to draw it.
        array.add(new RewardCropLand(cropland));
        array.add(new RewardItem(item));
        return array;
    }
}
