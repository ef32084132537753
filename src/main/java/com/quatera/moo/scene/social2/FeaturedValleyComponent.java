/*
 * Shows a tappable featured-valley image with a localized caption. A tap fetches the recommended
 * data list and opens a FeaturedViewFarmScene with it in the popup layer. The shared loading layer
 * is shown while the request runs. On success it is hidden before the scene opens; on failure or
 * an empty list it is hidden before a network error dialog appears. Callback work that touches
 * actors is posted through runGameThread. Subclasses can react when the valley scene finishes its
 * show animation or starts closing through two empty hooks, which run after the main status layer
 * is hidden or restored.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.view.valley.FeaturedViewFarmScene;

import java.net.HttpURLConnection;

/**
 * おすすめ庭画像です。
 */
public class FeaturedValleyComponent extends AbstractComponent {

    final RootStage rootStage;
    final FarmScene farmScene;
    /**
     * Both are created in init, and sizeChanged and dispose use them without null checks, so init
     * must run first.
     */
    AtlasImage image;
    EdgingTextObject recommendedText;

    public FeaturedValleyComponent(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        // The SOCIAL2 atlas must already be loaded, because AssetManager.get does not load assets.
        final TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

        this.image = new AtlasImage(socialAtlas.findRegion("social_recommend"));
        // With the origin at the bottom-left, the scale set in sizeChanged grows the image from
        // its lower corner rather than its center.
        this.image.setOrigin(Align.bottomLeft);
        this.image.setTouchable(Touchable.enabled);
        this.addActor(image);

        this.image.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only button 0 (or lower) triggers the fetch, so taps with other mouse buttons
                // are ignored.
                if (button <= 0) {
                    onTap();
                }
            }
        });

        this.recommendedText = new BoldEdgingTextObject(rootStage, 128, 32);
        recommendedText.setFont(1);
        recommendedText.setEdgeColor(Color.WHITE);
        final String text = LocalizeHolder.INSTANCE.getText("s_text12");
        recommendedText.setText(text, 16f, 4, Color.BLACK, 128);
        this.addActor(recommendedText);
    }

    void onTap() {
        // Shows the wait layer before the request starts; every outcome below hides it again.
        this.showWaitBlocker();

        Social2DataManager.fetchRecommendDataList(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<Array<RecommendDataModel>>() {
            @Override
            public void onSuccess(final Array<RecommendDataModel> userDataArray) {
                // An empty list counts as a failure, with HTTP 200 passed as the status, so the
                // user sees the same error dialog as for a failed request.
                if (userDataArray.size == 0) {
                    // おすすめ庭一覧が空だった場合には エラー表示します。
                    this.onFailure(HttpURLConnection.HTTP_OK, userDataArray);
                } else {
                    // Scene building is posted to the game thread, and the scene is created only
                    // once the loading layer has finished hiding.
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    FeaturedViewFarmScene scene = new FeaturedViewFarmScene(rootStage, farmScene, userDataArray) {

                                        @Override
                                        public void onShowAnimationComplete() {
                                            // super runs first, so the scene's own completion work
                                            // happens before the status layer is hidden and the
                                            // hook runs.
                                            super.onShowAnimationComplete();

                                            // ステータス表示を隠します。
                                            rootStage.mainStatusLayer.setVisible(false);
                                            FeaturedValleyComponent.this.onShowValleyAnimationComplete();
                                        }

                                        @Override
                                        public void onCloseAnimation() {
                                            super.onCloseAnimation();

                                            // ステータス表示を戻します。
                                            rootStage.mainStatusLayer.setVisible(true);
                                            FeaturedValleyComponent.this.onCloseValleyAnimation();
                                        }
                                    };

                                    scene.showScene(rootStage.popupLayer);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(int status, Array<RecommendDataModel> array) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only after the wait layer has finished hiding, so
                        // the two never appear together.
                        FeaturedValleyComponent.this.hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                FeaturedValleyComponent.this.showErrorDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    void showErrorDialog() {
        final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
        dialog.showScene(rootStage.popupLayer);
    }

    void showWaitBlocker() {
        final LoadingLayer loading = rootStage.loadingLayer;
        loading.showAndInitWaitMode();
        loading.showNoTips();
    }

    /**
     * onHide may be null; the loading layer is hidden either way.
     */
    void hideWaitBlocker(final Runnable onHide) {
        final LoadingLayer loading = rootStage.loadingLayer;
        loading.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                if (onHide != null) {
                    onHide.run();
                }
            }
        });
    }

    protected void onShowValleyAnimationComplete() {
    }

    protected void onCloseValleyAnimation() {
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // 縦横どちらにもはみ出さない倍率で画像を拡大縮小します。
        final float requiredMaxImageScaleX = this.getWidth() / image.getWidth();
        final float requiredMaxImageScaleY = this.getHeight() / image.getHeight();
        final float newScale = Math.min(requiredMaxImageScaleX, requiredMaxImageScaleY);
        image.setScale(newScale);

        // The caption is re-anchored on every resize, 40 px above the center.
        PositionUtil.setAnchor(recommendedText, Align.center, 0, 40);
    }

    @Override
    public void dispose() {
        // The caption text object is disposed explicitly after the parent's dispose.
        super.dispose();
        recommendedText.dispose();
    }
}
