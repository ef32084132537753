/*
 * Shows a product list for a farm facility as a grid of five columns, where each cell holds an
 * icon, a name and a production time, with an optional upgrade button below. Callers build the
 * list with findProducts, subclass the window anonymously and react through onSelect or onUpgrade.
 * Both close the window before calling back, so a following dialog opens on a clear screen.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.DatetimeUtils;

/**
 * 畑・工房で作るものを選ぶウィンドウ（最大10品）。施設のレベルアップボタンを付けられる
 */
public abstract class ProductWindow extends CommonWindow {
    private static final int COLUMNS = 5;
    private static final int MAX_ITEMS = 10;

    private final String title;
    private final Array<Item> items;
    private final String upgradeText;

    /**
     * @param upgradeText レベルアップボタンの文字。nullならボタンなし
     */
    public ProductWindow(RootStage rootStage, String title, Array<Item> items, String upgradeText) {
        super(rootStage, false);
        this.title = title;
        this.items = items;
        this.upgradeText = upgradeText;
    }

    /**
     * 施設functionIdで作れる、今のレベルで解放済みのアイテム
     */
    public static Array<Item> findProducts(GameData gameData, int functionId) {
        final Array<Item> result = new Array<>();
        for (Item item : ItemHolder.INSTANCE.findAll()) {
            // Keeps only items of this facility that are not hidden and whose unlock level the
            // player has reached.
            if (item.function_id == functionId && item.unlocked_lv <= gameData.coreData.lv && !item.isHiddenItem()) {
                result.add(item);
            }
        }
        result.sort(new java.util.Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                // Sorted ascending by orders, so lower values come first in the grid.
                return o1.orders - o2.orders;
            }
        });
        return result;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        final TextObject titleText = new TextObject(rootStage, 512, 64);
        autoDisposables.add(titleText);
        titleText.setFont(1);
        titleText.setText(title, 30f, 0, Color.BLACK, -1);
        window.addActor(titleText);
        PositionUtil.setAnchor(titleText, Align.top, 0, -45);

        // Five cells share 80% of the window width; e.g. a 625-wide window gives 100 per cell.
        final float cellW = window.getWidth() * 0.8f / COLUMNS;
        // Items past the tenth are never shown.
        final int count = Math.min(items.size, MAX_ITEMS);
        for (int i = 0; i < count; i++) {
            final Item item = items.get(i);
            final Group cell = new Group();
            cell.setSize(cellW, 105);
            final GeneralItemIcon icon = GeneralItemIcon.create(rootStage.assetManager, item.id, 0.9f);
            icon.setTouchable(Touchable.disabled);
            cell.addActor(icon);
            PositionUtil.setAnchor(icon, Align.top, 0, 0);

            final TextObject name = new TextObject(rootStage, 256, 32);
            autoDisposables.add(name);
            name.setFont(1);
            name.setText(item.getName(rootStage.gameData.sessionData.lang), 16f, 0, Color.BLACK, -1);
            name.setTouchable(Touchable.disabled);
            cell.addActor(name);
            PositionUtil.setAnchor(name, Align.bottom, 0, 22);
            // 長い名前はセルの幅に縮める
            final float nameWidth = name.getRenderingSize().width;
            // Names wider than the cell minus 6 px are shrunk to fit; e.g. a 100 cell and a
            // 140-wide name scale by 94/140, about 0.67.
            if (nameWidth > cellW - 6) {
                name.setScale((cellW - 6) / nameWidth);
            }

            final TextObject time = new TextObject(rootStage, 256, 32);
            autoDisposables.add(time);
            time.setFont(1);
            final long ms = CalcUtil.getItemRequiredSec(rootStage.gameData, item) * 1000L;
            // Formats the remaining time to a moment that far in the future, which shows the
            // production duration.
            time.setText(DatetimeUtils.formatRestTime(System.currentTimeMillis() + ms), 16f, 0, Color.DARK_GRAY, -1);
            time.setTouchable(Touchable.disabled);
            cell.addActor(time);
            PositionUtil.setAnchor(time, Align.bottom, 0, 2);

            cell.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    rootStage.seManager.play("se/ok.wav");
                    // Closed first so the window is gone before onSelect may open a payment
                    // dialog.
                    closeScene();
                    onSelect(item);
                }
            });
            window.addActor(cell);
            final int col = i % COLUMNS;
            final int row = i / COLUMNS;
            // Columns are centred on the window with a horizontal offset of (col - 2) * cellW, so
            // col 0 sits at -2 cellW and col 4 at +2 cellW. Rows start 95 below the top and step
            // down by 110; e.g. the sixth item is col 0, row 1, at -205.
            PositionUtil.setAnchor(cell, Align.top, (col - (COLUMNS - 1) / 2f) * cellW, -95 - row * 110);
        }

        if (upgradeText != null) {
            final CommonSmallButton upgrade = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                    onUpgrade();
                }
            };
            autoDisposables.add(upgrade);
            window.addActor(upgrade);
            upgrade.setScale(0.75f);
            PositionUtil.setAnchor(upgrade, Align.bottom, 0, 45);
            final TextObject text = new TextObject(rootStage, 512, 64);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(upgradeText, 24f, 0, Color.BLACK, -1);
            // The label goes inside the button's image group, so it scales with the 0.75 button.
            upgrade.imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 0);
        }
    }

    public abstract void onSelect(Item item);

    /**
     * Does nothing unless overridden; the button appears only when upgradeText is non-null.
     */
    public void onUpgrade() {
    }
}
