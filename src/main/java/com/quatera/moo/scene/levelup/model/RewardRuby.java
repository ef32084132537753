/*
 * Ruby reward: always shown, drawn with region "common_icon_money2" of "image/common.txt" at the
 * shared reward width, with the ruby count as amount and a get effect. It has no name, detail or
 * id, and those getters throw UnsupportedOperationException.
 */
package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.scene.levelup.LevelUpMainComponent;

public class RewardRuby implements Reward {

    private final int ruby;

    public RewardRuby(int ruby) {
        this.ruby = ruby;
    }

    @Override
    public boolean canShow() {
        // Shown even for a zero amount; LevelUp picks this reward only when the ticket amount is
        // zero.
        return true;
    }

    @Override
    public String getAtlas() {
        return "image/common.txt";
    }

    @Override
    public String getRegion() {
        return "common_icon_money2";
    }

    @Override
    public float getWidth() {
        return LevelUpMainComponent.getRewardItemWidth();
    }

    @Override
    public int getAmount() {
        return ruby;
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
        throw new UnsupportedOperationException("ruby has no name");
    }

    @Override
    public String getDetail(Lang lang) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("ruby has no description");
    }

    @Override
    public int getType() {
        return Reward.RUBY;
    }

    @Override
    public boolean isGetEffect() {
        return true;
    }

    @Override
    public int getId() {
        throw new UnsupportedOperationException("ruby has no id");
    }
}
