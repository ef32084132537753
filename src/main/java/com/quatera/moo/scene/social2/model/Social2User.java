/*
 * Plain data holder for one social user, identified by code, with an optional cargo that decides
 * whether the user counts as helping.
 */
package com.quatera.moo.scene.social2.model;

import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.Slot;

public class Social2User {
    public int iconId;
    public String code;
    public String name;
    public int level;
    public long login;

    public Cargo cargo;

    public Social2User() {
    }

    /**
     * Leaves cargo null, so `isHelpingForGroke` returns false until a cargo is assigned.
     */
    public Social2User(String code, String name, int level, long login, int iconId) {
        this(code, name, level, login, null, iconId);
    }

    public Social2User(String code, String name, int level, long login, Cargo cargo, int iconId) {
        this.code = code;
        this.name = name;
        this.level = level;
        this.login = login;
        this.cargo = cargo;
        this.iconId = iconId;
    }

    /**
     * True when cargo is set and any slot has `helpState` 1 with `slotState` 0; false for a null
     * cargo.
     */
    public boolean isHelpingForGroke() {
        boolean result = false;
        if (cargo != null) {
            for (Slot slot : cargo.slots) {
                if (slot.helpState == 1 && slot.slotState == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Returns only the code, so string output shows just the identifier.
        return code;
    }
}
