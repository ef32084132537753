package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 初回限定パックに関するデータ
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstPurchase {
    /** ファームでダイアログを最後に表示した時刻 */
    public long lastShowDialogInFarm;
    /** ショップでダイアログを最後に表示した時刻 */
    public long lastShowDialogInShop;
    /** 購入済みか */
    public boolean purchased;
}
