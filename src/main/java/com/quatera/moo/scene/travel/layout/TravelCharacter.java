/*
 * Shows one travelling character as three stacked pose images (walking, standing, smiling) plus a
 * bonus icon, all driven by a shared TravelCharacterModel. update() builds the images from
 * model.chara, and act() rebuilds them whenever model.chara.id changes, keeping each pose's flip
 * and visibility. The start methods leave a single pose visible, setFlip mirrors all three, and
 * copy() makes a second instance over the same model with matching pose state and scale. A
 * per-frame action on the icon picks its type from the model's bonus flags.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class TravelCharacter extends Group {
    private final RootStage rootStage;
    public final TravelCharacterModel model;
    /**
     * Id of the character the images were last built for; act() compares it with model.chara.id
     * each frame to detect a swap.
     */
    private int id;
    private CharaImage walking, standing, smile;
    final EmoObject emo;
    /**
     * Explore id last seen by the icon action; it starts at 0, so while the character is unchanged
     * the icon is only re-evaluated once the model reports a different explore id.
     */
    private int exploreId;

    /**
     * Pose numbers handed to CharaImage, one per image.
     */
    private static final int WALKING = 1;
    private static final int STANDING = 7;
    private static final int SMILE = 8;

    public TravelCharacter(RootStage root, TravelCharacterModel model) {
        this.rootStage = root;
        this.model = model;
        this.id = model.chara.id;
        setSize(100, 200);
        // Images are built before the icon is added, so at construction the icon is the last child
        // and draws above them.
        update();

        emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
        addActor(emo);
        emo.setScale(emo.getScaleX() * 0.7f);
        emo.setVisible(false);
        PositionUtil.setAnchor(emo, Align.center, 50, 120);
        // Runs every frame. Group.act runs child actions before this class's act updates id, so on
        // a character swap this check still sees the old id and refreshes the icon in the same
        // frame. Item bonus takes precedence over meet bonus; with neither, the icon is hidden.
        emo.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                final int current = model.getExploreId();
                if (TravelCharacter.this.id != model.chara.id
                        || TravelCharacter.this.exploreId != current) {
                    TravelCharacter.this.exploreId = current;

                    if (model.isItemBonus()) {
                        showNewIcon(EmoObject.EmoType.LIGHT);
                    } else if (model.isMeetBonus()) {
                        showNewIcon(EmoObject.EmoType.EXCLAMATION);
                    } else {
                        emo.setVisible(false);
                    }
                }
            }

            private void showNewIcon(EmoObject.EmoType type) {
                emo.setVisible(true);
                emo.setEmoType(type);
            }
        })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Rebuild only when the model now points at a different character.
        if (id != model.chara.id) {
            id = model.chara.id;
            update();
        }
    }

    /**
     * Replaces each pose image with a fresh one for model.chara, carrying over the old image's
     * flip and visibility; on the first call there is no old image, so all three start unflipped
     * and visible until a start method picks one.
     */
    private void update() {
        boolean flip = false;
        boolean visible = true;
        if (walking != null) {
            walking.remove();
            flip = walking.isFlip();
            visible = walking.isVisible();
        }
        walking = new CharaImage(rootStage.assetManager, model.chara, WALKING);
        // 0.83 multiplies the image's own default scale, the same for every pose.
        walking.setScale(walking.getScaleX() * 0.83f);
        walking.setFlip(flip);
        walking.setVisible(visible);
        addActor(walking);
        PositionUtil.setAnchor(walking, Align.bottom, 0, 0);

        flip = false;
        visible = true;
        if (standing != null) {
            standing.remove();
            flip = standing.isFlip();
            visible = standing.isVisible();
        }
        standing = new CharaImage(rootStage.assetManager, model.chara, STANDING);
        standing.setScale(standing.getScaleX() * 0.83f);
        standing.setVisible(false);
        standing.setFlip(flip);
        standing.setVisible(visible);
        addActor(standing);
        PositionUtil.setAnchor(standing, Align.bottom, 0, 0);

        flip = false;
        visible = true;
        if (smile != null) {
            smile.remove();
            flip = smile.isFlip();
            visible = smile.isVisible();
        }
        smile = new CharaImage(rootStage.assetManager, model.chara, SMILE);
        smile.setScale(smile.getScaleX() * 0.83f);
        smile.setVisible(false);
        smile.setFlip(flip);
        smile.setVisible(visible);
        addActor(smile);
        PositionUtil.setAnchor(smile, Align.bottom, 0, 0);
    }

    public void startWalking() {
        walking.setVisible(true);
        standing.setVisible(false);
        smile.setVisible(false);
    }

    public void startStanding() {
        walking.setVisible(false);
        standing.setVisible(true);
        smile.setVisible(false);
    }

    public void startSmile() {
        walking.setVisible(false);
        standing.setVisible(false);
        smile.setVisible(true);
    }

    public void setFlip(boolean flip) {
        walking.setFlip(flip);
        standing.setFlip(flip);
        smile.setFlip(flip);
    }

    /**
     * The copy shares this model and gets its own icon; only per-pose visibility, flip and the
     * group scale are copied, not position.
     */
    public TravelCharacter copy() {
        final TravelCharacter result = new TravelCharacter(rootStage, model);

        result.walking.setVisible(walking.isVisible());
        result.walking.setFlip(walking.isFlip());
        result.standing.setVisible(standing.isVisible());
        result.standing.setFlip(standing.isFlip());
        result.smile.setVisible(smile.isVisible());
        result.smile.setFlip(smile.isFlip());
        result.setScale(getScaleX(), getScaleY());
        return result;
    }
}
