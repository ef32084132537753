/*
 * Holds the body of a ticket-consume request as public fields that Jackson maps to JSON properties
 * of the same names. Besides ticket and item identifiers, it carries saved game data as byte
 * arrays and a list of ApiDetail entries. The nested ConsumeType enum is written as an integer
 * code.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;

import java.util.Arrays;
import java.util.List;

/**
 * Affects only reading: properties in incoming JSON with no matching field are skipped instead of
 * raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketConsumeReq {

    public String code;
    public ConsumeType type;
    public int itemId;
    public int decoId;
    public int decoAmount;
    public String uuid;
    public String clientVersion;
    public int targetType;
    public CoreData coreData;
    /**
     * Under Jackson's default handling each byte array is written as a Base64 string, and a null
     * array becomes JSON null.
     */
    public byte[] userData;
    public byte[] tiles;
    public byte[] homeData;
    public byte[] islandTiles;
    public List<ApiDetail> details;
    public int saveMode;

    /**
     * Arrays.toString prints each array's contents rather than its identity, and prints "null" for
     * an unset array.
     */
    @Override
    public String toString() {
        return "SPTicketConsumeReq{" +
                "code='" + code + '\'' +
                ", type=" + type +
                ", itemId=" + itemId +
                ", decoId=" + decoId +
                ", decoAmount=" + decoAmount +
                ", uuid='" + uuid + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", targetType=" + targetType +
                ", coreData=" + coreData +
                ", userData=" + Arrays.toString(userData) +
                ", tiles=" + Arrays.toString(tiles) +
                ", homeData=" + Arrays.toString(homeData) +
                ", islandTiles=" + Arrays.toString(islandTiles) +
                ", details=" + details +
                ", saveMode=" + saveMode +
                '}';
    }

    /**
     * Each constant carries the fixed integer that is sent in the type field.
     */
    public enum ConsumeType {
        Exchange(1),
        Expired(2);
        private final int value;

        ConsumeType(final int value) {
            this.value = value;
        }

        @JsonValue
        public int toValue() {
            return value;
        }
    }
}
