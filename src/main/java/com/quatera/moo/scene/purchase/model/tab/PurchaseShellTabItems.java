/*
 * Builds the shell tab's entries, one per shell in the static shell table, in table order. Each
 * entry reads its shell amount from the player's level row and converts it to a ruby price through
 * CalcUtil. Its price text is that number as a string, with no store lookup.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Shell;
import com.quatera.moo.entity.staticdata.ShellHolder;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

public class PurchaseShellTabItems implements PurchaseTabItems {

    private final GameData gameData;

    PurchaseShellTabItems(GameData gameData) {
        this.gameData = gameData;
    }

    @Override
    public Array<PurchaseItemModel> setup(IapManager iapManager) {
        // add Shell items
        Array<PurchaseItemModel> items = new Array<>(true, 128, PurchaseItemModel.class);
        Array<Shell> shells = ShellHolder.INSTANCE.findAll();
        // Looked up once per setup from the current level, so amounts follow a level change only
        // after setUpItems runs again.
        final Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
        for (Shell data : shells) {
            final Shell shell = data;
            final String[] assetsNames = getShellAssetNames(data);
            PurchaseItemModel shellModel = new PurchaseItemModel(gameData,
                    PurchaseItemModel.Type.SHELL,
                    new PurchaseEntity() {
                        @Override
                        public int getId() {
                            return shell.id;
                        }

                        @Override
                        public String getImageName() {
                            return assetsNames[1];
                        }

                        @Override
                        public String getAtlasName() {
                            return assetsNames[0];
                        }

                        @Override
                        public int getAmount() {
                            // shell_price is indexed from 0 while shell ids start at 1, so shell
                            // id 3 reads shell_price[2].
                            return level.shell_price[shell.id - 1];
                        }

                        @Override
                        public int getPrice() {
                            // The ruby cost is derived on each call from the current level and the
                            // shell amount.
                            return CalcUtil.toRuby(gameData.coreData.lv, getAmount());
                        }

                        @Override
                        public String getPriceText() {
                            return Integer.toString(getPrice());
                        }

                        @Override
                        public String getProductId() {
                            return "";
                        }

                        @Override
                        public boolean isSale() {
                            return false;
                        }

                        @Override
                        public boolean isPurchaseBonus() {
                            return false;
                        }

                        @Override
                        public TicketTradeType getTradeType() {
                            throw new UnsupportedOperationException("TicketTradeType is invalid");
                        }
                    });
            // Shell ids 4 to 6 get the large effect. iapAvailability is never set here, so
            // canPurchase stays false for shells.
            shellModel.largeEffect = shell.id == 4 || shell.id == 5 || shell.id == 6;
            items.add(shellModel);
        }

        return items;
    }

    private String[] getShellAssetNames(Shell shell) {
        String atlasFilename = "image/money.txt";
        String iconName;
        // Shell id 1 uses the common atlas's money icon. Higher ids use money-atlas art capped at
        // 6, so id 8 maps to shell-6.
        if (shell.id == 1) {
            iconName = "common_icon_money1";
            atlasFilename = "image/common.txt";
        } else {
            iconName = "shell-" + ((shell.id < 6) ? shell.id : 6);
        }
        return new String[]{atlasFilename, iconName};
    }
}
