/*
 * Holds four pose images of one character, keyed by the pose constants, stacked at a shared bottom
 * anchor inside one component. Only one pose is visible at a time: toggleCharaImage shows the
 * matching image and hides the rest. init must run before toggling, because it adds the images as
 * children, scales them and selects WALKING.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.adventure.AdventureScene;

/**
 * ここにスプライトを用意して入れ替えをする
 */
class AdventureChara extends AbstractComponent {
    /** 歩行その1 */
    static final int WALKING = 1;
    /** 歩行その2 */
    static final int WALKING_BACK = 4;
    /** 立ち止まり */
    static final int STANDING = 6;
    /** 喜び */
    static final int SMILING = 8;
    /**
     * Pose id to image; the walking image is also kept as defaultImage for fallbacks.
     */
    final IntMap<CharaImage> images = new IntMap<>(8);
    private final CharaImage defaultImage;

    AdventureChara(final AdventureScene s, Chara chara) {
        defaultImage = new CharaImage(s.rootStage.assetManager, chara, WALKING);
        images.put(WALKING, defaultImage);
        images.put(WALKING_BACK, new CharaImage(s.rootStage.assetManager, chara, WALKING_BACK));
        images.put(STANDING, new CharaImage(s.rootStage.assetManager, chara, STANDING));
        images.put(SMILING, new CharaImage(s.rootStage.assetManager, chara, SMILING));
    }

    @Override
    public void init() {
        setTouchable(Touchable.childrenOnly);
        final float scale = 0.45f;
        // Falls back to 224 x 336 when the walking image reports a zero size, giving 100.8 x 151.2
        // after the 0.45 scale.
        setSize((defaultImage.getWidth() > 0 ? defaultImage.getWidth() : 224) * scale,
                (defaultImage.getHeight() > 0 ? defaultImage.getHeight() : 336) * scale);

        // Every image gets the same 0.45 scale and has touch disabled; together with childrenOnly
        // on the component, this means no part of the character receives touches.
        for (CharaImage image : images.values()) {
            addActor(image);
            image.setScale(image.getScaleX() * scale);
            image.setTouchable(Touchable.disabled);
            PositionUtil.setAnchor(image, Align.bottom, 0, 0);
        }

        toggleCharaImage(WALKING);
    }

    /**
     * Shows only the image whose key equals animeId; an unknown id hides every image, yet the
     * walking image is still returned.
     */
    CharaImage toggleCharaImage(int animeId) {
        for (IntMap.Entry<CharaImage> entry : images) {
            entry.value.setVisible(entry.key == animeId);
        }
        return images.get(animeId, defaultImage);
    }

    public void smile() {
        toggleCharaImage(SMILING);
    }
}
