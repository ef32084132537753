/*
 * Builds and runs the title screen. On init it loads the title atlas synchronously, then draws the
 * title art, the start prompt, the ID and version text, and the FAQ and device-transfer buttons,
 * and arms a 30-second timer that moves to the movie scene. A tap anywhere on the screen goes
 * through clickStartButton, which hides the title actors and then either shows a language-change
 * alert or hands a GameStarter callback to the save data manager to load or begin a game. The
 * isGameStarted flag blocks repeated starts and blocks the quit dialog. The quit dialog and the
 * transfer scene remove the movie timer, and closing the quit dialog builds a fresh one. Debug
 * packages also get four round buttons that can start with special parameters or delete assets.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.staticdata.AnimationTitle;
import com.quatera.moo.entity.staticdata.AnimationTitleHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.ad.chartboost.ChartboostManager;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.title.model.TitleModel;
import com.quatera.moo.scene.transfer.input.TransferCodeInputScene;

public class TitleScene extends SceneObject {
    /**
     * Local size of animeLayer; the title art is positioned in this space and the whole layer is
     * scaled to the game height in drawTitle.
     */
    private static final float BASE_WIDTH = 1590.4f;
    private static final float BASE_HEIGHT = 1075.2f;
    /**
     * A multiplier of 1.0 applied to the FAQ and transfer button scales, so those buttons are
     * scaled only by 1.2.
     */
    private static final float FIT_SCALE = 1.0f;
    /**
     * Subtitle ids from AnimationTitleHolder; drawTitle skips whichever of the two does not match
     * the session language.
     */
    private static final int SUBTITLE_JA = 301;
    private static final int SUBTITLE_EN = 302;

    private final TitleModel model;
    private TextureAtlas titleAtlas, commonAtlas;
    private AtlasImage copyright;
    private AbstractButton faq;
    private Group animeLayer;
    private FillRectObject backgroundFill;
    private FillRectObject debugFill;
    /**
     * Set on the first start attempt so further taps, debug buttons and the back key do nothing
     * until failToStartGame clears it.
     */
    private boolean isGameStarted;
    /**
     * The pending 30-second move to the movie scene, kept so it can be removed from contentLayer
     * when a dialog, the transfer scene or game start takes over.
     */
    private Action playMovieAction;
    private Group iconGroup;
    private TextObject userCode;
    private TextObject debugText;
    private Actor touchArea;
    private AbstractButton changeDeviceButton;

    public TitleScene(RootStage rootStage) {
        super(rootStage);
        this.model = new TitleModel(rootStage.gameData);
    }

    @Override protected void init(Group contentLayer) {
        ResourceManager.INSTANCE.beforeTitle();
        if (!rootStage.assetManager.isLoaded("image/title.txt")) {
            ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
        }
        // Blocks until every queued asset is loaded, so the assetManager.get calls in drawTitle
        // find the title and common atlases already present.
        rootStage.assetManager.finishLoading(); // 同期ロード
        drawTitle();
        rootStage.bgmManager.play("title");
        ResourceManager.INSTANCE.beforGame();

        // The timer is attached to contentLayer rather than to the scene itself so that it can be
        // cancelled with contentLayer.removeAction.
        this.playMovieAction = playMoveAction();
        contentLayer.addAction(this.playMovieAction);

        addDebugButtons();

        // Chartboostを表示
        this.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override public void run() {
                ChartboostManager chartboostManager = rootStage.environment.getChartboostManager();

                chartboostManager.showInterstitial();
                if (chartboostManager.shouldCacheRewardedVideo()) {
                    chartboostManager.cacheRewardedVideo();
                }
            }
        })));
    }

    @Override protected void dispose() {
        // Releases the title atlas loaded in init; the common atlas is left loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
    }

    @Override protected void onBack() {
        // The quit dialog opens only while no loading layer is shown, no game start is in
        // progress, and the popup queue is empty, so one back press never stacks a second dialog.
        if (!this.rootStage.loadingLayer.isVisible() && !this.isGameStarted) {
            if (this.rootStage.popupLayer.getQueueSize() == 0) {
                // Stops the movie timer while the dialog is open; otherwise the scene could switch
                // to the movie behind the dialog.
                this.contentLayer.removeAction(this.playMovieAction);
                final SceneObject dialog = new QuitDialog(rootStage) {
                    @Override public void closeScene() {
                        super.closeScene();
                        // A new action is built rather than re-adding the old one, so the full
                        // 30-second delay starts again after the dialog closes.
                        playMovieAction = playMoveAction();
                        TitleScene.this.contentLayer.addAction(playMovieAction);
                    }
                };
                dialog.showQueue();
            }
        }
    }

    /**
     * Starts a game at most once per title display. The title actors are hidden first. If the
     * language was changed, the title is redrawn through failToStartGame and an alert is queued.
     * Otherwise the loading layer is shown and a GameStarter receives the result of either loading
     * or creating save data.
     */
    private void clickStartButton(GameStarter.StartParameter param) {
        if (!this.isGameStarted) {
            this.isGameStarted = true;
            // hideTitle must run before any later drawTitle call, because drawTitle overwrites the
            // actor fields and the old actors could no longer be removed.
            hideTitle();
            ResourceManager.INSTANCE.startGame();
            this.rootStage.seManager.play("se/game_start.mp3");
            // Cancels the idle timer so the movie scene cannot interrupt the start sequence.
            this.contentLayer.removeAction(this.playMovieAction);
            if (this.model.isLangChanged()) {
                failToStartGame();
                final SceneObject dialog = new LangAlertDialog(rootStage);
                dialog.showQueue();
            } else {
                rootStage.loadingLayer.showGameStartMode();
                rootStage.loadingLayer.hideProgress();
                SaveDataManager.SaveDataCallback callback = new GameStarter(this, param);
                // A non-empty stored user code means an existing account, so its save data is
                // loaded. A null or empty code begins a new game instead.
                if (rootStage.gameData.localSaveData.code != null && !rootStage.gameData.localSaveData.code.isEmpty()) {
                    rootStage.saveDataManager.loadSaveData(rootStage, callback);
                } else {
                    rootStage.saveDataManager.beginGame(rootStage, callback);
                }
            }
        }
    }

    /**
     * Adds four stacked round buttons in debug packages only; their vertical offsets are 185, 120,
     * 55 and -40. Each one shows only while bit value 2 of rootStage.debugMode is set. For
     * example, a debugMode of 3 shows them and a debugMode of 1 hides them.
     */
    private void addDebugButtons() {
        if (PackageType.isDebugModePackage()) {
            {
                final RoundButton btn = new RoundButton(rootStage) {
                    @Override public void onClick() {
                        // A debug start that sets skipTutorial on the parameters and otherwise
                        // follows the normal clickStartButton path.
                        GameStarter.StartParameter param = new GameStarter.StartParameter();
                        param.skipTutorial = true;
                        clickStartButton(param);
                    }
                };
                contentLayer.addActor(btn);
                // Shrinks the button to 70% of whatever scale RoundButton already set.
                btn.setScale(btn.getScaleX() * 0.7f);
                PositionUtil.setAnchor(btn, 16, -5, 185);

                BitmapTextObject to = new BitmapTextObject(rootStage, 64, 64);
                // Registered in autoDisposables so the scene releases the text object's resources
                // along with the scene.
                autoDisposables.add(to);
                to.setScale(2.5f);
                to.setText("Skip\ntutorial", 16, 0, Color.BLACK, -1);
                btn.imageGroup.addActor(to);
                PositionUtil.setAnchor(to, 1, 0, 0);

                // Visibility is re-evaluated every frame by a forever action, so toggling
                // debugMode shows or hides the buttons immediately without rebuilding the scene.
                btn.addAction(Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        btn.setVisible((rootStage.debugMode & 2) != 0);
                    }
                })));
            }
            {
                final RoundButton btn = new RoundButton(rootStage) {
                    @Override public void onClick() {
                        DebugLogic.deleteAssets(rootStage);
                    }
                };
                contentLayer.addActor(btn);
                btn.setScale(btn.getScaleX() * 0.7f);
                PositionUtil.setAnchor(btn, 16, -5, 120);

                BitmapTextObject to = new BitmapTextObject(rootStage, 64, 64);
                autoDisposables.add(to);
                to.setScale(2.5f);
                to.setText("Delete\nassets", 16, 0, Color.BLACK, -1);
                btn.imageGroup.addActor(to);
                PositionUtil.setAnchor(to, 1, 0, 0);

                btn.addAction(Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        btn.setVisible((rootStage.debugMode & 2) != 0);
                    }
                })));
            }
            {
                final RoundButton btn = new RoundButton(rootStage) {
                    @Override public void onClick() {
                        GameStarter.StartParameter param = new GameStarter.StartParameter();
                        // A debug start with clearHome set on the parameters.
                        param.clearHome = true;
                        clickStartButton(param);
                    }
                };
                contentLayer.addActor(btn);
                btn.setScale(btn.getScaleX() * 0.7f);
                PositionUtil.setAnchor(btn, 16, -5, 55);

                BitmapTextObject to = new BitmapTextObject(rootStage, 64, 64);
                autoDisposables.add(to);
                to.setScale(2.5f);
                to.setText("Clear\nHome", 16, 0, Color.BLACK, -1);
                btn.imageGroup.addActor(to);
                PositionUtil.setAnchor(to, 1, 0, 0);

                btn.addAction(Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        btn.setVisible((rootStage.debugMode & 2) != 0);
                    }
                })));
            }
            {
                final RoundButton btn = new RoundButton(rootStage) {
                    @Override public void onClick() {
                        GameStarter.StartParameter param = new GameStarter.StartParameter();
                        // A debug start with skipHomeTutorial set on the parameters.
                        param.skipHomeTutorial = true;
                        clickStartButton(param);
                    }
                };
                contentLayer.addActor(btn);
                btn.setScale(btn.getScaleX() * 0.7f);
                PositionUtil.setAnchor(btn, 16, -5, -40);

                BitmapTextObject to = new BitmapTextObject(rootStage, 64, 64);
                autoDisposables.add(to);
                // This label has three lines, so it uses a larger scale with size 10 instead of
                // 2.5 with size 16, which keeps it the same width as the other labels.
                to.setScale(3.5f);
                to.setText("Skip\nHome\nTutorial", 10, 0, Color.BLACK, -1);
                btn.imageGroup.addActor(to);
                PositionUtil.setAnchor(to, 1, 0, 0);

                btn.addAction(Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        btn.setVisible((rootStage.debugMode & 2) != 0);
                    }
                })));
            }
        }
    }

    /**
     * Package-private so other classes in this package can reset the scene. It clears the start
     * guard and builds a new set of title actors, which replaces the ones hideTitle removed.
     */
    void failToStartGame() {
        this.isGameStarted = false;
        drawTitle();
    }

    /**
     * Creates every title actor and stores the ones hideTitle needs in fields. It can run more
     * than once, so every call adds new actors and overwrites the fields. The order of addActor
     * calls sets the drawing and hit order: the touch area goes on top of the art, and the FAQ and
     * transfer buttons go above the touch area.
     */
    private void drawTitle() {
        titleAtlas = rootStage.assetManager.get("image/title.txt", TextureAtlas.class);
        commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        this.backgroundFill = new FillRectObject(1.0f, 1.0f, 1.0f, 1.0f);
        this.backgroundFill.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        this.contentLayer.addActor(this.backgroundFill);
        PositionUtil.setCenter(this.backgroundFill, 0, 0);

        // アニメ
        {
            animeLayer = new Group();
            animeLayer.setSize(BASE_WIDTH, BASE_HEIGHT);
            // Fits the base art to the screen height. For example, a GAME_HEIGHT of 537.6 gives a
            // scale of 0.5. The wavy border width is divided by that scale, which makes it twice
            // GAME_WIDTH in local units, so it still spans the full screen width after scaling.
            float animeScale = RootStage.GAME_HEIGHT / BASE_HEIGHT;
            animeLayer.setScale(animeScale);
            contentLayer.addActor(animeLayer);
            PositionUtil.setCenter(animeLayer, 0, 0);
            WavyBorderObject wavy = new WavyBorderObject(this.rootStage, RootStage.GAME_WIDTH / animeScale,
                    406.69995f);
            Color c = ColorConstants.PLAIN;
            wavy.setColor(c.r, c.g, c.b, 1.0f);
            wavy.setFlip(false, false);
            animeLayer.addActor(wavy);
            PositionUtil.setAnchor(wavy, 4, 0, 0);

            AtlasImage image = new AtlasImage(titleAtlas.findRegion("title100-1"));
            animeLayer.addActor(image);
            AnimationTitle title = AnimationTitleHolder.INSTANCE.findById(100);
            // Id 100 is the main title image. It is placed from its data position scaled by 0.7
            // and shifted by -3 and -5; for example, an x_position of 100 becomes 67. y is negated
            // when anchoring because the data y grows in the opposite direction to the anchor
            // offset.
            float x = title.x_position * 0.7f - 3;
            float y = title.y_position * 0.7f - 5;
            PositionUtil.setAnchor(image, 10, x, -y);

            // 表示言語でない方のサブタイトルを除外
            int skipSubtitleId;
            // Japanese sessions skip the English subtitle (302), and every other language skips
            // the Japanese one (301).
            if (rootStage.gameData.sessionData.lang == Lang.JA) {
                skipSubtitleId = SUBTITLE_EN;
            } else {
                skipSubtitleId = SUBTITLE_JA;
            }
            // Draws every other animated title entry except id 100, which was placed above, and
            // the skipped subtitle. The same 0.7 factor is used without the extra shift.
            for (AnimationTitle title1 : AnimationTitleHolder.INSTANCE.findAll()) {
                if (title1.id != 100 && title1.id != skipSubtitleId) {
                    Actor image1 = TitleImage.create(rootStage, title1);
                    animeLayer.addActor(image1);
                    image1.setOrigin(10);
                    x = title1.x_position * 0.7f;
                    y = title1.y_position * 0.7f;
                    PositionUtil.setAnchor(image1, 10, x, -y);
                }
            }
        }

        // 著作権
        {
            copyright = new AtlasImage(titleAtlas.findRegion("title_letter_C"));
            copyright.setScale(0.7f);
            contentLayer.addActor(copyright);
            // The sensor-housing offset widens the 5-unit edge margin so the mark stays clear of a
            // notch. Every edge-anchored control here uses the same adjustment.
            float xPos = -5 - PositionUtil.IPhoneX.getSensorHousingOffset();
            PositionUtil.setAnchor(copyright, 18, xPos, -5);
        }

        // 開始ボタン
        {
            iconGroup = new Group();
            final AtlasImage img = new AtlasImage(titleAtlas.findRegion("title_icon_start")){
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            img.setScale(0.7f);
            // The group is sized to the image after its 0.7 scale, so anchoring the group places
            // the visible icon as expected.
            iconGroup.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
            iconGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            BoldEdgingTextObject eto = new BoldEdgingTextObject(rootStage, 256, 64);
            autoDisposables.add(eto);
            eto.setColor(Color.WHITE);
            eto.setFont(1);
            eto.setEdgeColor(new Color(0.019607844f, 0.41960785f, 0.75686276f, 1.0f));
            String text = LocalizeHolder.INSTANCE.getText("top_start");
            eto.setText(text, 25, 0, Color.WHITE, -1);

            iconGroup.addActor(eto);
            PositionUtil.setCenter(eto, 0, -10);

            contentLayer.addActor(iconGroup);
            float xPos = -20 - PositionUtil.IPhoneX.getSensorHousingOffset();
            PositionUtil.setAnchor(iconGroup, 20, xPos, 30);
            // Moves up 10 units over 0.75 s and back down 10. The net motion per 1.5 s cycle is
            // zero, so the bobbing never drifts.
            iconGroup.addAction(Actions.forever(
                    Actions.sequence(Actions.moveBy(0, 10, 0.75f, Interpolation.fade), Actions.moveBy(0, -10, 0.75f, Interpolation.fade))));
        }

        // ユーザーコード
        {
            StringBuilder text = new StringBuilder();
            LocalSaveData localSaveData = rootStage.gameData.localSaveData;
            // The ID line appears only when a save data object with a non-empty code exists. The
            // version line always appears, giving for example "ID:<code>" followed by "ver
            // <version>".
            if (localSaveData != null && localSaveData.code != null && !localSaveData.code.isEmpty()) {
                String code = String.format("ID:%s\n", rootStage.gameData.localSaveData.code);
                text.append(code);
            }
            text.append("ver ").append(rootStage.environment.getAppVersion());
            if (PackageType.isDebugModePackage()) {
            }

            userCode = new TextObject(rootStage, 128, 64);
            autoDisposables.add(userCode);
            userCode.setFont(1);
            userCode.setText(text.toString(), 20, 5, Color.WHITE, -1);
            userCode.setColor(0, 0.25f, 0, 1);
            contentLayer.addActor(userCode);
            float xPos = 5 + PositionUtil.IPhoneX.getSensorHousingOffset();
            PositionUtil.setAnchor(userCode, 10, xPos, -5);
        }

        // デバッグ版ではテクスチャのフォーマットを表示
        if (PackageType.isDebugModePackage()) {
            StringBuilder text = new StringBuilder();
            text.append("DEBUG");
            // Texture format codes 0, 1 and 2 map to RGBA, PVRTC and ETC2, and any other value
            // shows UNKNOWN.
            switch (RootStage.textureFormat) {
            case 0:
                text.append(" /RGBA");
                break;
            case 1:
                text.append(" /PVRTC");
                break;
            case 2:
                text.append(" /ETC2");
                break;
            default:
                text.append(" /UNKNOWN");
                break;
            }
            // Size codes 1 to 3 append high, medium and low quality labels in Japanese; any other
            // value appends nothing.
            switch (RootStage.textureSize) {
            case 1:
                text.append("-高画質");
                break;
            case 2:
                text.append("-中画質");
                break;
            case 3:
                text.append("-低画質");
                break;
            default:
                break;
            }
            this.debugText = new TextObject(rootStage, 256, 32);
            autoDisposables.add(this.debugText);
            this.debugText.setFont(1);
            // setText returns the measured text size, which sets the size of the red backing
            // rectangle below.
            int[] size = this.debugText.setText(text.toString(), 20, 5, Color.WHITE, -1);
            this.debugText.setColor(0, 0.25f, 0, 1);
            this.contentLayer.addActor(this.debugText);
            PositionUtil.setAnchor(this.debugText, 10, 120, -30);

            Color c = Color.RED;
            this.debugFill = new FillRectObject(c.r, c.g, c.b, c.a);
            // The fill is 4 units larger in each direction than the text and is offset by 2 and 3
            // units from it, framing the text. addActorBefore draws it underneath the text.
            this.debugFill.setSize(size[0] + 4, size[1] + 4);
            this.contentLayer.addActorBefore(this.debugText, this.debugFill);
            PositionUtil.setAnchor(this.debugFill, 10, 118, -27);
        }

        // An invisible actor the size of the scene catches taps anywhere on the title. Actors
        // added later take touches first because they are above it.
        touchArea = new Actor();
        touchArea.setSize(getWidth(), getHeight());
        contentLayer.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        touchArea.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer starts the game, so a second finger in a multi-touch
                // cannot trigger its own start.
                if (event.getPointer() <= 0) {
                    GameStarter.StartParameter param = new GameStarter.StartParameter();
                    clickStartButton(param);
                }
            }
        });

        faq = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base6")) {
            @Override public void onClick() {
                Gdx.net.openURI(Url.getSupportUrl(rootStage));
            }
        };
        contentLayer.addActor(faq);
        float xPos = 15 + PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(faq, 12, xPos, 5);
        faq.setScale(faq.getScaleX() * 1.2f * FIT_SCALE);

        String key;
        // Japanese uses the common_FAQ art, and every other language uses common_FAQ_en.
        switch (rootStage.gameData.sessionData.lang){
            case JA:
                key = "common_FAQ";
                break;
            default:
                key = "common_FAQ_en";
                break;
        }
        AtlasImage img = new AtlasImage(titleAtlas.findRegion(key));
        faq.imageGroup.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        changeDeviceButton = new AbstractButton(rootStage, commonAtlas.findRegion("common_icon_base8")) {@Override public void onClick() {
                // Cancels the movie timer before opening the transfer scene. Unlike the quit
                // dialog, nothing here re-arms it.
                TitleScene.this.contentLayer.removeAction(TitleScene.this.playMovieAction);
                final SceneObject scene = new TransferCodeInputScene(rootStage);
                scene.showQueue();
            }
        };
        contentLayer.addActor(changeDeviceButton);
        xPos = 15 + PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(changeDeviceButton, 12, xPos, 75);
        changeDeviceButton.setScale(changeDeviceButton.getScaleX() * 1.2f * FIT_SCALE);
        EdgingTextObject to = new EdgingTextObject(rootStage, 128,64);
        this.autoDisposables.add(to);
        to.setFont(1);
        to.setEdgeColor(Color.WHITE);
        String text = LocalizeHolder.INSTANCE.getText("model_change_12");
        to.setText(text, 20, 0, new Color(0.85490197f, 0.25882354f, 0.15686275f, 1.0f), -1);
        changeDeviceButton.imageGroup.addActor(to);
        PositionUtil.setCenter(to, 0, 0);
        // Divides by the button's scale so the label keeps its own size. For example, a button
        // scale of 1.2 gives the label about 0.83 times its scale, cancelling the enlargement.
        to.setScale(to.getScaleX() / changeDeviceButton.getScaleX());
    }

    /**
     * Removes the actors built by drawTitle from the stage. The debug label and fill exist only in
     * debug packages, so they are removed only there.
     */
    private void hideTitle(){
        animeLayer.remove();
        backgroundFill.remove();
        copyright.remove();
        iconGroup.remove();
        userCode.remove();
        touchArea.remove();
        faq.remove();
        changeDeviceButton.remove();

        if(PackageType.isDebugModePackage()){
            debugText.remove();
            debugFill.remove();
        }
    }

    /**
     * Returns a new one-shot action each call. After 30 seconds on contentLayer it asks the fade
     * layer to move to the movie scene.
     */
    private Action playMoveAction() {
        return Actions.delay(30, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.fadeLayer.goToMovieScene(rootStage);
            }
        }));
    }
}
