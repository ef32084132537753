/*
 * Shows a white full-screen backdrop with a centred logo and a small title letter image. After a
 * 0.3 second delay it calls ResourceManager.afterLogo and stores a Runnable in onFinish. From then
 * on act hands that Runnable to ResourceManager.waitAssets on every frame. The Runnable performs
 * the switch to the title scene or the opening movie scene only once.
 */
package com.quatera.moo.scene.logo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class LogoScene extends SceneObject {
    /**
     * act passes onFinish to waitAssets on every frame, so this flag stops a second call from
     * building another loading layer or starting another scene change.
     */
    private boolean swichingScene;
    /**
     * Stays null until the delayed action runs, so until then act does nothing beyond super.act.
     */
    private Runnable onFinish;

    public LogoScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group contentLayer) {
        FillRectObject fill = new FillRectObject(1, 1, 1, 1);
        fill.setSize(getParent().getWidth(), getParent().getHeight());
        contentLayer.addActor(fill);

        Texture tex = rootStage.assetManager.get("poppin.png", Texture.class);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image logo = new Image(tex);
        logo.setScale(1.5f);
        contentLayer.addActor(logo);
        PositionUtil.setCenter(logo, 0, 0);

        TextureAtlas atlas = rootStage.assetManager.get("image/title.txt");
        TextureAtlas.AtlasRegion ar = atlas.findRegion("title_letter_C");
        AtlasImage image = new AtlasImage(ar);
        image.setScale(0.75f);
        contentLayer.addActor(image);
        // With RootStage.isIPhoneX set the vertical offset is 40 instead of 2.
        PositionUtil.setAnchor(image, 4, 0, RootStage.isIPhoneX ? 40 : 2);

        this.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                ResourceManager.INSTANCE.afterLogo();
                onFinish = new Runnable() {
                    @Override
                    public void run() {
                        if (!swichingScene) {
                            swichingScene = true;
                            // Created hidden and attached to the root stage, replacing whatever
                            // rootStage.loadingLayer held before.
                            rootStage.loadingLayer = new LoadingLayer(rootStage);
                            rootStage.loadingLayer.setVisible(false);
                            rootStage.addActor(rootStage.loadingLayer);
                            // A saved flag picks the target: the title scene if the opening movie
                            // was already played, otherwise the movie scene.
                            if (rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
                                goToTitleScene();
                            } else {
                                goToMovieScene();
                            }
                        }
                    }
                };
            }
        })));
    }

    @Override
    public void act(float f) {
        super.act(f);
        if (onFinish != null) {
            ResourceManager.INSTANCE.waitAssets(onFinish);
        }
    }

    @Override
    protected void dispose() {
        // Releases only the logo texture; the title atlas stays loaded.
        rootStage.assetManager.unload("poppin.png");
    }

    private void goToTitleScene() {
        rootStage.fadeLayer.goToTitleScene(rootStage);
    }

    private void goToMovieScene() {
        rootStage.fadeLayer.goToMovieScene(rootStage);
    }

    /**
     * Empty, so the back key has no effect on this screen.
     */
    @Override
    public void onBack() {
    }
}
