/*
 * Full-screen layer that switches the farm scene between normal play and layout editing, and while
 * visible shows three buttons along the bottom right. startLayoutMode and endLayoutMode change the
 * mode, this layer's visibility, the icon-layer buttons and the main status together, then refresh
 * whichever place is on screen. The layout button hides the layer and takes a screenshot. On
 * success it opens a save-layout scene typed for the island or the valley; on failure it only
 * shows the layer again. Every button and label is kept so dispose can release them.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager;
import com.quatera.moo.logic.NyoroIslandLayoutSaveDataManager;
import com.quatera.moo.logic.PostSNSManager;
import com.quatera.moo.scene.savelayout.SaveLayoutScene;
import com.quatera.moo.scene.shop.ShopScene;

/**
 * レイアウト編集モード。
 * While it is on, the other buttons and the status bar are hidden, the walking characters stay
 * away, the shop opens on its storage tab only, and three buttons offer saving/loading layouts,
 * the storage and leaving the mode.
 */
public class LayoutModeLayer extends Group implements Disposable {
    public enum Mode {
        NORMAL,
        LAYOUT,
    }

    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Filled only by addButton, label before its button; dispose releases them in that order.
     */
    private final Array<Disposable> disposables = new Array<>();
    /**
     * Starts NORMAL to match the hidden layer; only startLayoutMode and endLayoutMode change it.
     */
    private Mode mode = Mode.NORMAL;

    public LayoutModeLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // Only the buttons take touches, so taps on the empty rest of this full-screen group reach
        // the farm underneath.
        setTouchable(Touchable.childrenOnly);
        // Stays hidden until startLayoutMode.
        setVisible(false);

        // Negative because buttons are anchored from the bottom right: 10 px in plus the corner
        // offset. The other two buttons sit 160 and 320 px further left.
        final float right = -10 - PositionUtil.IPhoneX.getCornerOffsetX();
        addButton(LocalizeHolder.INSTANCE.getText("button_ok"), right, new Runnable() {
            @Override
            public void run() {
                endLayoutMode();
            }
        });
        addButton(LocalizeHolder.INSTANCE.getText("pt_box_tab"), right - 160, new Runnable() {
            @Override
            public void run() {
                // A new ShopScene is built and queued on every tap.
                new ShopScene(LayoutModeLayer.this.rootStage, LayoutModeLayer.this.farmScene).showQueue();
            }
        });
        addButton(LocalizeHolder.INSTANCE.getText("deco_layout1"), right - 320, new Runnable() {
            @Override
            public void run() {
                showSaveLayout();
            }
        });
    }

    /**
     * Builds a common button whose click runs onClick, puts a black label centred on its picture,
     * scales it to 0.6 and anchors its bottom right corner x from the right edge and 20 up.
     */
    private void addButton(String label, float x, final Runnable onClick) {
        final AbstractButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClick.run();
            }
        };
        // The button's picture goes in when it is added, so the word is put on after that.
        addActor(button);
        final TextObject text = new TextObject(rootStage, 256, 64);
        text.setFont(1);
        text.setText(label, 30, 0, Color.BLACK, 240);
        button.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 0);
        button.setScale(0.6f);
        PositionUtil.setAnchor(button, Align.bottomRight, x, 20);
        disposables.add(text);
        disposables.add(button);
    }

    public Mode getMode() {
        return mode;
    }

    public void startLayoutMode() {
        mode = Mode.LAYOUT;
        setVisible(true);
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);
        // Lets the shown place redraw for the new mode.
        refreshLayer();
    }

    public void endLayoutMode() {
        mode = Mode.NORMAL;
        setVisible(false);
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
        // Same refresh as on entry, so the place redraws for normal play.
        refreshLayer();
    }

    /**
     * Refreshes only the place on screen: the island layer while the island is showing, otherwise
     * the farm layer.
     */
    private void refreshLayer() {
        if (farmScene.isShowingNyoroIsland()) {
            farmScene.nyoroIslandScene.nyoroIslandLayer.refresh();
        } else {
            farmScene.farmLayer.refresh();
        }
    }

    /**
     * The layout list shows the current place, with a picture taken without these buttons.
     */
    private void showSaveLayout() {
        setVisible(false);
        PostSNSManager.takeScreenshot(rootStage, new PostSNSManager.Callback<Pixmap>() {
            @Override
            public void onSuccess(Pixmap pixmap) {
                // The layer is shown again before the scene opens, as in onFailure, so it never
                // stays hidden.
                setVisible(true);
                if (farmScene.isShowingNyoroIsland()) {
                    new SaveLayoutScene<NyoroIslandLayoutSaveDataManager, NyoroIslandLayoutSaveDataManager.NyoroIslandLayoutSaveData>(
                            rootStage, farmScene, NyoroIslandLayoutSaveDataManager.INSTANCE, pixmap).showQueue();
                } else {
                    new SaveLayoutScene<MoominValleyLayoutSaveDataManager, MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData>(
                            rootStage, farmScene, MoominValleyLayoutSaveDataManager.INSTANCE, pixmap).showQueue();
                }
            }

            @Override
            public void onFailure() {
                setVisible(true);
            }
        });
    }

    @Override
    public void dispose() {
        // Releases each label and button added by addButton.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
