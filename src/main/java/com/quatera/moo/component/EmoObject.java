/*
 * Shows an emotion bubble: a base icon with an emote image centred over it, chosen by EmoType.
 * init adds the base, sizes the component to it and calls refresh(), which creates emoImage the
 * first time and later only swaps its region. setEmoType refreshes only when the type actually
 * changes. startAnimation grows NOTE, SUN and HEART from 10% to baseScale and then cycles their
 * frames every 0.2 seconds, while the other types pulse between 75% and 100%. stopAnimation clears
 * all actions and restores baseScale; init must run before startAnimation, because the frame loop
 * updates emoImage.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class EmoObject extends AbstractComponent {
    private final RootStage rootStage;

    private EmoType emoType;
    private boolean flip;

    /**
     * Remembered so stopAnimation can return to it.
     */
    private float baseScale = 1.0f;
    /**
     * Created lazily by refresh and then reused through updateAtlasRegion, so only one emote child
     * is ever added.
     */
    AtlasImage emoImage;

    public EmoObject(final RootStage rootStage, final EmoType emoType) {
        this.rootStage = rootStage;
        this.emoType = emoType;
    }

    public EmoObject(final RootStage rootStage, final EmoType emoType, final boolean flip) {
        this.rootStage = rootStage;
        this.emoType = emoType;
        this.flip = flip;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
        final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon_base");
        final AtlasImage image = new AtlasImage(region);
        // The flip applies to the base icon only, not to emoImage.
        image.setFlip(flip);
        addActor(image);
        setSize(image.getWidth(), image.getHeight());
        refresh();
    }

    /**
     * The given scale becomes baseScale, the target of the grow or pulse and the value
     * stopAnimation restores.
     */
    public void startAnimation(final float baseScale) {

        this.baseScale = baseScale;

        // The frame name is picked by type, with NOTE taking the default case.
        if (emoType == EmoType.NOTE || emoType == EmoType.SUN || emoType == EmoType.HEART) {
            final String name;
            switch (emoType) {
                case SUN:
                    name = "emo_icon-1";
                    break;
                case HEART:
                    name = "emo_icon-5";
                    break;
                default:
                    name = "emo_icon-2";
                    break;
            }
            final TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
            // findRegions collects every indexed region with that name, in index order, for the
            // frame loop to cycle through.
            final Array<TextureAtlas.AtlasRegion> regions = emoAtlas.findRegions(name);

            setScale(baseScale * 0.1f);
            final RotateToAction rotToAct1 = Actions.rotateTo(-30f, 0.50f, Interpolation.fade);
            rotToAct1.setActor(emoImage);
            final RotateToAction rotToAct2 = Actions.rotateTo(5f, 0.50f, Interpolation.fade);
            rotToAct2.setActor(emoImage);
            // Grows over 0.75 seconds, then advances one frame every 0.2 seconds with no end.
            addAction(Actions.sequence(
                    Actions.scaleTo(baseScale, baseScale, 0.75f, Interpolation.fade),
                    Actions.forever(Actions.delay(0.2f, Actions.run(new Runnable() {
                        // Kept per runnable and wrapped to 0 after the last frame: with three
                        // regions it shows 0, 1, 2, 0 and so on.
                        int index = 0;

                        @Override
                        public void run() {
                            final TextureAtlas.AtlasRegion region = regions.get(index);
                            emoImage.updateAtlasRegion(region);
                            index++;
                            if (index >= regions.size) {
                                index = 0;
                            }
                        }
                    })))
            ));
            return;
        }
        // The remaining types start at full scale and shrink to 75% and back, 0.75 seconds each
        // way.
        setScale(baseScale);
        addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(baseScale*0.75f, baseScale*0.75f, 0.75f, Interpolation.fade),
                Actions.scaleTo(baseScale, baseScale, 0.75f, Interpolation.fade)
        )));
    }

    public void stopAnimation() {
        // This also stops the frame loop; emoImage keeps whatever frame was set last.
        clearActions();
        setScale(baseScale);
    }

    public void setEmoType(final EmoType emoType) {
        // An unchanged type skips the region lookup and the re-centring.
        if (emoType != this.emoType) {
            this.emoType = emoType;
            refresh();
        }
    }

    /**
     * NEW and BUILD take named regions from the common and product atlases; the other types take
     * indexed "emo_icon" regions from the EMO atlas.
     */
    public void refresh() {
        switch (emoType) {
            case SUN: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon",1);
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case HEART: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon",5);
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case NEW: {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
                final TextureAtlas.AtlasRegion region = atlas.findRegion("shop_icon_new1");
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case BUILD: {
                final TextureAtlas atlas = rootStage.assetManager.get("image/product.txt");
                final TextureAtlas.AtlasRegion region = atlas.findRegion("product_icon_clean");
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case EXCLAMATION: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon",3);
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case LIGHT: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon",7);
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case NOTE: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon",2);
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            case BAD: {
                final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon",6);
                if (emoImage == null) {
                    emoImage = new AtlasImage(region);
                    addActor(emoImage);
                } else {
                    emoImage.updateAtlasRegion(region);
                }
                break;
            }
            default:
                return;
        }
        // Re-centred after every change because regions may differ in size.
        PositionUtil.setCenter(emoImage, 0, 0);
    }

    public enum EmoType {
        NEW,
        BUILD,
        EXCLAMATION,
        LIGHT,
        NOTE,
        SUN,
        HEART,
        BAD,
    }
}
