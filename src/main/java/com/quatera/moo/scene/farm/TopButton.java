/*
 * Builds a round HUD button whose base image carries a stack of centred icons, plus an optional
 * pulsing white overlay and an optional text badge. The constructor only records the icon images.
 * init attaches them to imageGroup and centres each one, applying any offset that setIconOffset
 * stored earlier in its user object, and re-attaches the overlay and badge if they already exist.
 * Icons are found by the name of their atlas region, so the named setters do nothing for an
 * unknown name. The overlay and badge are made on first need and afterwards only shown or hidden.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * Round HUD button: the base region with an icon base and an icon stacked on it. The stacked
 * images are addressed by their region names. setBlink makes a white copy of the button pulse over
 * it (tutorial highlight).
 */
public abstract class TopButton extends AbstractButton {
    /**
     * Kept apart from the list so setIconScale(float) can reach the first stacked layer without a
     * name lookup.
     */
    private final AtlasImage iconBase;
    /**
     * Insertion order is draw order: the icon base first, then the icon, so the icon is drawn
     * above its base.
     */
    private final Array<AtlasImage> icons = new Array<>();
    /**
     * Null until setBlink(true) first runs; after that it is kept and only its visibility changes.
     */
    private AtlasImage white;
    /**
     * Null until setBadge gets a non-empty text; after that it is only shown or hidden.
     */
    private BadgeObject badge;
    private boolean blink;

    public TopButton(RootStage rootStage, AtlasRegion base, AtlasRegion iconBase, AtlasRegion icon) {
        super(rootStage, base);
        // Atlas images take no touches, so taps reach the button's touch area.
        this.iconBase = new AtlasImage(iconBase);
        icons.add(this.iconBase);
        icons.add(new AtlasImage(icon));
    }

    @Override
    public void init() {
        super.init();
        // The icons sit on the centre of the base image, moved by the offsets given so far.
        for (AtlasImage icon : icons) {
            imageGroup.addActor(icon);
            icon.setOrigin(Align.center);
            // The user object holds the {x, y} offset saved by setIconOffset, or null when none
            // was set, which gives the plain centre; for a 120×100 group and offset {5, -3} the
            // icon centre lands at (65, 47).
            final float[] offset = (float[]) icon.getUserObject();
            icon.setPosition(imageGroup.getWidth() / 2 + (offset != null ? offset[0] : 0), imageGroup.getHeight() / 2 + (offset != null ? offset[1] : 0), Align.center);
        }
        // addActor moves an actor that is already a child to the end of the list, so an overlay
        // made before init still draws above the icons just added.
        if (white != null) {
            imageGroup.addActor(white);
            // The overlay is built from the base image's own region, so it is lined up with the
            // base image's corner.
            white.setPosition(image.getX(), image.getY());
        }
        if (badge != null) {
            addActor(badge);
            PositionUtil.setAnchor(badge, Align.topRight, 10, 10);
        }
    }

    /**
     * Scales the icon base layer.
     */
    public void setIconScale(float scale) {
        iconBase.setScale(scale);
    }

    /**
     * Unknown names are ignored; if both layers share a region name, only the first match, the
     * icon base, is changed.
     */
    public void setIconScale(String regionName, float scale) {
        final AtlasImage icon = findIcon(regionName);
        if (icon != null) {
            icon.setScale(scale);
        }
    }

    public void setIconOffset(String regionName, float x, float y) {
        final AtlasImage icon = findIcon(regionName);
        if (icon != null) {
            // The offset is stored as well as applied, so a later init, which re-centres every
            // icon, keeps it.
            icon.setUserObject(new float[]{x, y});
            icon.setPosition(imageGroup.getWidth() / 2 + x, imageGroup.getHeight() / 2 + y, Align.center);
        }
    }

    private AtlasImage findIcon(String regionName) {
        for (AtlasImage icon : icons) {
            // Icons without a sprite are skipped; a null regionName throws NullPointerException
            // here.
            if (icon.getSprite() != null && regionName.equals(icon.getSprite().getAtlasRegion().name)) {
                return icon;
            }
        }
        return null;
    }

    public void setBlink(boolean blink) {
        this.blink = blink;
        // The overlay is made only once, from the base image's region, so it matches the button's
        // shape.
        if (blink && white == null) {
            final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
            white = new AtlasImage(image.getSprite().getAtlasRegion()) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-colour shader is set only for this draw and reset to null (the
                    // batch's default) afterwards, so actors drawn later are unaffected.
                    batch.setShader(shader);
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Starts at alpha 0.1, then fades to 0.85 and back, 0.5 s each way, repeating forever.
            white.setColor(1, 1, 1, 0.1f);
            white.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                    Actions.alpha(0.1f, 0.5f, Interpolation.fade))));
            imageGroup.addActor(white);
            white.setPosition(image.getX(), image.getY());
        }
        if (white != null) {
            // Turning blink off only hides the overlay; its action stays attached, so turning it
            // back on resumes the pulse without a rebuild.
            white.setVisible(blink);
        }
    }

    public boolean isBlink() {
        return blink;
    }

    /**
     * Shows text on a badge at the top right; null or an empty text hides it.
     */
    public void setBadge(String text) {
        // A badge is made only for visible text; hiding before any badge exists does nothing.
        final boolean show = text != null && !text.isEmpty();
        if (show && badge == null) {
            badge = new BadgeObject(rootStage);
            // Touch is disabled so taps on the badge corner still reach the button.
            badge.setTouchable(Touchable.disabled);
            badge.setScale(0.8f);
            addActor(badge);
            PositionUtil.setAnchor(badge, Align.topRight, 10, 10);
        }
        if (badge != null) {
            badge.setVisible(show);
            if (show) {
                badge.updateText(text);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The badge may never have been made, hence the null check.
        if (badge != null) {
            badge.dispose();
        }
    }
}
