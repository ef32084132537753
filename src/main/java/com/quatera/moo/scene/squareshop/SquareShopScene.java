/*
 * Shows the square decoration shop over the farm. It loads the shop atlas, then builds a
 * background, a title, a scrolling list of items from the shop model, a debug button in debug
 * builds only, and a close button. The farm scene is hidden once the show animation ends and shown
 * again when closing starts. Moving on to deployment is chained: showDeployPopup wraps
 * nextSceneCreator and closes the scene, and closeScene then creates and queues whatever scene
 * that creator returns. dispose unloads the shop atlas that init loaded.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

public class SquareShopScene extends SceneObject {
    /**
     * Visible within the package so that items can use it for dialogs and for the island check.
     */
    final FarmScene farmScene;
    private final SquareDecoObject squareDecoObject;
    private final SquareShopModel model;
    /**
     * When set, closeScene shows the scene this creator returns as the next one.
     */
    public NextSceneCreator nextSceneCreator;

    public SquareShopScene(RootStage rootStage, FarmScene farmScene, SquareDecoObject squareDecoObject) {
        super(rootStage);
        this.farmScene = farmScene;
        this.squareDecoObject = squareDecoObject;
        this.model = new SquareShopModel(rootStage.gameData);
    }

    @Override
    protected void init(final Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SQUARE_SHOP);
        // Blocks until the atlas has loaded, so the components built below can look up their
        // regions right away.
        rootStage.assetManager.finishLoading();

        initBg(contentLayer);

        final TextObject title = new TextObject(rootStage, 256, 32);
        autoDisposables.add(title);
        contentLayer.addActor(title);
        title.setFont(1);
        final String text = LocalizeHolder.INSTANCE.getText("square_text2");
        title.setText(text, 23f, 0, -1);
        title.setColor(Color.WHITE);
        PositionUtil.setAnchor(title, Align.top, 0, -23);

        ScrollContainer scrollContainer = new ScrollContainer(rootStage, this,
                model.loadItemModels());
        contentLayer.addActor(scrollContainer);
        PositionUtil.setAnchor(scrollContainer, Align.center, 0, 0);

        if (PackageType.isDebugModePackage()) {
            // The debug button switches the list to the debug lineup once, then removes itself.
            final CommonSmallButton btn = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    scrollContainer.showDebugLineUp(model.loadDebugItemModels());
                    remove();
                }
            };
            contentLayer.addActor(btn);
            btn.setScale(0.5f);
            PositionUtil.setAnchor(btn, Align.bottom, 0, 10);
            BitmapTextObject bto = new BitmapTextObject(rootStage, 128, 64);
            btn.imageGroup.addActor(bto);
            bto.setColor(Color.BLACK);
            bto.setText("DEBUG", 48, 0, -1);
            PositionUtil.setAnchor(bto, Align.center, 0, 0);
        }

        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        contentLayer.addActor(btn);
        // Pulls the close button in from the top-right corner by 5 plus the screen's corner
        // offsets.
        float xPos = -5f - PositionUtil.IPhoneX.getCornerOffsetX();
        float yPos = -5f - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(btn, Align.topRight, xPos, yPos);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SQUARE_SHOP);
    }

    @Override
    public void onCloseAnimation() {
        farmScene.setVisible(true);
    }

    @Override
    public void onShowAnimationComplete() {
        farmScene.setVisible(false);
    }

    private void initBg(Group contentLayer) {
        final CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
        autoDisposables.add(bg);
        this.contentLayer.addActor(bg);

        PositionUtil.setCenter(bg, 0, 0);
    }

    private RepeatAction createCloudAction(final AtlasImage img, float duration, final int yOffset) {
        return Actions.forever(Actions.sequence(
                Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(),
                        duration, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(img, Align.right,
                                img.getWidth() * img.getScaleY(), yOffset);
                    }
                }),
                Actions.delay(1f))
        );
    }

    public void showDeployPopup(final int id) {
        // The previous creator is passed to the popup as old, so the chain that was set up before
        // the shop carries on after deployment.
        final NextSceneCreator old = nextSceneCreator;
        nextSceneCreator = new NextSceneCreator() {
            @Override
            public SceneObject create() {
                return new DeploySquareDecoPopup(rootStage, farmScene, squareDecoObject, id, old);
            }
        };
        closeScene();
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Runs after the parent's close, so the next scene is queued behind this scene's closing.
        // A creator returning null means no scene follows.
        if (nextSceneCreator != null) {
            SceneObject nextScene = nextSceneCreator.create();
            if (nextScene != null) {
                nextScene.showQueue();
            }
        }
    }

    public interface NextSceneCreator {
        SceneObject create();
    }
}
