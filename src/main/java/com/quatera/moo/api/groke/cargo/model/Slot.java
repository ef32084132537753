package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Cargo > Slot
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Slot {
    /** Slot ID */
    public int slotId;
    /** slot state */
    public int slotState;
    /** help state */
    public int helpState;
    /** player ID of helper */
    public String helperId;
    /** player name of helper */
    public String helperName;
    /** item type to deliver */
    public int itemType;
    /** item ID to deliver */
    public int itemId;
    /** item amount to deliver */
    public int itemAmount;
    /** EXP acquired as slot reward */
    public int rewardXp;
    /** shells acquired as slot reward */
    public int rewardShell;
    /** points acquired as slot reward */
    public int rewardPoint;
    /**
     * Not included in toString, so log output does not show it.
     */
    public int slotExtension;

    /**
     * helperId and helperName are quoted so null or empty names stay distinguishable in logs.
     */
    @Override
    public String toString() {
        // Only for debugging; changing this format affects no serialization.
        return "Slot{" +
                "slotId=" + slotId +
                ", slotState=" + slotState +
                ", helpState=" + helpState +
                ", helperId='" + helperId + '\'' +
                ", helperName='" + helperName + '\'' +
                ", itemType=" + itemType +
                ", itemId=" + itemId +
                ", itemAmount=" + itemAmount +
                ", rewardXp=" + rewardXp +
                ", rewardShell=" + rewardShell +
                ", rewardPoint=" + rewardPoint +
                '}';
    }
}
