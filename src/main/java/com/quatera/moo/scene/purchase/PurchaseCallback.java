package com.quatera.moo.scene.purchase;

import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

/**
 * PurchaseScene 内のイベントを通知するコールバック
 */
public interface PurchaseCallback {

    /**
     * タブが切り替えられた
     */
    void onTabSwitch(PurchaseTab tab);

    /**
     * ルビーがクリックされた
     */
    void onClickRuby(PurchaseItem item);

    /**
     * 貝殻がクリックされた
     */
    void onClickShell(PurchaseItem purchaseItem);

    /**
     * Welcome Package がクリックされた
     */
    void onClickWelcomePackage(WelcomePackageManager.Type type);

    /**
     * チケット交換
     */
    void onClickTicketTrade(TicketTradeItem item);

    /**
     * SPチケットがクリックされた
     */
    void onClickSPTicket(SPTicketModel item);

    /**
     * LimitedPackage が選択された
     */
    void onClickLimitedPackage(LimitedPackage pack);

    /**
     * ダイアログの表示を要求する
     *
     * @param sceneObject 表示するダイアログのインスタンス
     */
    void onRequestToShowDialog(SceneObject sceneObject);

    /**
     * チュートリアルの開始を要求する
     *
     * @param tutorialId チュートリアルの種類
     */
    void onRequestToStartTutorial(int tutorialId);

    /**
     * チケットをもらった
     *
     * @param ticketCount もらえた数
     */
    void onGetTicket(int ticketCount);
}
