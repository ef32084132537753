/*
 * A tab button bound to one AbstractTabContent. Selecting it disables the button, shows its tab
 * and restyles it, and deselecting reverses all three. init must run before setSelected, since
 * refresh uses the text and background built there. dispose also disposes the tab content.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class TabButton extends CommonSmallButton {

    private final AbstractTabContent tab;
    private BoldEdgingTextObject text;
    private AtlasImage bg;
    private boolean selected;

    public TabButton(RootStage rootStage, AbstractTabContent tab) {
        super(rootStage);
        this.tab = tab;
        setScale(getScaleX() * 0.9f);
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void init() {
        super.init();
        // assetManager.get throws if the common atlas is not loaded yet, so it must be loaded
        // before init.
        final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base7");
        bg = new AtlasImage(region);
        imageGroup.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        text = new BoldEdgingTextObject(rootStage, 256, 32);
        text.setFont(1);
        imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 10);
        text.setScale(0.66f);
        refresh();
    }

    public AbstractTabContent getTabContent() {
        return tab;
    }

    /**
     * The button is disabled while selected, so a selected tab can't be clicked again.
     */
    public void setSelected(boolean select) {
        Logger.debug("select tab:" + tab.getTabName() + "/" + select);
        selected = select;
        setEnabled(!select);
        tab.setVisible(select);
        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
        text.dispose();
        tab.dispose();
    }

    /**
     * The selected state uses white text with a tinted edge and a tinted background, and the
     * unselected state uses black text with a white edge and a white background. The name is reset
     * on each call, so it follows getTabName.
     */
    private void refresh() {
        if (selected) {
            text.setColor(Color.WHITE);
            text.setEdgeColor(new Color(0x3e / 255f, 0x88 / 255f, 0xc6 / 255f, 1f));
            bg.setColor(0xb4 / 255f, 0xea / 255f, 0xff / 255f, 1f);
        } else {
            text.setColor(0f, 0f, 0f, 1f);
            text.setEdgeColor(Color.WHITE);
            bg.setColor(Color.WHITE);
        }
        text.setText(tab.getTabName(), 31, 0, -1);
    }

}
