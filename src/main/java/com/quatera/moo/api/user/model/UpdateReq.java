/*
 * Update request body bundling identifiers, byte blobs for user, tile, island and home data, core,
 * event and ranking data, API details and a save mode.
 */
package com.quatera.moo.api.user.model;

import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.EventData;
import com.quatera.moo.entity.RankingEventData;

import java.util.List;

public class UpdateReq {
    public String code;
    public String uuid;
    public int targetType;
    public byte[] userData;
    public byte[] tiles;
    public byte[] islandTiles;
    public byte[] homeData;
    public String deviceToken;
    public String clientVersion;
    public CoreData coreData;
    public List<ApiDetail> details;
    public EventData eventData;
    public RankingEventData rankingEventData;
    public int saveMode;

    @Override
    public String toString() {
        // Only code, uuid, userData and tiles appear here; every other field is left out of the
        // text.
        return "UpdateReq { code:" + code + " uuid:" + uuid + " userData:" + userData + " tiles:" + tiles + " }";
    }
}
