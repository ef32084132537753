/*
 * Ticket reward matching RewardRuby except for the "common_icon_ticket" region, the ticket count
 * as amount and TICKET as type. Name, detail and id throw UnsupportedOperationException.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.scene.levelup.LevelUpMainComponent;

public class RewardTicket implements Reward {

    private final int ticket;

    public RewardTicket(int ticket) {
        this.ticket = ticket;
    }

    @Override
    public boolean canShow() {
        // Always shown; LevelUp builds this reward only for a non-zero ticket amount, so on that
        // path the amount is never zero.
        return true;
    }

    @Override
    public String getAtlas() {
        return "image/common.txt";
    }

    @Override
    public String getRegion() {
        return "common_icon_ticket";
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        return ticket;
    }

    @Override
    public boolean isNewItem() {
        return false;
    }

    @Override
    public boolean hasPop() {
        return false;
    }

    @Override
    public String getName(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ticket has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ticket has no description");
    }

    @Override
    public int getType() {
        return Reward.TICKET;
    }

    @Override
    public boolean isGetEffect() {
        return true;
    }

    @Override
    public int getId() {
        // Callers reading ids must check getType first, because both ticket and ruby rewards throw
        // here.
        throw new UnsupportedOperationException("ticket has no id");
    }
}
