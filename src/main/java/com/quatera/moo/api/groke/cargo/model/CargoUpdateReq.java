package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.List;

/**
 * Cargo update Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoUpdateReq {
    /** boss name */
    public String code;
    /**
     * Player ID, serialized with the delivery so the update is tied to a player.
     */
    public String id;
    /** delivered slot ID */
    public int slotId;
    /** delivered item type */
    public int itemType;
    /** delivered item ID */
    public int itemId;
    /** delivered item amount */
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
     * Sent in addition to tiles; both byte arrays go through the same JSON serializer.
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
