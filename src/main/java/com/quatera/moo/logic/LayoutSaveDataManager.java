package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * サーバ保存が出来るレイアウトデータを取り扱うヘルパーたち
 *
 * @param <T>
 */
public interface LayoutSaveDataManager<T extends LayoutSaveDataManager.LayoutSaveData> {

    /**
     * レイアウトデータからサムネイルのpixmapを作成する。
     * pixmapは使い終わったら明示的にdispose()を呼び出す必要があります。
     * @param data
     * @return pixmap
     */
    Pixmap createPixmap(T data);

    /**
     * 現在のレイアウトを保存する。
     */
    void saveCurrentLayout(RootStage rootStage, int frameId, String layoutName, Pixmap pixmap, Callback<T> listener);

    /**
     * GameDataに対して指定したレイアウトをロードする。
     * @param rootStage
     * @param farmScene
     * @param data
     * @return 配置成功→true 失敗→false
     */
    boolean loadLayoutSaveData(RootStage rootStage, FarmScene farmScene, T data);

    /**
     * レイアウトデータをまとめて取得する。
     * @param listener
     */
    void fetchLayoutSaveDatas(RootStage rootStage, Callback<Void> listener);

    /**
     * 既にレイアウトのフェッチを行ったかを返します。
     * @param gameData
     */
    boolean hasAlreadyFetchedLayoutSaveDatas(GameData gameData);

    /**
     * 指定したIDのレイアウトデータを返す。
     * @param gameData
     * @param storageId
     */
    T getLayoutSaveData(GameData gameData, int storageId);

    /**
     * 引数で指定されたレイアウトを削除する。
     * @param rootStage
     * @param data
     * @param listener
     */
    void deleteLayoutSaveData(RootStage rootStage, T data, Callback<Void> listener);

    /**
     * 指定されたレイアウトの名前を変更します。
     * @param layoutId
     * @param layoutName
     * @param listener
     */
    void renameLayoutSaveData(RootStage rootStage, int layoutId, String layoutName, Callback<Void> listener);

    /**
     * 畑に作物が存在するかを返す。
     */
    boolean existsCropOnHatake(GameData gameData);

    /**
     * ヘルプのURLを返す。
     * @param gameData
     */
    public String getHelpUrl(GameData gameData);

    // フレーム関連
    public IntArray getAllFrameIds(GameData gameData);
    /**
     * Returns the frame IDs already unlocked, which may be fewer than getAllFrameIds returns.
     */
    public IntArray getUnlockedFrameIds(GameData gameData);
    /**
     * Records the given frame as unlocked in gameData.
     */
    public void unlockFrame(GameData gameData, int frameId);
    /**
     * Returns the diamond cost of unlocking a frame.
     */
    public int getUnlockDiaCost();


    /**
     * One saved layout, identified to the UI by the frame it is stored in and its display name.
     */
    public interface LayoutSaveData {
        public int getFrameId();
        public String getLayoutName();
    }

    /**
     * Result of an asynchronous layout operation. onFailure carries no detail, so callers cannot
     * tell one failure cause from another.
     */
    public interface Callback<T> {
        public void onSuccess(T result);
        public void onFailure();
    }
}
