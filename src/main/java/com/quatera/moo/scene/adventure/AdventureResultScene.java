/*
 * Shows the clear screen for a finished adventure at a spot. init loads the result atlas
 * synchronously. It then builds a dialog group from a background and its tinted copy, flower and
 * character illustrations, the localized clear title and sentence, and an OK button. It also
 * places the spot's character image and plays a success sound. The OK button closes the scene
 * without animation and then shows a heart on the spot's character. dispose() unloads the atlas
 * that init loaded.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.Spot;

public class AdventureResultScene extends SceneObject {

    private final Spot spot;

    public AdventureResultScene(RootStage rootStage, Spot spot) {
        super(rootStage);
        this.spot = spot;
    }

    @Override
    protected void init(final Group contentLayer) {
        // finishLoading blocks until the queued atlas is loaded, so the assetManager.get calls
        // below find it.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
        rootStage.assetManager.finishLoading();

        final Group dialog = new Group();
        contentLayer.addActor(dialog);

        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/travel_illust_back1.txt", TextureAtlas.class);
        {
            // Both background layers use the atlas's first region.
            TextureAtlas.AtlasRegion region = atlas.getRegions().first();
            {
                AtlasImage img = new AtlasImage(region);
                // 0.48/0.47 is about 1.021, so a 470-wide region at scale 1 becomes 480 wide. The
                // group takes this scaled size, which makes it the frame for all the later anchors
                // and centering.
                img.setScale(img.getScaleX() * 0.48f / 0.47f);
                dialog.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
                PositionUtil.setCenter(dialog, 0, 0);
                dialog.addActor(img);
                PositionUtil.setCenter(img, 0, 0);
            }
            {
                AtlasImage img = new AtlasImage(region) {
                    private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The colour is reset on every draw, so this copy always renders as a
                        // 0.4-alpha single-colour layer over the background.
                        setColor(1f, 1f, 1f, 0.4f);
                        batch.setShader(shader);
                        super.draw(batch, parentAlpha);
                        batch.setShader(null);
                    }
                };
                img.setScale(img.getScaleX() * 0.48f / 0.47f);
                dialog.addActor(img);
                PositionUtil.setCenter(img, 0, 0);
            }
        }
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            TextureAtlas.AtlasRegion region = common.findRegion("LvUP_illust_flower1");
            {
                AtlasImage img = new AtlasImage(region);
                img.setScale(img.getScaleX() * 0.7f);
                dialog.addActor(img);
                // The two flower1 images mirror each other: anchor 10 at (-25, 8), and the flipped
                // one at anchor 18 at (25, 8).
                PositionUtil.setAnchor(img, 10, -25, 8);
            }
            {
                AtlasImage img = new AtlasImage(region);
                img.setFlip(true);
                img.setScale(img.getScaleX() * 0.7f);
                dialog.addActor(img);
                PositionUtil.setAnchor(img, 18, 25, 8);
            }
            {
                AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower2"));
                img.setScale(img.getScaleX() * 0.7f);
                dialog.addActor(img);
                PositionUtil.setAnchor(img, 20, 25, -23);
            }
            {
                AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_chara"));
                img.setScale(img.getScaleX() * 0.7f);
                dialog.addActor(img);
                PositionUtil.setAnchor(img, 12, -45, -23);
            }
        }
        {
            TextObject to = new TextObject(rootStage, 512, 32);
            autoDisposables.add(to);
            to.setFont(1);
            String text = spot.model.adventure.getClearTitle(rootStage.gameData.sessionData.lang);
            to.setText(text, 29f, 0, Color.BLACK, -1);
            dialog.addActor(to);
            PositionUtil.setAnchor(to, 2, 0, -80);
        }
        {
            TextObject to = new TextObject(rootStage, 1024, 128);
            autoDisposables.add(to);
            to.setFont(1);
            String text = spot.model.adventure.getClearSentence(rootStage.gameData.sessionData.lang);
            to.setText(text, 24f, 1, Color.BLACK, -1);
            dialog.addActor(to);
            PositionUtil.setAnchor(to, 2, 0, -140);
        }
        {
            final CharaImage img = new CharaImage(rootStage.assetManager, spot.model.chara, 6);
            // This image goes on contentLayer, not on the dialog group, so the height-fit scaling
            // at the end does not apply to it.
            contentLayer.addActor(img);
            img.setScale(img.getScaleX() * 0.6f);
            PositionUtil.setCenter(img, 0, -20);
        }
        {
            CommonSmallButton btn = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    // The button image and its shadow are widened by 1.2. The shadow is re-centred
                    // 7 right and 7 down of the image.
                    image.setScaleX(image.getScaleX() * 1.2f);
                    shadow.setScaleX(shadow.getScaleX() * 1.2f);
                    PositionUtil.setCenter(image, 0, 0);
                    PositionUtil.setCenter(shadow, 7, -7);
                }

                @Override
                public void onClick() {
                    AdventureResultScene.this.closeScene();
                }
            };
            dialog.addActor(btn);
            autoDisposables.add(btn);
            btn.setDefaultScale(0.9f);
            {
                TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage img = new AtlasImage(atlas2.findRegion("common_icon_base6")) {
                    @Override
                    public void draw(final Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                btn.imageGroup.addActor(img);
                PositionUtil.setCenter(img, 0, 4);
                img.setScale(img.getScaleX() * 0.77f);
            }
            {
                TextObject to = new TextObject(rootStage, 256, 64);
                autoDisposables.add(to);
                to.setFont(1);
                String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
                to.setText(text, 36, 0, Color.BLACK, -1);
                btn.imageGroup.addActor(to);
                PositionUtil.setCenter(to, 0, 0);
            }
            PositionUtil.setCenter(btn, 0, -158);
        }
        // Only the dialog group shrinks, to fit within the game height less 50. For example, a
        // 600-high group with a 550 limit gets scale about 0.917.
        float maxDialogViewHeight = RootStage.GAME_HEIGHT - 50;
        if (dialog.getHeight() > maxDialogViewHeight) {
            dialog.setScale(maxDialogViewHeight / dialog.getHeight());
        }

        rootStage.seManager.play("se/success1.mp3");
    }

    @Override
    protected void dispose() {
        // Unloads the atlas set that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
    }

    @Override
    public void closeScene() {
        // The scene closes without its animation, and only after that is the heart shown on the
        // spot's character.
        useAnimation = false;
        super.closeScene();

        spot.chara.showHeart();
    }
}
