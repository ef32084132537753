/*
 * Bundles the save's parts into one object: core values, user data, farm and island tile grids,
 * home data, session data and local save data. The constructor sets five of them; homeData and
 * nyoroIslandTiles stay null until assigned separately.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameData {
    public CoreData coreData;
    public UserData userData;
    public TileData[][] tiles;
    public HomeData homeData;
    public TileData[][] nyoroIslandTiles;
    public SessionData sessionData;
    public LocalSaveData localSaveData;

    public GameData(CoreData coreData, UserData userData, TileData[][] tiles, SessionData sessionData, LocalSaveData localSaveData) {
        this.coreData = coreData;
        this.userData = userData;
        this.tiles = tiles;
        this.sessionData = sessionData;
        this.localSaveData = localSaveData;
    }
}
