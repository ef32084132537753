/*
 * Helpers for layout save data. Thumbnails are center-cropped to 512×360, ETC1-encoded and
 * deflated for storage, then inflated and decoded back into Pixmaps, and thumbnail bytes can be
 * cached by file name under the environment's cache directory. Tile sets are serialized to JSON
 * with Jackson and deflated. LayoutChangeVerificationData snapshots storage counts and tile grids
 * so per-shop totals can be compared before and after a layout change. Encoding and decoding both
 * assume the fixed DEFAULT_ETC1_WIDTH × DEFAULT_ETC1_HEIGHT size.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.DataFormatException;

public class LayoutSaveUtil {

    /**
     * At ETC1's 4 bits per pixel, 512×360 gives 92,160 bytes, the buffer size used both when
     * encoding and when decoding.
     */
    public static final int DEFAULT_ETC1_WIDTH = 512;
    public static final int DEFAULT_ETC1_HEIGHT = 360;

    public static byte[] toFormatedEtc1ByteArray(Pixmap pixmap) {
        // Returns null for a null pixmap or when encoding fails; only the temporary resized copy
        // is disposed here, never the caller's pixmap.
        byte[] result = null;
        if (pixmap != null) {
            Pixmap formatedPixmap = createFormatedPixmapFrom(pixmap);
            try {
                result = toEtc1DeflatedByteArray(formatedPixmap);
            } catch (Exception e) {
                Logger.debug("etc1画像作成失敗", e);
            } finally {
                formatedPixmap.dispose();
            }
        }
        return result;}

    private static Pixmap createFormatedPixmapFrom(Pixmap pixmap) {
        // The returned pixmap is new and must be disposed by the caller.
        Pixmap newPixmap = new Pixmap(DEFAULT_ETC1_WIDTH, DEFAULT_ETC1_HEIGHT, Pixmap.Format.RGB888);

        final float aspectHasBeenChanged = 512 / 360f;
        float ratio = (float)pixmap.getWidth() / pixmap.getHeight();
        int src_w, src_h, src_x, src_y;
        // Crops the source to the 512:360 aspect around its center, then scales that region into
        // the new pixmap. Example: 1280×720 (ratio 1.78) keeps height 720, takes width
        // (int)(720×1.422) = 1024 and x offset 128; 720×1280 keeps width 720, height 506 and y
        // offset 387.
        if(ratio < aspectHasBeenChanged) {
            // 幅に合わせる
            src_w = pixmap.getWidth();
            src_h = (int) (src_w / aspectHasBeenChanged);
            src_x = 0;
            src_y = (pixmap.getHeight() - src_h) / 2;
        } else {
            // 高さに合わせる
            src_h = pixmap.getHeight();
            src_w = (int) (src_h * aspectHasBeenChanged);
            src_x = (pixmap.getWidth() - src_w) / 2;
            src_y = 0;
        }

        newPixmap.drawPixmap(pixmap, src_x, src_y, src_w, src_h, 0, 0, newPixmap.getWidth(), newPixmap.getHeight());
        return newPixmap;
    }

    private static byte[] toEtc1DeflatedByteArray(Pixmap pixmap) {
        // encodeImagePKM puts a PKM header before the image data; positioning at dataOffset skips
        // it, so only the raw ETC1 blocks are copied and later decoded with offset 0.
        ETC1.ETC1Data etc1Data = ETC1.encodeImagePKM(pixmap);
        // ETC1は1ピクセルあたり4bit
        final byte[] etc1bytes = new byte[
                DEFAULT_ETC1_WIDTH * DEFAULT_ETC1_HEIGHT / 2];

        ((Buffer) etc1Data.compressedData).position(etc1Data.dataOffset);
        etc1Data.compressedData.get(etc1bytes);
        etc1Data.dispose();

        return ZlibUtils.deflate(etc1bytes);
    }



    public static Pixmap createPixmap(byte[] etc1DeflatedByteArray) {
        // Native buffer sized for exactly one 512×360 ETC1 image; it is freed on every path, on
        // failure here and after decoding below.
        final ByteBuffer byteBuffer = BufferUtils.newUnsafeByteBuffer(DEFAULT_ETC1_WIDTH * DEFAULT_ETC1_HEIGHT / 2);
        try {
            final byte[] etc1bytes = ZlibUtils.inflate(etc1DeflatedByteArray);
            // Inflated data longer than the buffer makes put throw, which is caught like a bad
            // deflate stream and yields null.
            byteBuffer.put(etc1bytes);
        } catch (Exception e) {
            Logger.debug("Failed to create pixmap from deflated etc1 byte array.", e);
            BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
            return null;
        }

        final ETC1.ETC1Data etc1Data = new ETC1.ETC1Data(DEFAULT_ETC1_WIDTH, DEFAULT_ETC1_HEIGHT, byteBuffer, 0);
        try {
            // The returned Pixmap belongs to the caller, who must dispose it.
            return ETC1.decodeImage(etc1Data, Pixmap.Format.RGB888);
        } finally {
            BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
        }
    }

    /**
     * キャッシュ用のディレクトリにレイアウトサムネイルを出力する
     *
     * @param environment
     * @param bytes
     * @param fileName    拡張子まで含むファイル名
     */
    public static void cacheLayoutThumb(Environment environment, byte[] bytes, String fileName) {
        final FileHandle cacheFileHandle =
                getLayoutThumbCacheDirectory(environment).child(fileName);
        // false means an existing file of the same name is overwritten.
        cacheFileHandle.writeBytes(bytes, false);
    }

    /**
     * 指定したファイル名からキャッシュされたレイアウトのサムネイルを取得する
     *
     * @param environment
     * @param fileName    拡張子まで含むファイル名
     */
    public static byte[] getLayoutThumbFromCache(Environment environment, String fileName) {
        byte[] result = null;
        final FileHandle cacheFileHandle =
                getLayoutThumbCacheDirectory(environment).child(fileName);
        // Null when the file is missing or cannot be read; read errors are logged, not thrown.
        if (cacheFileHandle.exists()) {
            try {
                result = cacheFileHandle.readBytes();
            } catch (GdxRuntimeException e) {
                Logger.debug("Could not read thumb image from cache. FileName:" + fileName, e);
            }
        }
        return result;
    }

    public static void deleteCachedLayoutThumb(Environment environment, String fileName) {
        final FileHandle cacheFileHandle =
                getLayoutThumbCacheDirectory(environment).child(fileName);
        // delete's result is ignored, so a missing file is not an error.
        cacheFileHandle.delete();
    }

    /**
     * レイアウトサムネイルのキャッシュ用ディレクトリを取得する
     *
     * @param environment
     */
    private static FileHandle getLayoutThumbCacheDirectory(Environment environment) {
        // All thumbnails share this one subdirectory, so a file name identifies one cached
        // thumbnail.
        return environment.getCacheDirectory()
                .child("layoutthumbimages");
    }

    /**
     * ストレージと全マップのタイル配置のスナップショットを保持し、
     * レイアウト変更前後でデコの総数が変わっていないかを検証する。
     */
    public static class LayoutChangeVerificationData {

        // key=shopId, value=ストレージ内の個数
        private final HashMap<Integer, Integer> storageSnapshot;
        /**
         * Per-map copies of the tile grids; cells that are null in the live grid stay null.
         */
        private final ObjectMap<MapType, TileData[][]> allTiles;
        private final String label;

        public LayoutChangeVerificationData(GameData gameData, String label) {
            // ストレージ内スナップショット作成
            storageSnapshot = new HashMap<>(gameData.userData.storage);

            // 全てのマップのタイル配置スナップショット作成
            allTiles = new ObjectMap<>();
            for (MapType mapType : MapType.values()) {
                // Each grid is rebuilt with new row arrays and a new TileData per non-null cell,
                // so later replacing or clearing cells in the live grid does not change the
                // snapshot.
                TileData[][] tileDatasTmp = mapType.getTileDatas(gameData);

                TileData[][] tileDatas = new TileData[tileDatasTmp.length][];
                for (int i = 0; i < tileDatas.length; i++) {

                    tileDatas[i] = new TileData[tileDatasTmp[i].length];
                    for (int i2 = 0; i2 < tileDatas[i].length; i2++) {
                        if (tileDatasTmp[i][i2] != null) {
                            tileDatas[i][i2] = new TileData(tileDatasTmp[i][i2]);
                        }
                    }
                }

                allTiles.put(mapType, tileDatas);
            }
            this.label = label;
        }

        /**
         * 総ローカルタイル数＆ストレージ合計数が変化してないか
         * バリデーションします。
         * もし変化してたら例外が投げられます。
         * @param gameData 現在のスナップショット
         */
        public void verifyTotalShopCountIsTheSameAs(GameData gameData, String label) {
            // Takes a fresh snapshot of the current state under the given label and compares this
            // one against it; the label appears only in debug logs.
            LayoutChangeVerificationData layoutChangeVerificationData =
                    new LayoutChangeVerificationData(gameData, label);
            verifyTotalShopCountIsTheSameAs(layoutChangeVerificationData);
        }

        /**
         * 総ローカルタイル数＆ストレージ合計数が変化してないか
         * バリデーションします。
         * もし変化してたら例外が投げられます。
         * @param verificationData
         */
        public void verifyTotalShopCountIsTheSameAs(LayoutChangeVerificationData verificationData) {

            // マスターにある全てのショップをチェック
            for (Shop shop : ShopHolder.INSTANCE.findAll()) {

                // 個数チェック
                int totalBefore = this.countTotalShopCountOf(shop.id);
                // Every shop in the master data is checked, so a shop absent from both snapshots
                // passes with 0 on each side.
                int totalAfter = verificationData.countTotalShopCountOf(shop.id);
                if (totalBefore != totalAfter) {
                    // VerifyError is a java.lang.Error, not an Exception, so catch (Exception)
                    // blocks do not stop it; the first mismatching shop ends the check.
                    throw new VerifyError("デコ総数が変わっている shopId = " + shop.id + ", " + totalBefore + "=>" + totalAfter);
                }
            }
        }

        /**
         * Total is the storage count plus matching cells on each map. Example: 2 in storage and 3
         * matching cells in MOO_VALLEY's grid, also 3 in NYORO_NYORO_ISLAND's copy of that grid,
         * give 8.
         */
        private int countTotalShopCountOf(int shopId) {
            int count = 0;
            final StringBuilder sb = new StringBuilder(label + ":shopId=" + shopId + ":");

            // ストレージ内にあるのをカウントしてみる
            Integer storageCount = this.storageSnapshot.get(shopId);
            if (storageCount != null) {
                count += storageCount;
                sb.append("収納に"+storageCount+ ":");
            } else {
                sb.append("収納に0:");
            }
            // At this point count equals the storage entry, so this rejects a negative stored
            // amount.
            if (count < 0) {
                throw new VerifyError("収納にマイナスの個数が入っている");
            }

            // 全ての箇所で配置されている場合、それぞれ加算する
            for (MapType mapType : MapType.values()) {
                int tileCount = 0;
                TileData[][] tileDatas = this.allTiles.get(mapType);
                for (TileData[] tileDatas2 : tileDatas) {
                    for (TileData tile : tileDatas2) {
                        // Only cells with blocker 0 and the matching id are counted.
                        if (tile != null && tile.blocker == 0 && tile.id == shopId) {
                            tileCount += 1;
                        }
                    }
                }
                count += tileCount;
                sb.append(mapType.name()+"に"+tileCount+ ":");
            }

            // Shops with a zero total are not logged.
            if (count != 0) {
                sb.append("合計は"+count);

                Logger.debug(sb.toString());
            }

            return count;
        }

        private static enum MapType {
            MOO_VALLEY {
                public TileData[][] getTileDatas(GameData gameData) {
                    return gameData.tiles;
                }
            },
            NYORO_NYORO_ISLAND {
                // Held in the enum constant itself, so the copy made on the first call is returned
                // by every later call, across all LayoutChangeVerificationData instances.
                private TileData[][] mooValleySnapshot;
                /**
                 * このマップだけはMOO_VALLEYのスナップショットを使うことに注意
                 */
                @Override
                public TileData[][] getTileDatas(GameData gameData) {
                    if (mooValleySnapshot != null) {
                        return mooValleySnapshot;
                    }

                    // 最初のget時のMOO_VALLEYの状態をスナップショットにして返す
                    TileData[][] moovalleyTileDatasTmp = MOO_VALLEY.getTileDatas(gameData);

                    mooValleySnapshot = new TileData[moovalleyTileDatasTmp.length][];
                    for (int i = 0; i < mooValleySnapshot.length; i++) {

                        mooValleySnapshot[i] = new TileData[moovalleyTileDatasTmp[i].length];
                        for (int i2 = 0; i2 < mooValleySnapshot[i].length; i2++) {
                            if (moovalleyTileDatasTmp[i][i2] != null) {
                                mooValleySnapshot[i][i2] = new TileData(moovalleyTileDatasTmp[i][i2]);
                            }
                        }
                    }
                    return mooValleySnapshot;
                }
            };

            /**
             * Each constant supplies the grid that the constructor copies and
             * countTotalShopCountOf scans.
             */
            abstract public TileData[][] getTileDatas(GameData gameData);
        }
    }


    /**
     * Serializes the set to a JSON array with Jackson, encodes it as UTF-8 and deflates it;
     * decodeTileData reverses these steps.
     */
    public static byte[] encodeTileData(Set<TileData> tileDatas) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        String json = objectMapper.writeValueAsString(tileDatas);
        return ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
    }

    public static Set<TileData> decodeTileData(byte[] byteArrayTileDatas) throws IOException, DataFormatException {
        ObjectMapper objectMapper = new ObjectMapper();
        TypeReference<Set<TileData>> typeReference = new TypeReference<Set<TileData>>(){};
        // Jackson reads the inflated bytes straight into a Set of TileData; a bad deflate stream
        // or malformed JSON surfaces as the declared exceptions.
        Set<TileData> tileDatas = objectMapper.readValue(ZlibUtils.inflate(byteArrayTileDatas), typeReference);
        return tileDatas;
    }



}
