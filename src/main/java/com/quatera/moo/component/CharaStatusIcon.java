/*
 * Badge actor showing a localized label for a character's collection status on top of a
 * common-atlas icon. The constructor resolves the label text at once. init, which needs the common
 * atlas already loaded, builds the icon and a text object centered on it. dispose releases the
 * text object, the only item tracked.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;

public class CharaStatusIcon extends AbstractComponent {
    private final Array<Disposable> disposeItems = new Array<>();
    private final RootStage rootStage;
    private final String text;
    private final boolean isOpaque;

    public CharaStatusIcon(RootStage rootStage, CollectionManager.CharaStatus status) {
        this(rootStage, status, false);
    }

    public CharaStatusIcon(RootStage rootStage, CollectionManager.CharaStatus status, boolean isOpaque) {
        this.rootStage = rootStage;
        this.text = getText(status);
        this.isOpaque = isOpaque;
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion("collection_icon_status"));
        // The group takes the icon's scaled size so that centering both children works against the
        // icon's bounds.
        setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        final TextObject to = new TextObject(rootStage, 256, 64);
        to.setFont(1);
        to.setColor(Color.BLACK);
        to.setText(text, 21, 0, Color.BLACK, -1);
        addActor(to);
        // The label is centered with a shift of 2 px left and 1 px down.
        PositionUtil.setCenter(to, -2, -1);
        disposeItems.add(to);

        if (isOpaque) {
            // Sets the group's alpha to 100/255, about 0.39, which is passed on to the children
            // when they are drawn.
            getColor().a = 100f / 255f;
        }
    }

    private String getText(CollectionManager.CharaStatus status) {
        final String key;
        // VISITOR and RESIDENT have their own keys; any other status falls through to the friend
        // label.
        switch (status) {
            case VISITOR:
                key = "w_guest2";
                break;
            case RESIDENT:
                key = "w_resident2";
                break;
            default:
                key = "w_friend2";
                break;
        }
        return LocalizeHolder.INSTANCE.getText(key);
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }
}
