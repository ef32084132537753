/*
 * Scene component that shows a team of travellers walking in over a background image. The
 * constructor queues the background atlas and builds one TravelCharacter per team model with its
 * bonus icon detached; init() then finishes asset loading and lays the team out to the left,
 * hidden. walkIn() slides everyone by the same amount and switches them to standing, smile()
 * switches them all to smiling, and dispose() unloads the atlas.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class TravelDialog extends AbstractComponent {
    private final RootStage rootStage;
    private final ResourceManager.TextureAtlasSet bg;
    /**
     * Ordered array with initial capacity 3, backed by a TravelCharacter array; getTeamCharas()
     * returns this same instance.
     */
    private final Array<TravelCharacter> team = new Array<>(true, 3, TravelCharacter.class);

    public TravelDialog(RootStage rootStage, ResourceManager.TextureAtlasSet bg, Array<TravelCharacterModel> team) {
        this.rootStage = rootStage;
        this.bg = bg;
        ResourceManager.INSTANCE.loadTextureAtlas(bg);
        for (TravelCharacterModel model : team) {
            final TravelCharacter chara = new TravelCharacter(rootStage, model);
            // With the icon detached the dialog shows no bonus icons, and the icon's per-frame
            // action no longer runs.
            chara.emo.remove();
            this.team.add(chara);
        }
    }

    public TravelDialog(RootStage rootStage, Explore explore, Array<TravelCharacterModel> team) {
        this(rootStage, TravelLogic.getBgAtlasName(explore), team);
    }

    public Array<TravelCharacter> getTeamCharas() {
        return team;
    }

    public static TravelDialog createForMeetGroke(RootStage rootStage, Array<TravelCharacterModel> team) {
        return new TravelDialog(rootStage, ResourceManager.TextureAtlasSet.TRAVEL_BG4, team);
    }

    public static TravelDialog createForShipmentGroke(RootStage rootStage, Array<TravelCharacterModel> team) {
        return new TravelDialog(rootStage, ResourceManager.TextureAtlasSet.TRAVEL_BG5, team);
    }

    @Override
    public void init() {
        // Blocks until the atlas queued in the constructor is loaded, since the next line reads
        // it.
        rootStage.assetManager.finishLoading();

        final TextureAtlas atlas = rootStage.assetManager.get(bg.assetNames[0], TextureAtlas.class);
        // The first region of the first atlas asset is the background, and the dialog takes its
        // size.
        final AtlasImage img = new AtlasImage(atlas.getRegions().first());
        addActor(img);
        setSize(img.getWidth(), img.getHeight());

        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            chara.startWalking();
            chara.setScale(chara.getScaleX() * 0.8f);
            chara.setFlip(true);
            chara.setVisible(false);
            addActor(chara);
            // The first member ends up rightmost. For 3 members: i=0 starts at x 10, i=1 at -90,
            // i=2 at -190.
            PositionUtil.setAnchor(chara, Align.bottomLeft, 110 + (team.size - i - 1) * 100 - 300, 62);
            // Each member is shown once its x passes 0, after it has moved into view; this action
            // never hides it again.
            chara.addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (chara.getX() > 0) {
                        chara.setVisible(true);
                    }
                }
            })));
        }

        final float maxDialogViewHeight = RootStage.GAME_HEIGHT - 50;
        // Fits the dialog into the game height minus 50; a 1000-tall image against a 700 limit
        // gets scale 0.7, while a shorter one keeps its scale.
        if (getHeight() > maxDialogViewHeight) {
            setScale(maxDialogViewHeight / getHeight());
        }
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(bg);
    }

    /**
     * team must be non-empty, since the last member is read at size-1. All members move together
     * over the same duration; only the last one's sequence runs onFinish, after it switches to
     * standing.
     */
    public void walkIn(float amountX, float duration, Runnable onFinish) {
        for (int i = 0; i < team.size - 1; i++) {
            final TravelCharacter chara = team.get(i);
            chara.addAction(Actions.sequence(
                    Actions.moveBy(amountX, 0, duration, Interpolation.fade),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            chara.startStanding();
                        }
                    })
            ));
        }
        final TravelCharacter chara = team.get(team.size - 1);
        chara.addAction(Actions.sequence(
                Actions.moveBy(amountX, 0, duration, Interpolation.fade),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chara.startStanding();
                        onFinish.run();
                    }
                })
        ));
    }

    public void smile() {
        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            chara.startSmile();
        }
    }
}
