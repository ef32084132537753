/*
 * Builds game objects from a recommendation record and reports which of three content types that
 * record holds. The record's numeric type selects an enum constant whose per-type methods do the
 * work. The constructor looks the type up, then asks that constant for a GameData and a
 * HomeRoomData, and getCode asks it for the code. Payloads are Base64 text wrapping
 * zlib-compressed JSON, which Jackson parses. The garden-data constructor first rewrites its input
 * as a valley-type record, then takes the same path.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Base64Coder;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.social.model.RecommendGardenData;
import com.quatera.moo.api.social2.model.RecommendData;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.util.Set;
import java.util.zip.DataFormatException;

public class RecommendDataModel {

    /**
     * Package-private so the enum constants' getCode can read coreData.code; null when the type's
     * extractGameData returns null, as for MOOMIN_HOUSE.
     */
    final GameData gameData;

    final HomeRoomData homeRoomData;

    /**
     * Fixed at construction; every is/get method below branches on it.
     */
    private final RecommendDataType type;

    /**
     * Garden data always yields a valley-type model, because the conversion below hard-codes type
     * 1 and leaves homeData null.
     */
    public RecommendDataModel(final RecommendGardenData recommendGardenData) throws IOException, DataFormatException {
        this(convertToRecommendData(recommendGardenData));
    }

    private static RecommendData convertToRecommendData(final RecommendGardenData recommendGardenData) throws IOException, DataFormatException {
        final ObjectMapper om = new ObjectMapper();
        // The user field is decoded from Base64, inflated, and parsed as a JSON tree.
        final JsonNode userNode = om.readTree(ZlibUtils.inflate(Base64Coder.decode(recommendGardenData.user)));

        final RecommendData recommendData = new RecommendData();
        recommendData.type = RecommendDataType.MOOMIN_VALLEY.typeId;
        // BGColor is copied only when it is present and an integer; otherwise bgcolor keeps its
        // default.
        final JsonNode bgcolorNode = userNode.get("BGColor");
        if (bgcolorNode != null && bgcolorNode.isInt()) {
            recommendData.bgcolor = bgcolorNode.asInt();
        }
        recommendData.clientId = userNode.get("ClientID").asText();
        recommendData.userData = recommendGardenData.userData;
        recommendData.homeData = null;

        return recommendData;
    }

    public RecommendDataModel(final RecommendData recommendData) throws IOException, DataFormatException {
        // This is the class's own int overload, not Enum.valueOf(String); an id outside 1 to 3
        // throws IllegalArgumentException. For example, id 2 gives MOOMIN_HOUSE, whose
        // extractGameData is the base default returning null, so only homeRoomData is set. Id 3
        // throws UnsupportedOperationException from extractGameData.
        type = RecommendDataType.valueOf(recommendData.type);
        gameData = type.extractGameData(recommendData);
        homeRoomData = type.extractRoomData(recommendData);
    }

    public boolean isMoominValleyData() {
        return type == RecommendDataType.MOOMIN_VALLEY;
    }

    public boolean isMoominHouseData() {
        return type == RecommendDataType.MOOMIN_HOUSE;
    }

    public boolean isNyoroIslandData() {
        return type == RecommendDataType.NYORO_ISLAND;
    }

    /**
     * Each getter returns its object only for the matching type and null otherwise, so callers can
     * test the result instead of the flag.
     */
    public GameData getMoominValleyData() {
        return !isMoominValleyData() ? null : gameData;
    }

    public HomeRoomData getMoominHouseData() {
        return !isMoominHouseData() ? null : homeRoomData;
    }

    public GameData getNyoroIslandData() {
        return !isNyoroIslandData() ? null : gameData;
    }

    /**
     * Delegates to the type. Valley and island read the client id stored in coreData, while house
     * returns a fixed string.
     */
    public String getCode() {
        return type.getCode(this);
    }

    /**
     * Each constant maps a numeric typeId to its own extraction and code logic. Constants that do
     * not override an extract method inherit the null-returning defaults.
     */
    private enum RecommendDataType {
        MOOMIN_VALLEY(1) {

            @Override
            String getCode(final RecommendDataModel data) {
                return data.gameData.coreData.code;
            }

            // Decodes userData the same way as the garden conversion. It takes code and bgcolor
            // from the record, then fills expansions, save data and tiles from one of two field
            // layouts, chosen once and passed to each helper. Session and local save data start
            // empty.
            @Override
            GameData extractGameData(final RecommendData data) throws IOException, DataFormatException {
                final ObjectMapper om = new ObjectMapper();
                final JsonNode userDataNode = om.readTree(ZlibUtils.inflate(Base64Coder.decode(data.userData)));

                final CoreData coreData = new CoreData();
                coreData.code = data.clientId;
                coreData.bgcolor = data.bgcolor;

                final boolean isOldDataFormat = isOldRecommendValleyApiDataFormat(userDataNode, om);
                setupExpansions(userDataNode, om, coreData, isOldDataFormat);
                final UserData userData = extractUserData(userDataNode, om, isOldDataFormat);
                final TileData[][] tiles = extractTiles(userDataNode, om, isOldDataFormat);

                return new GameData(coreData, userData, tiles, new SessionData(), new LocalSaveData());
            }

            // An empty RawExpansion string marks the old layout. In that case the plain-named
            // fields Expansion, SaveData and Tiles are read instead of the Raw-prefixed ones.
            private boolean isOldRecommendValleyApiDataFormat(JsonNode userDataNode, ObjectMapper om) {
                final String rawExpansionNodeText = userDataNode.get("RawExpansion").asText();
                return rawExpansionNodeText == null || rawExpansionNodeText.length() == 0;
            }

            private void setupExpansions(final JsonNode userDataNode, final ObjectMapper om, final CoreData coreData,
                    final boolean isOldFormat) throws JsonParseException, JsonMappingException, IOException {
                // In both layouts the field holds JSON text inside a string, so it is parsed a
                // second time. The old layout walks an array and takes each element as an int,
                // while the new one reads a set of integers directly. Results are added to the
                // existing coreData.expansion rather than replacing it.
                if (isOldFormat) {
                    final String expText = userDataNode.get("Expansion").asText();
                    final JsonNode expNode = om.readTree(expText);
                    for (final JsonNode value : expNode) {
                        coreData.expansion.add(value.asInt());
                    }
                } else {
                    final Set<Integer> expansions = om.readValue(userDataNode.get("RawExpansion").asText(),
                            new TypeReference<Set<Integer>>() {});
                    for (final Integer expansion : expansions) {
                        coreData.expansion.add(expansion);
                    }
                }
            }

            // Maps the embedded JSON string of the chosen save-data field onto UserData.
            private UserData extractUserData(final JsonNode userDataNode, final ObjectMapper om, final boolean isOldFormat)
                    throws JsonParseException, JsonMappingException, IOException {
                UserData data;
                if (isOldFormat) {
                    final String userDataText = userDataNode.get("SaveData").asText();
                    data = om.readValue(userDataText, UserData.class);
                } else {
                    data = om.readValue(userDataNode.get("RawSaveData").asText(), UserData.class);
                }
                return data;
            }

            // Reads the chosen tiles field's embedded JSON as a two-dimensional TileData array.
            private TileData[][] extractTiles(final JsonNode userDataNode, final ObjectMapper om, final boolean isOldFormat)
                    throws JsonParseException, JsonMappingException, IOException {
                TileData[][] datas;
                if (isOldFormat) {
                    final String tilesText = userDataNode.get("Tiles").asText();
                    datas = om.readValue(tilesText, new TypeReference<TileData[][]>() {});
                } else {
                    datas = om.readValue(userDataNode.get("RawTiles").asText(), new TypeReference<TileData[][]>() {});
                }
                return datas;
            }

        },
        MOOMIN_HOUSE(2) {
            @Override
            String getCode(final RecommendDataModel data) {
                return "DUMMY";
            }

            // Takes the RawHomeData field from the decoded homeData payload, parses its text as
            // HomeData, and returns the entry that rooms.get(1) yields.
            @Override
            HomeRoomData extractRoomData(final RecommendData data) throws IOException, DataFormatException {
                final ObjectMapper om = new ObjectMapper();
                final JsonNode rawHomeDataNode = om.readTree(ZlibUtils.inflate(Base64Coder.decode(data.homeData))).get("RawHomeData");
                final HomeData homeData = om.readValue(rawHomeDataNode.asText(), HomeData.class);
                return homeData.rooms.get(1);
            }
        },
        NYORO_ISLAND(3) {
            @Override
            String getCode(final RecommendDataModel data) {
                return data.gameData.coreData.code;
            }

            // Both extraction overrides throw, so building a model from a type-3 record fails in
            // the constructor.
            @Override
            GameData extractGameData(final RecommendData data) {
                throw new UnsupportedOperationException();
            }

            @Override
            HomeRoomData extractRoomData(final RecommendData recommendData) {
                throw new UnsupportedOperationException();
            }
        };

        final int typeId;

        private RecommendDataType(final int typeId) {
            this.typeId = typeId;
        }

        /**
         * Default for constants that do not override it. The constructor stores the null as-is.
         */
        GameData extractGameData(final RecommendData data) throws IOException, DataFormatException {
            return null;
        }

        HomeRoomData extractRoomData(final RecommendData data) throws IOException, DataFormatException {
            return null;
        }

        /**
         * Linear scan over the three constants, comparing typeId.
         */
        static RecommendDataType valueOf(final int typeId) {
            for (final RecommendDataType type : values()) {
                if (type.typeId == typeId) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown typeId of RecommendData");
        }

        /**
         * The only abstract member, so each constant must supply its own code lookup.
         */
        abstract String getCode(final RecommendDataModel data);

    }
}
