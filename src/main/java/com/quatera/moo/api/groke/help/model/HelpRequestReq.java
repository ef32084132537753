package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.List;

/**
 * Help request Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpRequestReq {
    /** target type */
    public int targetType;
    /** boss name */
    public String code;
    /** slot id */
    public int slotId;
    /** whether an ad was watched */
    public boolean watched;
    /** save mode */
    public int saveMode;
    /** save identifier */
    public String uuid;
    /** raw data of island tiles */
    public byte[] tiles;
    /** raw data of the user's data */
    public byte[] userData;
    /**
     * Sent in addition to tiles, matching the save fields of the other help and cargo requests.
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
