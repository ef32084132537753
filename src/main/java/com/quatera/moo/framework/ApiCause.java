/*
 * Labels why an API call happens, with a fixed cause type, a free-text note, and an id that
 * callers may set later.
 */
package com.quatera.moo.framework;

public class ApiCause {

    /**
     * The constructor does not set this field and it is left mutable, so it stays null until
     * assigned.
     */
    public String id;
    public final CauseType type;
    public final String note;

    public ApiCause(final CauseType type, final String note) {
        this.type = type;
        this.note = note;
    }

    /**
     * Closed set of causes, so a new reason needs a new constant here.
     */
    public enum CauseType {
        LEVEL_UP,
        QUEST_CLEAR,
        SHOP,
        RUBY_SHOP,
        SHELL_SHOP,
        COUPON,
        EXPLORE,
        DINNER,
        EXPANSION,
        DECO,
        FUNC_UNLOCK,
        FUNC_UPGRADE,
        HARVEST,
        ROULETTE,
        EVENT,
        REWARDED_VIDEO,
        CHARA_TAP,
        ADVENTURE,
        HOME_CREATE,
        WELCOME_PACKAGE,
        COORDINATE,
        RANKING_MILESTONE,
        SQUARE_SHOP,
        MYSTERY_BOX,
        RECYCLE,
        TICKET_TRADE,
        GROKE_EVENT,
        SAVE_LAYOUT,
        LIMITED_TIME_PURCHASED,
        DEBUG,
        ETC,
    }
}
