/*
 * Drives the travel screen over the farm: the team walks in, the player taps a destination in the
 * bottom strip, may switch to a character-selection mode, and starts the trip from the detail
 * window. Mode switches slide the destination strip and the selection group in opposite directions
 * while an input-blocking layer is up and the back button is off. Starting a trip walks the team
 * off screen, or skips ahead on a tap, then draws a reward. It then chains meet, item, result,
 * event, collection and cargo scenes through anonymous subclasses whose close hooks call back into
 * this scene. The chains end by closing this scene, by returning to the title after a network
 * failure, or by resetting the screen with showAsBeforeTravel for another trip.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AddAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.ShipForGrokeScene;
import com.quatera.moo.scene.travel.layout.TravelCharacter;
import com.quatera.moo.scene.travel.layout.TravelCharacterSelectButton;
import com.quatera.moo.scene.travel.layout.TravelCharacterSelectGroup;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.layout.TravelWindow;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelDragManager;
import com.quatera.moo.scene.travel.logic.TravelReward;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;
import com.quatera.moo.scene.travel.model.TravelDestinationModel;
import com.quatera.moo.scene.travel.model.TravelItemModel;
import com.quatera.moo.scene.travel.model.TravelMeetModel;
import com.quatera.moo.scene.travel.model.TravelModel;

/**
 * The model holds the selection and team data, and the Arrays below hold the widgets built from it
 * in the same order. The scene's own action queue runs the timed transitions and the periodic
 * reward-video check.
 */
public class TravelScene extends SceneObject {

    private final TravelModel model;
    /**
     * Ordered, so position i holds the widget built from model.destinations entry i. The window's
     * cancel callback and onTapDestination both look widgets up by that position.
     */
    private final Array<TravelDestination> destinations = new Array<>(true, 6, TravelDestination.class);
    /**
     * Bottom strip GAME_WIDTH wide and BOTTOM_HEIGHT tall. It and charaSelectGroup take turns
     * resting at y 0, with the other parked at -BOTTOM_HEIGHT.
     */
    private final Group dstGroup;
    /**
     * Full-size layer for the close and select buttons and the window balloon. It is set to
     * childrenOnly in init, so its empty area lets taps through to the actors below.
     */
    private final Group iconLayer = new Group();
    private final TravelWindow window;
    private final TravelCharacterSelectButton charaSelectButton;
    private final TravelCharacterSelectGroup charaSelectGroup;
    /**
     * Built from the walking team and the selector's characters. setup runs only after the
     * selection group has finished sliding in, and clear runs when leaving that mode.
     */
    private final TravelDragManager dragManger;
    /**
     * One walking actor per entry of model.team, in the same order. Its position in this array
     * sets each actor's start x and its slide distance.
     */
    private final Array<TravelCharacter> team = new Array<>(true, 3, TravelCharacter.class);
    private final FarmScene farmScene;
    /**
     * Invisible full-scene actor. During a departure it carries the tap listener that skips the
     * walk. Most later transitions clear its listeners so an old skip handler cannot fire again.
     */
    private final Actor touchArea = new Actor();
    private CloseButton closeButton;
    /**
     * Read from the farm icon layer at construction. It changes the character scale, where the
     * select button sits, and how the button layer is stacked against the destination strip.
     */
    public final boolean isWideLayout;
    // 遷移中はバックボタンを無効化する
    private boolean killBackButton;

    /**
     * Height of the bottom strip, and also the distance both strips slide during a mode switch.
     */
    private static final int BOTTOM_HEIGHT = 160;
    /**
     * Extra upward shift of the select button in wide layout while in character selection. It is
     * added after the strip swap and subtracted again on return.
     */
    private static final int CHARA_SELECT_BUTTON_MOVE_AMOUNT_Y_FOR_WIDE = 40;

    public TravelScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        isWideLayout = farmScene.iconLayer.isWideModeLayout();

        // Paired with the unload in dispose.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);

        // Built from game data, the tutorial flag and the device time zone. The team, destinations
        // and window below are all made from this model.
        model = new TravelModel(rootStage.gameData, farmScene.isTutorial(),
                rootStage.environment.getTimeZone());
        // Called before any destination widget exists, while destinations is still empty. At this
        // point only the model flag is set.
        updateAvailabilityOfRewardVideoForReloadDestination();
        charaSelectGroup = new TravelCharacterSelectGroup(rootStage, this.model);
        // Stays hidden until the action sequence in toCharacterSelectMode makes it visible.
        charaSelectGroup.setVisible(false);

        {
            // Each character starts flipped, walking, and untouchable. Characters become touchable
            // only on entering character selection. Wide layout shrinks each one to 90% of its
            // scale.
            for (TravelCharacterModel charaModel : this.model.team) {
                TravelCharacter chara = new TravelCharacter(rootStage, charaModel);
                chara.setFlip(true);
                chara.startWalking();
                chara.setTouchable(Touchable.disabled);
                if (isWideLayout) {
                    chara.setScale(chara.getScaleX()
                            * 0.9f);
                }
                team.add(chara);
            }

            // Needs the finished team array, so it is built after the loop.
            dragManger = new TravelDragManager(team, charaSelectGroup.getCharacters(), rootStage);
        }

        dstGroup = new Group();
        dstGroup.setSize(RootStage.GAME_WIDTH, BOTTOM_HEIGHT);
        {
            // Translucent backdrop 30 units shorter than the strip. It is added first so the
            // destination widgets draw over it.
            WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, BOTTOM_HEIGHT - 30);
            wbo.setColor(1f, 1f, 1f, 0.66f);
            dstGroup.addActor(wbo);
        }

        // Blocks until the asset manager has finished all queued loads. This happens before the
        // window, button and destinations are built, and before init fetches the background atlas
        // from the manager.
        rootStage.assetManager.finishLoading();

        // Window callbacks route into this scene. Cancel opens the dialog for the destination
        // widget at the given index, execute starts the trip to the window's selected index, and
        // the letter button opens the letter scene on top of this one.
        this.window = new TravelWindow(rootStage, farmScene, model.window) {

            @Override
            public void onCancel(int index) {
                showCancelDialog(TravelScene.this, TravelScene.this.destinations.get(index));
            }

            @Override
            public void onExecute() {
                super.onExecute();
                // Runs after the window's own handling and passes the currently selected
                // destination index.
                TravelScene.this.onExecute(TravelScene.this.model.window.getIndex());
            }

            @Override
            public void onClickLetterButton() {
                super.onClickLetterButton();
                TravelLetterScene scene = new TravelLetterScene(rootStage, farmScene, TravelScene.this.model.window.letter);
                scene.showScene(TravelScene.this);
            }
        };
        // Registered for automatic disposal, together with the select button and every destination
        // widget.
        autoDisposables.add(this.window);

        // Each mode switch runs the button's own handling first, then this scene's strip and
        // character animations.
        this.charaSelectButton = new TravelCharacterSelectButton(rootStage) {

            @Override
            public void toCharacterSelectMode(Runnable onHide) {
                super.toCharacterSelectMode(onHide);
                TravelScene.this.toCharacterSelectMode(onHide);
            }

            @Override
            public void toDestinationSelectMode(Runnable onHide) {
                super.toDestinationSelectMode(onHide);
                TravelScene.this.toDestinationSelectMode(onHide);
            }
        };
        autoDisposables.add(this.charaSelectButton);

        {
            // Cached once; it feeds both the loop bound and the centring term.
            final int destinationsSize = this.model.destinations.size;
            for (int i = 0; i < destinationsSize; i++) {
                final TravelDestinationModel dstModel = this.model.destinations.get(i);
                TravelDestination dst = new TravelDestination(rootStage, farmScene, dstModel) {

                    @Override
                    public void onTap() {
                        if (!TravelScene.this.window.isReady()) {
                            // 現在出発準備中は変更させない
                            return;
                        }
                        // Only taps made while the window is ready reach here. The widget's own
                        // tap handling runs before the scene updates the window and the other
                        // destinations.
                        super.onTap();
                        onTapDestination(dstModel);
                    }
                };
                autoDisposables.add(dst);
                destinations.add(dst);

                // With isIPhoneX set, each destination shrinks to 95% and the gap between
                // destinations narrows from 7 to 2.
                float dstScale = dst.getScaleX();
                if (RootStage.isIPhoneX) {
                    dstScale *= 0.95f;
                }
                dst.setScale(dstScale);
                dstGroup.addActor(dst);
                // Centres the row on the anchor. OFFSET_X is i minus half the count, using integer
                // division. With 3 destinations it is -1, 0, 1 and the second term is zero, so for
                // width w the offsets are -(7+w), 0 and 7+w. With 4 it is -2..1 and size%2-1 is
                // -1, so every offset gains w/2 to pull the even row toward the middle.
                final float OFFSET_X = i - destinationsSize / 2;
                float dstOffsetX = ((RootStage.isIPhoneX ? 2 : 7) + dst.getWidth()) * OFFSET_X
                        - dst.getWidth() * (destinationsSize % 2 - 1) / 2;
                PositionUtil.setAnchor(dst, 4, dstOffsetX, 10);
            }
        }

        if (farmScene.isTutorial()) {
            // 行き先以外のタップは無効
            window.cancelButton.setVisible(false);
            window.letter.setVisible(false);
            charaSelectButton.setVisible(false);

            // The tutorial arrow is placed on the first destination and the story advances one
            // step. onTapDestination later moves the arrow to the execute button.
            farmScene.storyManager.addArrow(destinations.first());
            PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 100);
            farmScene.storyManager.nextAction();
        }

        // 定期的にリワード動画の利用可否を更新する
        this.addAction(Actions.forever(Actions.delay(2f,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Fires every 2 seconds for as long as the scene's action queue runs, so
                        // the destinations' reload icons follow the video limit without any user
                        // input.
                        updateAvailabilityOfRewardVideoForReloadDestination();
                    }
                }))));
    }

    /**
     * Asks whether a reload reward video can be offered right now and stores the answer on the
     * model. It then has each destination widget refresh its reload icon from that state, skipping
     * null entries.
     */
    void updateAvailabilityOfRewardVideoForReloadDestination() {
        this.model.setAvailabilityOfRewardVideoForReloadDestination(CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.isAvailable(rootStage));
        if (destinations != null) {
            for (TravelDestination destination : destinations) {
                if (destination != null) {
                    destination.updateReloadRequiredItemIcon();
                }
            }
        }
    }

    @Override
    protected void init(Group contentLayer) {
        // The background comes from the asset manager that was finished loading in the
        // constructor.
        final TextureAtlas atlas = rootStage.assetManager.get("image/travel_illust_back0.txt", TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.findRegion("travel_illust_back0"));

        contentLayer.addActor(img);
        // Scales the image to fill the screen, first by width, then by height if the width-based
        // result is shorter than GAME_HEIGHT. Example: a 500x400 image in a 1000x900 scene with
        // GAME_HEIGHT 900 gets 2.0 by width, giving 800 tall. That is too short, so it uses
        // 900/400 = 2.25 and overflows to the right.
        float scale = this.getWidth() / img.getWidth();
        if (img.getHeight() * scale < RootStage.GAME_HEIGHT) {
            scale = this.getHeight() / img.getHeight();
        }
        img.setScale(scale);
        // With the origin at bottom-left, the scaled image grows up and to the right from its
        // position.
        img.setOrigin(Align.bottomLeft);

        // Added after the background but before the characters and window, so it only receives
        // taps that nothing drawn above it takes.
        touchArea.setSize(this.getWidth(), this.getHeight());
        contentLayer.addActor(touchArea);

        for (int i = 0; i < team.size; i++) {
            TravelCharacter chara = team.get(i);
            contentLayer.addActor(chara);
            // For three characters, the start x values are -100, -250 and -400. The 450 slide over
            // 2.6 s ends them at 350, 200 and 50. Only then is the select button's touch area set
            // touchable.
            chara.setPosition(300 - i * 150 - 400, 188f);
            if (isWideLayout) {
                // Wide layout moves the start right by the sensor housing offset plus 30, and down
                // by 12.5.
                chara.moveBy(PositionUtil.IPhoneX.getSensorHousingOffset() + 30f, -12.5f);
            }

            chara.addAction(Actions.sequence(
                    Actions.moveBy(450, 0, 2.6f, Interpolation.fade),
                    Actions.addAction(Actions.touchable(Touchable.enabled), charaSelectButton.touchArea)));
        }

        // スペースがほとんどない端末・レイアウトの場合、詳細ウィンドウが収まるように拡縮する
        final float MAX_WINDOW_VIEW_HEIGHT = RootStage.GAME_HEIGHT - 150;
        // Shrinks the window so its height fits within GAME_HEIGHT minus 150. Example: a 900-high
        // window with a 750 limit gets scale 0.833. Windows that already fit keep their scale.
        if (window.getHeight() > MAX_WINDOW_VIEW_HEIGHT) {
            window.setScale(MAX_WINDOW_VIEW_HEIGHT / window.getHeight());
            Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
        }

        contentLayer.addActor(window);
        PositionUtil.setCenter(window, 240, 58);

        // Added before dstGroup and parked one strip-height below, hidden, until a mode switch
        // slides it up.
        contentLayer.addActor(charaSelectGroup);
        charaSelectGroup.setPosition(0, -BOTTOM_HEIGHT);
        contentLayer.addActor(dstGroup);

        iconLayer.setSize(this.getWidth(), this.getHeight());
        iconLayer.setTouchable(Touchable.childrenOnly);
        contentLayer.addActor(iconLayer);
        // Goes through closeTravel, so closing during character selection discards the edit
        // instead of leaving the scene.
        closeButton = new CloseButton(rootStage) {

            @Override
            public void onClick() {
                closeTravel();
            }
        };
        // Drawn at 0.79 of its default scale. It is anchored to a corner inset by 5 plus the
        // isIPhoneX corner offsets.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        iconLayer.addActor(closeButton);
        final float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        final float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(closeButton, 18, xPos, yPos);
        // いずれもチュートリアル中はボタン押下を無効化したい
        if (farmScene.isTutorial()
                || TravelDataManager.shouldStartMaterialTutorial(rootStage.gameData)) {
            closeButton.setVisible(false);
        }

        iconLayer.addActor(charaSelectButton);
        charaSelectButton.setDefaultScale(1.5f);
        // The touch area is scaled separately from the button's default scale and then re-centred
        // on the button.
        charaSelectButton.touchArea.setScale(1.5749999f);
        PositionUtil.setCenter(charaSelectButton.touchArea, 0, 0);
        if (isWideLayout) {
            charaSelectButton.setScale(charaSelectButton.getScaleX() * 0.7f);
            // setZIndex moves iconLayer into dstGroup's slot, which pushes dstGroup one step above
            // it. dstGroup is then made childrenOnly so its empty area does not swallow taps meant
            // for the buttons beneath.
            iconLayer.setZIndex(dstGroup.getZIndex());
            dstGroup.setTouchable(Touchable.childrenOnly);

            PositionUtil.setAnchor(charaSelectButton, 12,
                    70f,
                    140f);
        } else {
            // Narrow layout: the anchor offsets add a quarter of half the button's width and
            // height.
            PositionUtil.setAnchor(charaSelectButton, 10,
                    103 + charaSelectButton.getWidth() * 0.5f / 4,
                    -73 - charaSelectButton.getHeight() * 0.5f / 4);
        }
        // The window's balloon lives in iconLayer so it draws above both strips.
        iconLayer.addActor(window.balloon);

        // The farm music replaces this in closeScene.
        rootStage.bgmManager.play("event");

        // The material-item tutorial runs only outside the main tutorial. Its onComplete re-shows
        // the close button that was hidden above.
        if (!farmScene.isTutorial() && TravelDataManager.shouldStartMaterialTutorial(rootStage.gameData)) {
            startMaterialItemTutorial();
        }
    }

    /**
     * Shared by the close button and the back key. During selection, restoreTeam drops the
     * unconfirmed choice and the button's onClick leaves selection mode; otherwise the scene
     * closes.
     */
    private void closeTravel() {
        if (charaSelectButton.isSelecting()) {
            model.restoreTeam();
            charaSelectButton.onClick();
        } else {
            closeScene();
        }
    }

    @Override
    protected void dispose() {
        // Releases the atlas loaded in the constructor and stops any pending slides on the two
        // strips.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TRAVEL);
        model.destinations.clear();
        dstGroup.clearActions();
        charaSelectGroup.clearActions();
    }

    @Override
    protected void onBack() {
        // Back is ignored in the main tutorial and while killBackButton is set by a mode switch, a
        // departure or the material tutorial.
        if (!farmScene.isTutorial() && !killBackButton) {
            closeTravel();
        }
    }

    @Override
    public void closeScene() {
        // Restores the farm music in place of the event music started in init.
        super.closeScene();
        farmScene.playFarmBgm(rootStage.gameData);
    }


    /**
     * Order matters. Input is locked first, then both strips snap to their resting positions so
     * the slides start from known y values, then all animations are queued. The flag and block
     * layer are released only at the end of the selection group's nested sequence.
     */
    private void toCharacterSelectMode(Runnable onHide) {
        killBackButton = true;
        rootStage.blockLayer.setVisible(true);
        window.setTouchable(Touchable.disabled);
        dstGroup.setPosition(0, 0);
        charaSelectGroup.setPosition(0, -BOTTOM_HEIGHT);
        // Each AddAction finishes as soon as it hands its action to the target. The outer sequence
        // therefore starts these one per frame, and they then run side by side.
        Array<Action> actions = new Array<>(true, 8, Action.class);
        AddAction action;
        action = Actions.addAction(
                Actions.fadeOut(0.4f, Interpolation.pow2), window);
        actions.add(action);
        // The destination strip slides down 160 over 0.6 s and hides, then onHide runs. Next the
        // selection group shows and slides up from -160 to 0, drag handling is armed, the block
        // layer hides, and back is re-enabled.
        action = Actions.addAction(Actions.sequence(
                Actions.moveBy(0, -BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                Actions.visible(false),
                Actions.run(onHide),
                Actions.addAction(Actions.sequence(
                        Actions.visible(true),
                        Actions.moveBy(0, BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dragManger.setup();
                            }
                        }),
                        Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                killBackButton = false;
                            }
                        })
                ), charaSelectGroup)
        ), dstGroup);
        actions.add(action);

        // Characters stop walking and become touchable for dragging. The 350 - i*100 shifts move
        // three characters resting at 350, 200 and 50 to 700, 450 and 200.
        for (int i = 0; i < team.size; i++) {
            TravelCharacter chara = team.get(i);
            chara.setTouchable(Touchable.enabled);
            chara.startStanding();
            action = Actions.addAction(Actions.moveBy(350 - i * 100, 0, 0.6f, Interpolation.fade), chara);
            actions.add(action);
        }

        if (this.isWideLayout) {
            // Wide layout waits out the 0.6 s strip slide, then raises the select button by 40.
            AddAction addAction = Actions.addAction(Actions.delay(0.6f, Actions.moveBy(0, CHARA_SELECT_BUTTON_MOVE_AMOUNT_Y_FOR_WIDE, 0.65f, Interpolation.fade)), this.charaSelectButton);
            actions.add(addAction);
        }

        addAction(Actions.sequence(actions.toArray()));
    }

    /**
     * Mirror of toCharacterSelectMode. saveTeam keeps the new choice, whereas closeTravel uses
     * restoreTeam. Drag handling is torn down before anything moves, and the window becomes
     * touchable again.
     */
    private void toDestinationSelectMode(Runnable onHide) {
        model.saveTeam();
        killBackButton = true;
        rootStage.blockLayer.setVisible(true);
        dragManger.clear();
        window.setTouchable(Touchable.enabled);
        dstGroup.setPosition(0, -BOTTOM_HEIGHT);
        charaSelectGroup.setPosition(0, 0);
        Array<Action> actions = new Array<>(true, 8, Action.class);

        for (int i = 0; i < team.size; i++) {
            final TravelCharacter chara = team.get(i);
            chara.setTouchable(Touchable.disabled);
            // i*100 - 350 exactly reverses the shift added on entering selection. Each character
            // then resumes walking.
            AddAction action = Actions.addAction(Actions.sequence(
                    Actions.moveBy(i * 100 - 350, 0, 0.6f, Interpolation.fade),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            chara.startWalking();
                        }
                    })), chara);
            actions.add(action);
        }

        // The selection group slides down and hides, onHide runs, and the window fades in. Then
        // the destination strip shows and slides back up, hiding the block layer at the end.
        // killBackButton is cleared as soon as that strip slide has been queued, while the block
        // layer is still up.
        AddAction action = Actions.addAction(Actions.sequence(
                Actions.moveBy(0, -BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                Actions.visible(false),
                Actions.run(onHide),
                Actions.addAction(Actions.fadeIn(0.4f, Interpolation.pow2), window),
                Actions.addAction(Actions.sequence(
                        Actions.visible(true),
                        Actions.moveBy(0, BOTTOM_HEIGHT, 0.6f, Interpolation.fade),
                        Actions.addAction(Actions.visible(false), rootStage.blockLayer)), dstGroup),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        killBackButton = false;
                    }
                })), charaSelectGroup);
        actions.add(action);

        if (this.isWideLayout) {
            // Unlike the upward move, this has no delay, so the button drops together with the
            // strip swap.
            AddAction addAction = Actions.addAction(
                    Actions.moveBy(0, -CHARA_SELECT_BUTTON_MOVE_AMOUNT_Y_FOR_WIDE, 0.65f, Interpolation.fade),
                    this.charaSelectButton);
            actions.add(addAction);
        }

        addAction(Actions.sequence(actions.toArray()));
    }

    /**
     * Hides the farm status, buttons, strip and window, then walks the whole team right by
     * GAME_WIDTH + 1 over 6 s. A polling action on the last character opens the next scene once
     * its x reaches GAME_WIDTH. A tap anywhere opens it early.
     */
    private void onExecute(final int index) {
        killBackButton = true;
        farmScene.mainStatus.setVisible(false);
        iconLayer.setVisible(false);
        dstGroup.setVisible(false);
        window.setVisible(false);

        for (TravelCharacter chara : team) {
            chara.addAction(Actions.moveBy(RootStage.GAME_WIDTH + 1, 0, 6, Interpolation.fade));
        }

        // Assumes a non-empty team. The last member is the leftmost in the walk line, so it is the
        // last to reach the edge.
        final TravelCharacter lastChara = team.get(team.size - 1);
        final RepeatAction showNextSceneAction =
                Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Checked every frame. Clearing the last character's actions removes both
                        // this poll and its walk, so the poll calls showNextScene only once.
                        if (lastChara.getX() >= RootStage.GAME_WIDTH) {
                            Logger.debug("Go next scene");
                            lastChara.clearActions();
                            showNextScene(index);
                        }
                    }
                }));
        lastChara.addAction(showNextSceneAction);

        // Clears any listener left from an earlier trip and re-sizes the area to the full scene
        // before adding the skip listener.
        touchArea.clearListeners();
        touchArea.setSize(getWidth(), getHeight());

        final ClickListener showResultListener = new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts; extra touches from a multi-touch are ignored.
                if (event.getPointer() > 0) {
                    return;
                }
                // The poll is removed first. If the last character has already reached the edge,
                // the poll has already opened the next scene, so the tap does nothing more.
                lastChara.removeAction(showNextSceneAction);
                if (!(lastChara.getX() >= RootStage.GAME_WIDTH)) {
                    showNextScene(index);
                }
            }
        };
        touchArea.addListener(showResultListener);
    }

    /**
     * Stops and hides the team, then draws the reward, which is a fixed one in the tutorial. It
     * opens a meet scene if the reward has a meet, otherwise an item scene if it has a chance
     * item, otherwise the result scene directly. Each of the three paths ends in a
     * TravelResultScene with the same close hooks.
     */
    private void showNextScene(final int index) {
        for (TravelCharacter chara : team) {
            chara.setVisible(false);
            chara.clearActions();
        }

        final TravelReward reward;
        if (farmScene.isTutorial()) {
            reward = model.createTutorialReward();
        } else {
            reward = model.determineReward();
        }

        SceneObject next;
        if (reward.meet != null) {
            TravelMeetModel eventModel = model.createMeetModel(index, reward);
            next = createMeetScene(eventModel, index, reward);
        } else if (reward.hasChanceItem()) {
            TravelItemModel itemModel = model.createItemModel(index, reward);
            next = createItemScene(itemModel, index, reward);
        } else {
            next = new TravelResultScene(rootStage, farmScene, index, reward) {
                @Override
                public void onCloseAnimation() {
                    // After the result closes, a pending event scene takes over. Otherwise, unless
                    // isGrokeSlot holds, afterReceive decides between closing and resetting this
                    // scene, and a true answer turns off the result's own close animation.
                    super.onCloseAnimation();
                    if (eventScene != null) {
                        TravelScene.this.showEventScene(this);
                    } else if (!isGrokeSlot()) {
                        if (TravelScene.this.afterReceive()) {
                            this.useAnimation = false;
                        }
                    }
                }

                @Override
                public void closeScene() {
                    super.closeScene();
                    // In the isGrokeSlot case, the save-and-boss flow starts only after the result
                    // scene has closed.
                    if (isGrokeSlot()) {
                        TravelScene.this.showGrokeMeetSceneAfterResult();
                    }
                }
            };
        }
        next.showScene(this);
    }

    /**
     * The meet scene closes without animation and at once opens a result scene, which captures the
     * index and reward passed from showNextScene.
     */
    private TravelMeetScene createMeetScene(TravelMeetModel meetModel, final int index, final TravelReward reward) {
        return new TravelMeetScene(rootStage, meetModel) {
            @Override
            public void closeScene() {
                this.useAnimation = false;
                super.closeScene();

                TravelResultScene scene = this.createResultScene();
                scene.showScene(TravelScene.this);
            }

            private TravelResultScene createResultScene() {
                return new TravelResultScene(rootStage, TravelScene.this.farmScene, index, reward) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        if (eventScene != null) {
                            TravelScene.this.showEventScene(this);
                        } else if (!isGrokeSlot()) {
                            // A completed meet clears the skip listener and then queues the
                            // collection scene and this scene's close in one sequence. Outside the
                            // tutorial, the met character is also added to the farm by its id.
                            if (meetModel.isComplete()) {
                                this.useAnimation = false;
                                TravelScene.this.touchArea.clearListeners();
                                TravelScene.this.addAction(Actions.sequence(showCollectionSceneAction(),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                TravelScene.this.closeScene();
                                            }
                                        })));
                                if (!TravelScene.this.farmScene.isTutorial()) {
                                    TravelScene.this.farmScene.farmLayer.newLiveChara(reward.meet.id);
                                }
                            } else {
                                if (TravelScene.this.afterReceive()) {
                                    this.useAnimation = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        if (isGrokeSlot()) {
                            TravelScene.this.showGrokeMeetSceneAfterResult();
                        }
                    }
                };
            }

            private Action showCollectionSceneAction() {
                // Built now but shown only when the returned action runs. It hides the farm status
                // once shown and restores it on close, advancing the story in the tutorial.
                final CollectionScene scene = new CollectionScene(rootStage, Array.with(reward.meet), TravelScene.this.farmScene) {

                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.mainStatus.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.mainStatus.setVisible(true);
                        if (farmScene.isTutorial()) {
                            farmScene.storyManager.nextAction();
                        }
                    }
                };
                // Shown without its opening animation.
                scene.useAnimation = false;

                return Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scene.showQueue();
                    }
                });
            }
        };
    }

    /**
     * Same pattern as the meet path, minus the collection step. The item scene closes without
     * animation and opens a result scene with identical close hooks.
     */
    private TravelItemScene createItemScene(TravelItemModel itemModel, final int index, final TravelReward reward) {
        return new TravelItemScene(rootStage, itemModel) {
            @Override
            public void closeScene() {
                this.useAnimation = false;
                super.closeScene();

                TravelResultScene scene = new TravelResultScene(rootStage, TravelScene.this.farmScene, index, reward) {
                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        if (eventScene != null) {
                            TravelScene.this.showEventScene(this);
                        } else if (!isGrokeSlot()) {
                            if (TravelScene.this.afterReceive()) {
                                this.useAnimation = false;
                            }
                        }
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        if (isGrokeSlot()) {
                            TravelScene.this.showGrokeMeetSceneAfterResult();
                        }
                    }
                };
                scene.showScene(TravelScene.this);
            }
        };
    }

    /**
     * The result scene's close animation is turned off and the skip listener cleared first. Then,
     * in one sequence, it shows the queued event scene and hides this scene while showing the
     * farm, its status and the block layer. After a 2.5 s wait it closes this scene.
     */
    private void showEventScene(final TravelResultScene resultScene) {
        resultScene.useAnimation = false;
        touchArea.clearListeners();
        addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        resultScene.eventScene.showQueue();
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        TravelScene.this.setVisible(false);
                        farmScene.setVisible(true);
                        farmScene.mainStatus.setVisible(true);
                        rootStage.blockLayer.setVisible(true);
                    }
                }),
                Actions.delay(2.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                })
        ));
    }

    /**
     * リザルト後、セーブデータを送信してグロークイベントのボスを生成し次のシーンへ進む
     */
    private void showGrokeMeetSceneAfterResult() {
        // Shows the loading layer in wait mode without tips. Every branch below hides it with
        // hideWaitTime before opening a dialog or scene.
        touchArea.clearListeners();
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // Save data must be sent before the boss is created; a failed send skips creation
        // entirely.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                GrokeEventDataManager.createGrokeEventBoss(rootStage, new GrokeEventDataManager.Callback<CargoCreateRes>() {
                    @Override
                    public void onSuccess(final CargoCreateRes result) {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // Any createResult other than 1 shows a message. On OK, if
                                // afterReceive chooses to close this scene, initGrokeEvent resets
                                // the model and the dialog closes without animation. A result of 1
                                // clears the travel state and opens the meet scene from
                                // createGrokeMeetScene.
                                if (result.createResult != 1) {
                                    MessageDialog dialog = new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("groke_event30"), true) {
                                        @Override
                                        public void onOk() {
                                            if (TravelScene.this.afterReceive()) {
                                                TravelScene.this.model.initGrokeEvent();
                                                this.useAnimation = false;
                                            }
                                            closeScene();
                                        }
                                    };
                                    dialog.showScene(TravelScene.this);
                                } else {
                                    TravelDataManager.clearGrokeEventTravelState(rootStage.gameData);
                                    createGrokeMeetScene().showScene(TravelScene.this);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // Both failure paths behave the same way: once the error dialog is
                                // disposed, this scene closes and the game returns to the title.
                                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        TravelScene.this.closeScene();
                                        rootStage.goToTitle();
                                    }
                                };
                                dialog.showScene(TravelScene.this);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                TravelScene.this.closeScene();
                                rootStage.goToTitle();
                            }
                        };
                        dialog.showScene(TravelScene.this);
                    }
                });
            }
        });
    }

    /**
     * Opens with the model's team. On close it shows the farm status and hands over to the cargo
     * scene, whose hooks decide when this scene is reset.
     */
    TravelMeetGrokeScene createGrokeMeetScene() {
        return new TravelMeetGrokeScene(rootStage, model.team) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                TravelScene.this.touchArea.clearListeners();
            }

            @Override
            public void closeScene() {
            	super.closeScene();
            	TravelScene.this.farmScene.mainStatus.setVisible(true);

            	// 荷物配送の処理へ
                GrokeCargoScene scene = new GrokeCargoScene(this.rootStage, TravelScene.this.farmScene) {
                    // Records whether the shipment scene was shown. If it was, the reset happens
                    // in onCloseShipForGrokeScene rather than in closeScene, so it is not done
                    // twice.
                    private boolean hasShownShipmentScene = false;

                    @Override
                    protected void showShipmentForGrokeScene(ShipForGrokeScene shipForGrokeScene) {
                        shipForGrokeScene.showScene(TravelScene.this);
                        hasShownShipmentScene = true;
                    }

                    @Override
                    protected void onCloseShipForGrokeScene() {
                        // Resets the travel screen first, then the event data on the model.
                        TravelScene.this.showAsBeforeTravel();
                        TravelScene.this.model.initGrokeEvent();
                    }

                    @Override
                    protected void onFatalErrorOccured() {
                        // Closes the cargo scene and this scene without animations before
                        // returning to the title.
                        this.useAnimation = false;
                        this.closeScene();
                        TravelScene.this.useAnimation = false;
                        TravelScene.this.closeScene();
                        rootStage.goToTitle();
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        if (!hasShownShipmentScene) {
                            TravelScene.this.showAsBeforeTravel();
                        }
                    }
                };
                scene.showScene(TravelScene.this);
            }
        };
    }

    /**
     * Re-tapping the selected destination does nothing. Otherwise the window switches to the new
     * index, every other destination is deactivated, and each character's model is updated for
     * that index. This relies on list position i matching each destination model's index.
     */
    private void onTapDestination(TravelDestinationModel dstModel) {
        if (dstModel.index == model.window.getIndex()) {
            Logger.debug("Already selected");
            return;
        }
        model.window.update(dstModel.index);
        for (int i = 0; i < destinations.size; i++) {
            if (i != dstModel.index) {
                destinations.get(i).deactivate();
            }
        }
        for (TravelCharacter chara : team) {
            chara.model.updateExplore(dstModel.index);
        }

        // In the tutorial, the arrow moves to the execute button as the next step.
        if (farmScene.isTutorial()) {
            farmScene.storyManager.addArrow(window.executeButton);
            PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 100);
        }
    }

    /**
     * Returns true when this scene will close, false when it was reset for another trip; callers
     * use true to skip their own close animation. It closes if the player can level up, or if the
     * award found by findByType(3, 0) exists and is cleared. Otherwise it resets the screen.
     */
    private boolean afterReceive() {
        boolean result = true;
        farmScene.mainStatus.setVisible(true);
        // The close is queued with a 0.1 s delay instead of running inside the caller's callback.
        final DelayAction closeAction = Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeScene();
            }
        }));

        if (UserDataManager.canLvUp(rootStage.gameData)) {
            addAction(closeAction);
        } else {
            Award award = AwardHolder.INSTANCE.findByType(3, 0);
            if (award != null && CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
                addAction(closeAction);
            } else {
                showAsBeforeTravel();
                result = false;
            }
        }
        return result;
    }

    /**
     * Undoes a departure. It restores the hidden layers, deactivates and refreshes every
     * destination, and clears the window selection with -1. It also unlocks back, drops the skip
     * listener and brings the team back on screen.
     */
    void showAsBeforeTravel() {
        iconLayer.setVisible(true);
        dstGroup.setVisible(true);
        window.setVisible(true);

        for (TravelDestination dst : destinations) {
            dst.deactivate();
            dst.refresh();
        }
        model.window.update(-1);
        model.window.letter.refreshCharas();
        killBackButton = false;
        touchArea.clearListeners();

        for (int i = 0; i < team.size; i++) {
            TravelCharacter chara = team.get(i);
            chara.model.updateExplore(-1);
            chara.setVisible(true);
            // Re-added just below the window so the characters draw behind it. They start again at
            // -100, -250 and -400 and slide 450 over 3 s, after which the select button's touch
            // area is set touchable.
            contentLayer.addActorBefore(window, chara);
            chara.setPosition(300 - i * 150 - 400, 188f);
            chara.addAction(Actions.sequence(
                    Actions.moveBy(450, 0, 3f, Interpolation.fade),
                    Actions.addAction(Actions.touchable(Touchable.enabled), charaSelectButton.touchArea)));
        }
    }

    /**
     * 素材アイテム収集チュートリアルを表示する
     */
    private void startMaterialItemTutorial() {
        // Back stays disabled until onComplete. The talk layer is added on top of the content
        // layer.
        killBackButton = true;
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, StoryId.TRAVEL_MATERIAL_ITEM, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=28 story init");
            }

            @Override
            public void onProgram(StoryScript script) {
                // Only script targets 5 and 100 act. Each records its value as story progress and
                // advances the story; other ids fall through untouched.
                switch (script.target_id) {
                    case 5:
                        script5();
                        break;
                    case 100:
                        script100();
                        break;
                }
            }

            private void script5() {
                UserDataManager.setStoryProgress(rootStage.gameData, StoryId.TRAVEL_MATERIAL_ITEM, 5);
                farmScene.storyManager.nextAction();
            }

            private void script100() {
                UserDataManager.setStoryProgress(rootStage.gameData, StoryId.TRAVEL_MATERIAL_ITEM, 100);
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                // Re-enables back, shows the close button hidden in init for this tutorial, and
                // stops the farm travel button from blinking.
                killBackButton = false;
                closeButton.setVisible(true);
                farmScene.iconLayer.farmIconLayer.travelButton.setBlink(false);
                Logger.debug("storyId=28 story complete");
            }
        });
    }

}
