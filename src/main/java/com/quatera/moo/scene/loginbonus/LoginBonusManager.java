/*
 * Runs the login-bonus receive flow. It checks whether any stored bonus has an item receivable
 * today and opens the list scene. For each bonus it then chains a data fetch, a local inbox entry,
 * a receive request, and finally removal of the bonus and display of its scene. Save-data sending
 * is paused by startLoginBonusReceiving and resumed by completeLoginBonusReceving, which also
 * drops downloaded images. Any network failure closes the list scene and shows an error dialog
 * that returns to the title; static helpers compute grid positions for laying bonuses out in one
 * or two rows.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * <pre>
 * ログインボーナス受取りの処理単位
 * 画面表示、受取り処理をまとめてサポートする
 * </pre>
 *
 */
public class LoginBonusManager {

    /**
     * Set by showLoginBonusesScene and read by the error path to close the list scene; it keeps
     * pointing at the last scene shown.
     */
    static LoginBonusesScene loginBonusesScene;

    /**
     * True only when tutorial_progress is at least 100 and the stored array holds at least one
     * bonus with an item receivable today; a null array gives false.
     */
    public static boolean canReceiveLoginBonus(GameData gameData) {
        // チュートリアルが完了している
        final boolean isTutorialCompleted = gameData.coreData.tutorial_progress >= 100;
        if (isTutorialCompleted) {
            final Array<LoginBonus> loginBonuses = LoginBonusDataManager.getLoginBonuses(gameData);
            // 受取り可能なログインボーナス
            if (loginBonuses != null) {
                for (LoginBonus loginBonus : loginBonuses) {
                    if (LoginBonusManager.canReceiveLoginBonus(loginBonus)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean canReceiveLoginBonus(LoginBonus loginBonus) {
        if (loginBonus == null) {
            return false;
        }
        // 今日受取り可能なログインボーナス
        final LoginBonusItem loginBonusItem = getTodaysReceivableLoginBonusItem(loginBonus);
        if (loginBonusItem != null) {
            return true;
        }
        return false;
    }

    /**
     * このアイテムが受取り可能か
     */
    public static boolean canReceiveItem(LoginBonusItem loginBonusItem) {
        // 当日 かつ 未受取り
        return loginBonusItem.today == 2 && !loginBonusItem.isReceived;
    }

    /**
     * 今日受取り可能なログインボーナスアイテムを取得
     */
    public static LoginBonusItem getTodaysReceivableLoginBonusItem(LoginBonus loginBonus) {
        // Returns the first item, in list order, that passes canReceiveItem. Gives null for null
        // or empty items; loginBonus itself must not be null.
        if (loginBonus.items == null || loginBonus.items.isEmpty()) {
            return null;
        }
        for (LoginBonusItem loginBonusItem : loginBonus.items) {
            if (canReceiveItem(loginBonusItem)) {
                return loginBonusItem;
            }
        }
        return null;
    }

    /**
     * このアイテムが過去の日のものか
     */
    public static boolean isPast(LoginBonusItem loginBonusItem) {
        return loginBonusItem.today == 1;
    }

    /**
     * このアイテムが受取り損ねか
     */
    public static boolean isLost(LoginBonusItem loginBonusItem) {
        // 過去 かつ 未受取り
        return loginBonusItem.today == 1 && !loginBonusItem.isReceived;
    }


    /**
     * <pre>
     * ログインボーナス受取り画面の表示開始
     * ログインボーナス受取り可能画面一覧の表示
     * </pre>
     */
    public static void showLoginBonusesScene(RootStage rootStage, FarmScene farmScene, Runnable onBackProcess) {
        // Guard so the scene is never built with nothing to show; callers test
        // canReceiveLoginBonus(GameData) first or get IllegalStateException.
        if (!LoginBonusManager.canReceiveLoginBonus(rootStage.gameData)) {
            throw new IllegalStateException("受け取れるログインボーナスがありません");
        }
        loginBonusesScene = new LoginBonusesScene(rootStage, farmScene, onBackProcess);
        loginBonusesScene.showQueue();
    }

    /**
     * <pre>
     * ログインボーナス受取り画面の表示
     * </pre>
     */
    static void showLoginBonusScene(RootStage rootStage, LoginBonusesScene loginBonusesScene) {
        // 該当ログインボーナスデータ
        final LoginBonus loginBonus = getFirstReceivableLoginBonus(rootStage.gameData);
        if (loginBonus == null) {
            throw new IllegalStateException("受け取れるログインボーナスがありません");
        }

        showLoginBonusScene(rootStage, loginBonus, loginBonusesScene);
    }

    /**
     * 最初に受け取れるLoginBonusデータ取得.
     */
    static LoginBonus getFirstReceivableLoginBonus(GameData gameData) {
        LoginBonus loginBonus = null;
        final Array<LoginBonus> loginBonuses = LoginBonusDataManager.getLoginBonuses(gameData);
        for (LoginBonus lb : loginBonuses) {
            if (LoginBonusManager.canReceiveLoginBonus(lb)) {
                loginBonus = lb;
                break;
            }
        }
        return loginBonus;
    }

    /**
     * <pre>
     * ログインボーナス受取り画面の表示
     * </pre>
     */
    private static void showLoginBonusScene(RootStage rootStage, LoginBonus loginBonus, LoginBonusesScene loginBonusesScene) {
        // The loading overlay stays up through fetch and receive and is taken down only by
        // hideWaitTime on the success or error path.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        final LoginBonusScene loginBonusScene = new LoginBonusScene(rootStage, loginBonus, loginBonusesScene);

        // サーバデータ取得->受取処理
        final FetchNecessaryDataCallback fetchNecessaryDataCallback = new FetchNecessaryDataCallback(rootStage, loginBonusScene, loginBonus);
        // When the fetch succeeds, the callback chains the inbox entry and the receive request;
        // when it fails, the error dialog is shown.
        loginBonusScene.fetchNecessaryData(rootStage, fetchNecessaryDataCallback);
    }

    private static void showNetworkErrorDialogOnGameThread(final RootStage rootStage) {
        // The list scene is closed first so the error dialog is not left under it; disposing the
        // dialog calls goToTitle.
        if (LoginBonusManager.loginBonusesScene != null) {
            LoginBonusManager.loginBonusesScene.closeScene();
        }
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        this.rootStage.goToTitle();
                    }
                };
                dialog.showQueue();
            }
        });
    }

    /**
     * <pre>
     * ログインボーナス受取り開始
     * セーブデータ送信を止める
     * </pre>
     */
    static void startLoginBonusReceiving(RootStage rootStage) {
        // Idempotent: a second call leaves the flag set and only logs.
        if (rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("ログインボーナスの受取開始。すでにセーブデータ送信停止済み");
        } else {
            rootStage.gameData.sessionData.isSuspensionSaveData = true;
            Logger.debug("ログインボーナスの受取開始。セーブデータ送信停止");
        }
    }

    /**
     * <pre>
     * ログインボーナス受取り完了
     * セーブデータ送信を再開
     * </pre>
     */
    static void completeLoginBonusReceving(RootStage rootStage) {
        // Images are cleared only when the flag goes from true to false, so a repeated call leaves
        // the map untouched.
        if (!rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("ログインボーナスの受取終了。すでにセーブデータ送信再開済み");
        } else {
            rootStage.gameData.sessionData.isSuspensionSaveData = false;
            Logger.debug("ログインボーナスの受取終了。セーブデータ送信再開");
            rootStage.gameData.sessionData.loginBonusImages.clear();
            Logger.debug("ダウンロードしたログインボーナス画面の画像をクリア");
        }
    }

    /**
     * <pre>
     * ログインボーナス並び計算
     * </pre>
     */

    /**
     * 現在行を求める
     *
     * @param remain 残留ID数
     * @param pos    順番(左から0で初期化済み)
     * @param MaxCol 1列の最大数
     * @return 行
     */
    public static int currentRow(int remain, int pos, int MaxCol) {
        // Row 0 when all items fit in one row; otherwise positions up to centerPos go to row 0 and
        // the rest to row 1. For example, with remain 7 and MaxCol 5, centerPos is 3, so positions
        // 0-3 are in row 0 and 4-6 in row 1.
        int row = 1;
        if (remain <= MaxCol) {
            row = 0;
        } else {
            int centerPos = centerPos(remain);

            if (pos <= centerPos) {
                row = 0;
            }
        }
        return row;
    }

    /**
     * 中心の順番を求める（偶数の場合少ない方）
     *
     * @param remain 残留ID数
     * @return 中心の順番
     */
    public static int centerPos(int remain) {
        // Makes the upper row the larger one for odd counts: remain 7 gives 3, so row 0 has 4
        // items; remain 6 gives 2, so each row has 3.
        int centerPos = remain / 2;

        if (remain % 2 == 0) {
            centerPos--;
        }
        return centerPos;
    }

    /**
     * 現在列を求める
     *
     * @param remain 残留ID数
     * @param pos    現在順番（左から0で初期化済み）
     * @param MaxCol 1列の最大数
     * @return 列番号
     */
    public static int currentCol(int remain, int pos, int MaxCol) {
        int currentCol;
        int row = currentRow(remain, pos, MaxCol);

        if (row == 0) {
            currentCol = pos;
        } else {
            int centerPos = centerPos(remain);
            // The second row restarts at column 0: remain 7, pos 4 gives 4 - 3 - 1 = 0.
            currentCol = pos - centerPos - 1;
        }
        return currentCol;
    }

    /**
     * 中心の行を求める
     *
     * @param remain 残留ID数
     * @param MaxCol 1列の最大数
     * @return 中心の行
     */
    public static float centerRow(int remain, int MaxCol) {
        // Vertical midpoint of the grid: 0.5 lies halfway between rows 0 and 1 when two rows are
        // used.
        return remain > MaxCol ? 0.5f : 0f;
    }

    /**
     * 中心の列を求める
     *
     * @param remain 残留ID数
     * @param pos    順番(左から0で初期化済み)
     * @param MaxCol 1列の最大数
     * @return 中心の列番
     */
    public static float centerCol(int remain, int pos, int MaxCol) {
        float centerCol;
        if (remain <= MaxCol) {
            // Middle index of a single row: 5 items give 2.0.
            centerCol = 0.5f * (remain - 1);
        } else {
            int row = currentRow(remain, pos, MaxCol);

            // With an odd count the upper row holds one extra item. Remain 7 gives 0.5*3 = 1.5 for
            // row 0 (indices 0-3) and 0.5*2 = 1.0 for row 1 (3 items). An even count such as 6
            // gives 1.0 for both rows of 3.
            if (row == 0 && remain % 2 == 1) {
                centerCol = 0.5f * (remain / 2);
            } else {
                centerCol = 0.5f * (remain / 2 - 1);
            }
        }
        return centerCol;
    }

    /**
     * <pre>
     * 1つのログインボーナスを受取るためのサーバーデータ受取り
     * </pre>
     */
    private static class FetchNecessaryDataCallback implements LoginBonusDataManager.Callback<Void> {

        private final RootStage rootStage;
        private final LoginBonusScene loginBonusScene;
        private final LoginBonus loginBonus;

        public FetchNecessaryDataCallback(RootStage rootStage, LoginBonusScene loginBonusScene, LoginBonus loginBonus) {
            this.rootStage = rootStage;
            this.loginBonusScene = loginBonusScene;
            this.loginBonus = loginBonus;
        }

        @Override
        public void onSuccess(Void result) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // インボックスに追加
                    LoginBonusDataManager.addLoginBonusIntoInbox(rootStage.gameData, loginBonus);

                    // 受取APIを送信
                    final ReceiveLoginBonusCallback receiveLoginBonusCallback = new ReceiveLoginBonusCallback(rootStage, loginBonusScene, loginBonus);
                    LoginBonusDataManager.receiveLoginBonus(rootStage, loginBonus, receiveLoginBonusCallback);
                }
            });
        }

        @Override
        public void onFailure() {
            showNetworkErrorDialogOnGameThread(rootStage);
        }
    }

    /**
     * ログインボーナス受取りAPIのコールバック
     */
    private static class ReceiveLoginBonusCallback implements LoginBonusDataManager.Callback<LoginBonusReceiveRes> {
        private final RootStage rootStage;
        private final LoginBonusScene loginBonusScene;
        private final LoginBonus loginBonus;

        public ReceiveLoginBonusCallback(RootStage rootStage, LoginBonusScene loginBonusScene, LoginBonus loginBonus) {
            this.rootStage = rootStage;
            this.loginBonusScene = loginBonusScene;
            this.loginBonus = loginBonus;
        }

        @Override
        public void onSuccess(LoginBonusReceiveRes result) {
            // Runs after the loading overlay hides. The bonus is removed by identity before its
            // scene is shown, so a later getFirstReceivableLoginBonus call skips it.
            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                @Override
                public void run() {
                    // ログインボーナスデータをローカルから削除
                    LoginBonusDataManager.removeLoginBonus(rootStage.gameData, loginBonus);

                    // ログインボーナス受取り画面を表示
                    loginBonusScene.showScene(loginBonusScene.loginBonusesScene);
                }
            });
        }

        @Override
        public void onFailure() {
            // A receive failure takes the same path as a fetch failure: the list scene is closed
            // and the error dialog leads back to the title.
            showNetworkErrorDialogOnGameThread(rootStage);
        }
    }
}
