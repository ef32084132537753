package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.List;

/**
 * Help execution Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpProcessReq {
    /** boss name */
    public String code;
    /** boss ID */
    public long appearanceId;
    /** Player ID */
    public String targetId;
    /** target type */
    public int targetType;
    /** slot id */
    public int slotId;
    /** helped item type */
    public int itemType;
    /** helped item ID */
    public int itemId;
    /** helped item amount */
    public int itemAmount;
    /** save mode */
    public int saveMode;
    /** save identifier */
    public String uuid;
    /** raw data of island tiles */
    public byte[] tiles;
    /** raw data of the user's data */
    public byte[] userData;
    /**
     * Sent in addition to tiles, with the same save payload fields as a cargo update.
     */
    public byte[] islandTiles;
    /**
     * Byte arrays are encoded by the JSON mapper; null fields serialize as null.
     */
    public byte[] homeData;
    /** detail records sent with the save */
    public List<ApiDetail> details;
    /** core save data */
    public CoreData coreData;
    /** Client version */
    public String clientVersion;
}
