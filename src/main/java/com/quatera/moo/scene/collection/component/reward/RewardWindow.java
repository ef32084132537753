/*
 * Builds a full-screen popup for one collection tab's completion rewards: a shadowed frame, a
 * ribbon header with the localized tab title and a star count, the RewardComponent scaled into the
 * frame, and a close button. The constructor creates the RewardComponent from the scene's models
 * for this tab type and prepares the two shadowed images. init must run after that, because the
 * layout reads the images' sizes and scales. Sizing flows outward: the frame sets the window size,
 * the window height sets the component scale, and the final window height decides whether the
 * whole actor is shrunk to fit the screen. dispose releases the title text object and the
 * component.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.Star;

/**
 * コンプ報酬ウインドウ。
 */
public class RewardWindow extends AbstractComponent {

    private final RootStage rootStage;
    /**
     * Text objects created in init are collected here so dispose can release them.
     */
    private final Array<Disposable> disposables = new Array<>();

    private final RewardComponent component;
    private final AtlasImage bgImage;
    private final AtlasImage ribbonImage;
    private final CollectionTab.Type type;
    private final RewardScene scene;

    public RewardWindow(RootStage rootStage, CollectionTab.Type type, RewardScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.type = type;

        // The reward content comes from scene.modelsMap, so the scene must already hold models for
        // this tab type when the window is built.
        this.component = new RewardComponent(rootStage, scene.modelsMap.get(type));

        TextureAtlas.AtlasRegion ar = rootStage.assetManager.get(TextureAtlasConstants.COMMON_POP, TextureAtlas.class).findRegion("common_pop");
        bgImage = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before super.draw so the frame image paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
                super.draw(batch, parentAlpha);
            }
        };

        TextureAtlas.AtlasRegion region = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
        ribbonImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Same shadow-then-image order as the frame, but with smaller values passed to
                // drawShadow.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };

        // Covering the whole game screen makes the setCenter call on the window centre it on the
        // screen. It also gives adjustScaleToGameHeight a screen-centred origin to scale around.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    }

    @Override
    public void init() {
        //Group全体のラッピンググループ
        Group window = new Group();

        //背景画像(フレーム)
        bgImage.setScale((bgImage.getScaleX() * 0.95f) / TextureAtlasConstants.COMMON_POP_SCALE);
        // The window group takes the frame's scaled size, so the later anchors for the ribbon,
        // component and close button are relative to the visible frame.
        window.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
        window.addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);

        // 帯のGroup
        Group ribbonGroup = new Group();

        //帯画像
        ribbonImage.setScale(0.625f);
        // The ribbon group matches the scaled ribbon, so the title and star row anchored inside it
        // line up with the ribbon image.
        ribbonGroup.setSize(ribbonImage.getWidth() * ribbonImage.getScaleX(), ribbonImage.getHeight() * ribbonImage.getScaleY());
        ribbonGroup.addActor(ribbonImage);
        PositionUtil.setAnchor(ribbonImage, Align.center, 0, -15);

        // 帯タイトル
        TextObject to = new TextObject(rootStage, 256, 32);
        // Registered so dispose releases it with the window.
        disposables.add(to);
        to.setFont(1);
        String title = LocalizeHolder.INSTANCE.getText(type.getLocalizeKey());
        to.setText(title, 25f, 0, Color.BLACK, -1);
        ribbonGroup.addActor(to);
        PositionUtil.setAnchor(to, Align.center, 0, 18);

        // 帯の☆グループ
        Group starAndText = new Group();
        {
            //☆画像
            float space = 5f;
            Star star = type.getStar(rootStage);
            starAndText.addActor(star);
            star.setScale(0.7f);
            PositionUtil.setAnchor(star, Align.left, 0, -15);
            //☆テキスト
            int starDisplay = type.getStarDisplayCount(rootStage.gameData);
            // The shown count comes from gameData while the maximum comes from scene.model; for
            // example, 12 and 30 give "12/30".
            String format = String.format("%d/%d", starDisplay, type.getMaxStar(scene.model));
            // This text comes from scene.starCountTexts rather than being created here, so it is
            // not added to disposables.
            BitmapTextObject starNumberText = scene.starCountTexts.get(type);
            // setText returns the measured text size; element 0 is used below as the text width.
            int[] textSize = starNumberText.setText(format, 40, Align.bottom, Color.BLACK, -1);
            starAndText.addActor(starNumberText);
            // Places the text just right of the star: the star's x, plus its width times its 0.7
            // scale, plus the 5-unit gap.
            PositionUtil.setAnchor(starNumberText, Align.left, star.getX() + star.getWidth() * star.getScaleX() + space, -25);

            // Gives the row a width so that centring starAndText in the ribbon treats the star and
            // the text as one unit.
            starAndText.setWidth(star.getWidth() + textSize[0] + space);
        }
        ribbonGroup.addActor(starAndText);
        PositionUtil.setCenter(starAndText, 0, 0);

        window.addActor(ribbonGroup);
        PositionUtil.setAnchor(ribbonGroup, Align.top, 0, 50);

        window.addActor(component);

        // コンポーネントをウインドウの高さに合わせて縮小
        float scale = window.getHeight() / component.getHeight();
        // Scales the component to 70% of the frame's height; for example, a 600-tall window and a
        // 1000-tall component give 0.6 × 0.7 = 0.42.
        component.setScale(scale * 0.7f);
        PositionUtil.setCenter(component, 0, 0);

        // The button is added after the component, so it draws on top and is hit-tested first for
        // touches in its area.
        closeButton(window);

        addActor(window);
        PositionUtil.setCenter(window, 0, -20);

        // Runs last, once the window has its final height.
        adjustScaleToGameHeight(window);
    }

    /**
     * If the window is taller than the screen less a 35-unit margin, the whole RewardWindow is
     * shrunk to fit. For example, with a 720 game height the limit is 685, and a 760-tall window
     * gives a scale of about 0.90.
     */
    private void adjustScaleToGameHeight(Group window) {
        float windowMaxViewHeight = RootStage.GAME_HEIGHT - 35f;
        if (window.getHeight() > windowMaxViewHeight) {
            setScale(windowMaxViewHeight / window.getHeight());
            // The origin is set to the centre so the shrink pulls toward the screen centre instead
            // of the bottom-left corner.
            setOrigin(Align.center);
            window.moveBy(0, -10);
        }
    }

    private void closeButton(Group window) {
        //閉じるボタン
        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing is left to the owning scene.
                scene.closeScene();
            }
        };
        // Shrinks the button to three quarters of its default scale.
        btn.setScale(btn.getScaleX() * 3f / 4f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 20, 20);
    }

    public RewardComponent getComponent() { return component; }

    @Override
    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
        component.dispose();
    }
}
