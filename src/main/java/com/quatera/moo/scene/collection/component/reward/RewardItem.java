/*
 * Builds and lays out one cell of the reward grid: a tinted base tile, an outer edge, the reward
 * icon sized according to its kind, a count label, the cell's position number, and a star. The
 * constructor creates only the icon and the two tile images, taking the tile regions from the
 * parent RewardComponent. init adds and positions all the children, so getStar and getNewStar
 * return null until init has run. Visibility follows the model's complete and newStar flags, and
 * the extra new star starts hidden so that a caller can reveal it later through getNewStar.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.layout.Star;

public class RewardItem extends AbstractComponent {
    /**
     * Holds the text objects created in init; dispose releases only these, not the images or
     * stars.
     */
    private final Array<Disposable> disposeItems = new Array<>();
    private final RootStage rootStage;
    private final RewardItemModel model;
    private final RewardComponent compo;
    private final AtlasImage baseImage;
    public final AtlasImage outerEdgeImage;
    private Actor iconImage;
    private Star newStar;
    private Star star;

    /**
     * RewardComponent uses these cell dimensions for row width, column offsets and the size of the
     * scroll viewport.
     */
    static final float WIDTH = 181;
    static final float HEIGHT = 180;

    public RewardItem(RootStage rootStage, RewardItemModel model, RewardComponent compo) {
        this.rootStage = rootStage;
        this.model = model;
        this.compo = compo;

        // iconImage stays null for cells without reward data; init touches it only inside the
        // isReward branch.
        if (model.isReward()) {
            iconImage = model.getIconImage(rootStage);
        }

        baseImage = new AtlasImage(compo.baseRegion);
        outerEdgeImage = new AtlasImage(compo.edgeRegion);
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 0);
        baseImage.setColor(model.getBgColor());

        addActor(outerEdgeImage);
        PositionUtil.setCenter(outerEdgeImage, 0, 0);
        outerEdgeImage.setColor(model.getOuterEdgeColor());
        // The edge is shown only when the cell is complete and its star was already shown, so a
        // newly earned cell lacks the edge for now.
        if(!model.isComplete() || model.isNewStar()) {
            outerEdgeImage.setVisible(false);
        }

        if (model.isReward()) {
            addActor(iconImage);
            switch (model.getRewardType()) {
                case ruby:
                case shell:
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                case item:
                {
                    // Sets the icon so that it displays at half the cell height, multiplied by any
                    // scale it already has: a 60-pixel-high icon at scale 1 gets 180 * 0.5 / 60 =
                    // 1.5 and displays at 90 pixels.
                    float itemScale = getHeight() * 0.5f / iconImage.getHeight() * iconImage.getScaleY();
                    iconImage.setScale(itemScale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                }
                case deco:
                case home:
                {
                    // Divides the size by the current scale first, so the final scale is computed
                    // from a base size; for example, 200x120 at scale 2 becomes 100x60, then gets
                    // scale 180 * 0.66 / 60 = 1.98 and displays about 119 pixels high.
                    iconImage.setSize(iconImage.getWidth() / iconImage.getScaleX(),
                            iconImage.getHeight() / iconImage.getScaleY());
                    float scale = getHeight() * 0.66f / iconImage.getHeight();
                    iconImage.setScale(scale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                }
                case home_bg:
                {
                    // Unlike deco and home, home_bg uses the icon's height as it is, without first
                    // dividing out a preset scale.
                    float scale = getHeight() * 0.66f / iconImage.getHeight();
                    iconImage.setScale(scale);
                    PositionUtil.setCenter(iconImage, 0, 0);
                    break;
                }
            }

            // Only ruby, shell and item cells get a count label; decoration and home rewards show
            // just the icon.
            if(model.getRewardType() != RewardItemModel.RewardType.deco
                    && model.getRewardType() != RewardItemModel.RewardType.home
                    && model.getRewardType() != RewardItemModel.RewardType.home_bg) {
                TextObject to = new TextObject(rootStage, 256, 64);
                disposeItems.add(to);
                String number = "x" + model.collection.reward_number;
                // shrink the font until the count fits in the cell
                for(int fontSize = 33; fontSize > 0; fontSize--) {
                    int[] values = to.setText(number, fontSize, 0, Color.BLACK, -1);
                    if(values[0] < getWidth() * 0.6f) {
                        break;
                    }
                }
                addActor(to);
                PositionUtil.setAnchor(to, 4, 0, 5);
            }
        }

        BitmapTextObject number = new BitmapTextObject(rootStage, 32, 32);
        // Every cell, whether it has a reward or not, shows its position number.
        number.setText(Integer.toString(model.position), 40, 5, -1);
        number.setColor(Color.BLACK);
        addActor(number);
        PositionUtil.setAnchor(number, 10, 8, -10);

        star = model.getStar(rootStage);
        // Reward cells hide the base star until they are complete and already shown, while empty
        // cells always show it, which is a silhouette when getStar sees the cell as incomplete or
        // new.
        if(model.isReward() && (!model.isComplete() || model.isNewStar())) {
            star.setVisible(false);
        }
        addActor(star);
        PositionUtil.setCenter(star, 0, 0);

        // The colored new star is created only for newly earned cells, so getNewStar returns null
        // for every other cell even after init.
        if(model.isNewStar()) {
            newStar = model.getNewStar(rootStage);
            addActor(newStar);
            PositionUtil.setCenter(newStar, 0, 0);
            newStar.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        for(Disposable item : disposeItems) {
            item.dispose();
        }
    }

    public RewardItemModel getModel() {
        return model;
    }

    public Star getStar() {
        return star;
    }

    public Star getNewStar() {
        return newStar;
    }

    public int getPosition() {
        return model.position;
    }

    /**
     * Builds a fresh, uninitialised item from the same model and parent; the caller must add it to
     * a stage and call init before it shows anything.
     */
    public RewardItem copy() {
        return new RewardItem(rootStage, model, compo);
    }
}
