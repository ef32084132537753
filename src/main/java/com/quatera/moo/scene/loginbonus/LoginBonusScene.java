/*
 * Draws one login bonus board: a background image, up to ten item tiles laid out five per row, and
 * a description text. If the board would be too tall for the game height, the whole board is then
 * shrunk. The background comes from image bytes cached in sessionData.loginBonusImages under the
 * bonus id, or from a language-specific atlas region when nothing is cached or decoding fails.
 * fetchNecessaryData downloads a missing image and reports success even when the download fails,
 * so the fallback covers that case. Textures, tiles and text are added to autoDisposables. dispose
 * only notifies LoginBonusesScene, which decides what to show next.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.loginbonus.component.LoginBonusItemComponent;

/**
 * ログインボーナスシーン
 */
public class LoginBonusScene extends SceneObject {

    private static final int WIDTH = 900;
    private static final int HEIGHT = 500;

    /**
     * With at most ten items shown, five columns give at most two rows.
     */
    private final int MAX_COLS = 5;
    private final LoginBonus loginBonus;
    final LoginBonusesScene loginBonusesScene;

    public LoginBonusScene(RootStage rootStage, LoginBonus loginBonus, LoginBonusesScene loginBonusesScene) {
        super(rootStage);
        this.loginBonus = loginBonus;
        this.loginBonusesScene = loginBonusesScene;
    }

    @Override
    protected void init(Group contentLayer) {
        setSize(WIDTH, HEIGHT);
        initBonusImage(contentLayer); // 背景画像
        initLoginBonusItems(contentLayer);
        initMessageArea(contentLayer);
        adjustScaleToGameHeight();
    }

    private void initBonusImage(Group contentLayer) {
        AtlasImage image = getBonusImage();
        contentLayer.addActor(image);
        // Uniform scale that makes the image 95% of the scene width. For example, a 600-wide image
        // in this 900-wide scene gets 900 / 600 * 0.95 = 1.425.
        image.setScale(getWidth() / image.getWidth() * 0.95f);
        PositionUtil.setCenter(image, 0, 2);
    }

    private AtlasImage getBonusImage() {
        AtlasImage bonusImage;
        if(!rootStage.gameData.sessionData.loginBonusImages.containsKey(loginBonus.id)) {
            bonusImage = getDefaultBonusImage();
        } else {
            try {
                final byte[] bytes = rootStage.gameData.sessionData.loginBonusImages.get(loginBonus.id);
                final Texture texture = TextureManager.loadBytes(bytes);
                // The decoded texture is added to autoDisposables. The region below spans the full
                // texture, so the whole cached image is drawn.
                autoDisposables.add(texture);

                AtlasRegion region = new AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());

                bonusImage = new AtlasImage(region);
            } catch (Throwable t) {
                Logger.debug("イベントボーナス画像テクスチャ読み込み失敗", t);
                bonusImage = getDefaultBonusImage();
            }
        }
        return bonusImage;
    }

    private AtlasImage getDefaultBonusImage() {
        TextureAtlas atlas = rootStage.assetManager.get("image/login_bonus.txt");
        String regionName = getRegionName();
        return new AtlasImage(atlas.findRegion(regionName));
    }

    private String getRegionName() {
        // JA selects the "_jp" region, and every other language selects "_en".
        return "loginbonus_base_" + (rootStage.environment.getLang() == Lang.JA ? "jp" : "en");
    }

    private void initLoginBonusItems(Group contentLayer) {
        Group group = new Group();
        // Items beyond the tenth are not shown.
        int itemCount = Math.min(loginBonus.items.size(), 10);
        for (int i = 0; i < itemCount; i++) {
            initLoginBonusItem(group, i, itemCount);
        }
        // Scales relative to the group's current scale, so the whole grid, including its spacing,
        // shrinks to 80%.
        group.setScale(group.getScaleX() * 0.8f);
        contentLayer.addActor(group);
        PositionUtil.setCenter(group, -5, 24);
    }

    // i番目のボーナスアイテム(5列X2行)
    private void initLoginBonusItem(Group parent, int i, int itemCount) {
        final LoginBonusItem loginBonusItem = loginBonus.items.get(i);
        final LoginBonusItemComponent loginBonusComponent = createLoginBonusItemComponent(loginBonusItem);
        parent.addActor(loginBonusComponent);
        final int currentRow = LoginBonusManager.currentRow(itemCount, i, MAX_COLS);
        final int currentCol = LoginBonusManager.currentCol(itemCount, i, MAX_COLS);
        final float centerRow = LoginBonusManager.centerRow(itemCount, MAX_COLS);
        final float centerCol = LoginBonusManager.centerCol(itemCount, i, MAX_COLS);
        // The offset from the grid centre is multiplied by the tile size. The y factor is
        // negative, so higher row indices sit lower. For example, currentCol 0 with centerCol 2
        // gives an x of -280.
        PositionUtil.setCenter(loginBonusComponent, (currentCol - centerCol) * 140f, (currentRow - centerRow) * -130f);
        autoDisposables.add(loginBonusComponent);
    }

    private void initMessageArea(Group contentLayer) {
        final TextObject to = new TextObject(rootStage, 512, 128);
        to.setFont(1);
        String text = this.loginBonus.getDescription(rootStage.gameData.sessionData.lang);
        to.setText(text, 18f, 0, Color.BLACK, -1);
        contentLayer.addActor(to);
        PositionUtil.setCenter(to, 10, -118);
        autoDisposables.add(to);
    }

    private void adjustScaleToGameHeight() {
        float parentTotalScale = calcParentTotalScale();
        // Height of the 500-unit board after the scales of its parents. With a parent total scale
        // of 1.5 it is 750, and if GAME_HEIGHT were 640 the limit below would be 570.
        float windowViewHeight = HEIGHT * parentTotalScale;
        float maxViewWindowHeight = RootStage.GAME_HEIGHT - 70;
        if(windowViewHeight > maxViewWindowHeight) {
            // Continuing the example, 570 / 750 gives a scale of 0.76. The centre origin set next
            // makes the board shrink around its middle.
            float scale = maxViewWindowHeight / windowViewHeight;
            setScale(scale);
            setOrigin(Align.center);
            // Listeners on fill are removed only when this shrink step runs.
            this.fill.clearListeners();
            Logger.debug("ワイド画面のためにログインボーナスシーンのスケール調整 scale = " + scale);
        }
    }

    private LoginBonusItemComponent createLoginBonusItemComponent(LoginBonusItem item) {
        LoginBonusItemComponent instance = new LoginBonusItemComponent(this, this.rootStage, item);
        return instance;
    }

    @Override
    protected void dispose() {
        // Hands control back to the flow scene, which shows either the next bonus or the end of
        // the flow.
        loginBonusesScene.onReceivedLoginBonusItem();
    }

    @Override
    protected void onBack() {
        // do nothing
    }

    public void fetchNecessaryData(RootStage rootStage, final LoginBonusDataManager.Callback<Void> callback) {
        // A cached image needs no download, so the callback fires right away.
        if(rootStage.gameData.sessionData.loginBonusImages.containsKey(loginBonus.id)) {
            String bgUrl = loginBonus.getBgUrl(rootStage.gameData.sessionData.lang);
            Logger.debug(String.format("ログインボーナス背景画像キャッシュ済み: id: %s, url: %s", loginBonus.id, bgUrl));
            callback.onSuccess(null);
        } else {
            LoginBonusDataManager.downLoadImage(rootStage, loginBonus, new LoginBonusDataManager.Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    callback.onSuccess(null);
                }

                @Override
                public void onFailure() {
                    // A failed download is still reported as success, so the flow always
                    // continues. getBonusImage then shows the bundled fallback image.
                    callback.onSuccess(null);
                }
            });
        }
    }
}
