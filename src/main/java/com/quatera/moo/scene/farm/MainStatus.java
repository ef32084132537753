/*
 * Status bar showing the character icon, level, xp bar and name in a window, with shell and ruby
 * counters to its right and a ticket counter below them that stays hidden until asked for. refresh
 * copies the save data into the display fields and redraws everything. addXp, addShell, addRuby
 * and TicketStatus.addTicket move a display value by a delta, never below zero, and bounce the
 * icon on gains. The xpTarget, shellTarget, rubyTarget and ticketTarget methods hand out the
 * actors that other code in the package uses as targets. checkLvUpAction returns an action that,
 * once attached, keeps polling for level-ups, and showingLevelUp holds off a second LevelUpScene
 * until the first closes.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.icon.IconEditScene;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.model.LevelUp;
import com.quatera.moo.scene.purchase.PurchaseScene;

/**
 * ステータスウインドウ（アイコン、レベル、経験値、貝、ルビー、チケット）。
 * The counters show display values, which lag behind the save data while reward effects fly in:
 * an effect raises its counter on arrival, and a payment lowers it at once. Tapping the icon opens
 * the icon editor, tapping the ruby box opens the shop for rubies.
 */
public class MainStatus extends Group implements Disposable {
    /**
     * Size of each counter box; COUNTER_H also sets the icon size and the row spacing.
     */
    private static final float COUNTER_W = 190;
    private static final float COUNTER_H = 44;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    /**
     * Display values, which differ from coreData until refresh or the matching add call brings
     * them together.
     */
    public int displayRuby;
    public int displayShell;
    private int displayXp;
    private int displayLv;
    /**
     * Extra shell rewards counted since the last positive addShell, which uses them and resets
     * this to 0.
     */
    private int addingShellCount;
    /**
     * True from the moment a LevelUpScene is created until its closeScene runs.
     */
    private boolean showingLevelUp;

    private final Group charaIconLayer = new Group();
    private final LevelDisplay levelDisplay;
    private final ProgressBar xpBar;
    private final TextObject nameText;
    private final Counter shellCounter;
    private final Counter rubyCounter;
    private final BadgeObject rubyBadge;
    public final TicketStatus ticketStatus;

    public MainStatus(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setTouchable(Touchable.childrenOnly);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final Group window = new Group();
        {
            final AtlasImage windowStatus = new AtlasImage(commonAtlas.findRegion("common_window_status")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Drawing the shadow first keeps it underneath the window picture.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            // Because the scale pivots on the bottom-left origin, the 0.75 picture exactly fills
            // the window size set on the next line.
            windowStatus.setOrigin(Align.bottomLeft);
            windowStatus.setScale(0.75f);
            window.setSize(windowStatus.getWidth() * 0.75f, windowStatus.getHeight() * 0.75f);
            window.addActor(windowStatus);
        }
        addActor(window);

        window.addActor(charaIconLayer);
        // A square 64 × 1.6 on each side, matching the 1.6 icon scale used in refresh.
        charaIconLayer.setSize(64 * 1.6f, 64 * 1.6f);
        PositionUtil.setAnchor(charaIconLayer, Align.bottomLeft, -20, 0.5f);
        charaIconLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isTapEnabled()) {
                    rootStage.seManager.play("se/ok.wav");
                    new IconEditScene(rootStage, MainStatus.this.farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            // A new icon shows at once.
                            MainStatus.this.refresh();
                        }
                    }.showQueue();
                }
            }
        });

        levelDisplay = new LevelDisplay(rootStage);
        levelDisplay.setScale(0.6f);
        window.addActor(levelDisplay);
        PositionUtil.setAnchor(levelDisplay, Align.left, 65, 45);

        xpBar = new ProgressBar(rootStage);
        xpBar.setScale(0.3f);
        window.addActor(xpBar);
        xpBar.setOrigin(Align.left);
        PositionUtil.setAnchor(xpBar, Align.left, 120, 45);

        nameText = new TextObject(rootStage, 256, 64);
        nameText.setFont(1);
        window.addActor(nameText);
        PositionUtil.setAnchor(nameText, Align.left, 95, 0);

        shellCounter = new Counter(rootStage, commonAtlas.findRegion("common_icon_money1"));
        addActor(shellCounter);
        // Right of the window with a 10 px gap, and top-aligned with it: y = window height −
        // COUNTER_H.
        shellCounter.setPosition(window.getWidth() + 10, window.getHeight() - COUNTER_H);

        rubyCounter = new Counter(rootStage, commonAtlas.findRegion("common_icon_money2"));
        addActor(rubyCounter);
        rubyCounter.setPosition(shellCounter.getRight() + 10, shellCounter.getY());
        // Counters take touches only on children, so the ruby box is opened up to be tapped as a
        // whole.
        rubyCounter.setTouchable(Touchable.enabled);
        rubyCounter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isTapEnabled()) {
                    rootStage.seManager.play("se/ok.wav");
                    new PurchaseScene(rootStage, MainStatus.this.farmScene).showQueue();
                }
            }
        });
        rubyBadge = new BadgeObject(rootStage);
        rubyBadge.setScale(0.35f);
        // Taps on the badge fall through to the ruby box.
        rubyBadge.setTouchable(Touchable.disabled);
        rubyCounter.addActor(rubyBadge);
        PositionUtil.setAnchor(rubyBadge, Align.topRight, 10, 10);
        rubyBadge.updateText("!");

        ticketStatus = new TicketStatus(rootStage, commonAtlas.findRegion("common_icon_ticket"));
        addActor(ticketStatus);
        // One row below the shell counter, with a 6 px gap.
        ticketStatus.setPosition(shellCounter.getX(), shellCounter.getY() - COUNTER_H - 6);
        ticketStatus.setVisible(false);

        // Spans from the window to the ruby box's right edge; the ticket row lies below this
        // height.
        setSize(rubyCounter.getRight(), window.getHeight());
        // Must come after ticketStatus is built, because refresh calls ticketStatus.refresh.
        refresh();
    }

    /**
     * The status bar sits above the popups, so it takes no taps while a story or the tutorial runs.
     */
    private boolean isTapEnabled() {
        return !farmScene.isTutorial() && !farmScene.storyManager.isActive();
    }

    /**
     * Reads every value again from the save data, dropping any difference still shown.
     */
    public void refresh() {
        final GameData gameData = rootStage.gameData;
        displayLv = gameData.coreData.lv;
        displayXp = gameData.coreData.xp;
        displayShell = gameData.coreData.shell;
        displayRuby = gameData.coreData.ruby;
        ticketStatus.refresh();
        // The old icon is removed first, so only one icon is ever shown.
        charaIconLayer.clearChildren();
        final GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, gameData.coreData.icon_id, 1.0f, true);
        icon.setScale(1.6f);
        icon.setTouchable(Touchable.disabled);
        charaIconLayer.addActor(icon);
        PositionUtil.setAnchor(icon, Align.bottomLeft, 0, 0);
        // A null user name shows as empty text.
        nameText.setText(gameData.coreData.user_name == null ? "" : gameData.coreData.user_name, 23, Align.bottom, Color.BLACK, 240);
        updateLevel();
        shellCounter.setValue(displayShell);
        rubyCounter.setValue(displayRuby);
        refreshBadge();
    }

    private void updateLevel() {
        levelDisplay.setLevelText(Integer.toString(displayLv));
        // At MAX_LV, or when the next level is missing or needs no xp, the bar is full and no
        // division by zero happens. Example: 30 xp towards a level needing 120 gives 0.25.
        final Level next = displayLv < Constants.MAX_LV ? LevelHolder.INSTANCE.findById(displayLv + 1) : null;
        xpBar.update(next == null || next.required_xp <= 0 ? 1f : (float) displayXp / next.required_xp);
    }

    public void addXp(int delta) {
        // Clamped at zero, so a large negative delta shows 0 rather than a negative number.
        displayXp = Math.max(0, displayXp + delta);
        // A level gained meanwhile (LevelUpScene subtracts its xp) shows with the new level.
        displayLv = rootStage.gameData.coreData.lv;
        updateLevel();
    }

    public void addShell(int delta) {
        // Payments come in as negative deltas and are shown at once, never below 0.
        displayShell = Math.max(0, displayShell + delta);
        shellCounter.setValue(displayShell);
        if (delta > 0) {
            // One bounce for each shell reward that arrived with this amount.
            final int count = Math.max(1, addingShellCount);
            addingShellCount = 0;
            shellCounter.bounce(count);
        }
    }

    public void addRuby(int delta) {
        displayRuby = Math.max(0, displayRuby + delta);
        rubyCounter.setValue(displayRuby);
        if (delta > 0) {
            // Rubies always bounce once for each gain.
            rubyCounter.bounce(1);
        }
    }

    /**
     * Counts extra shell rewards carried by one shell effect.
     */
    public void forceIncrementAddingShellCount(int count) {
        // Adds up until the next positive addShell uses and clears it.
        addingShellCount += count;
    }

    public void showTicketStatus(TicketType type) {
        // The type is set before the refresh so the count is read for the new type.
        ticketStatus.type = type;
        ticketStatus.refresh();
        ticketStatus.setVisible(true);
    }

    public void hideTicketStatus() {
        ticketStatus.setVisible(false);
    }

    /**
     * "!" on the ruby box while a new ticket-trade lineup waits to be seen.
     */
    public void refreshBadge() {
        final GameData gameData = rootStage.gameData;
        // Hidden while the ticket-trade tutorial is unfinished, whatever the lineup.
        rubyBadge.setVisible(!TicketTradeManager.hasNotFinishedTutorial(gameData) && TicketTradeManager.isNewLineup(gameData.userData));
    }

    /**
     * Checks twice a second whether the player can level up and opens the level-up scene, one at
     * a time, when the valley allows it (FarmScene.canOpenLevelUp).
     */
    public Action checkLvUpAction() {
        // Runs only while attached to an actor, and repeats until it is removed.
        return Actions.forever(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                checkLvUp();
            }
        })));
    }

    private void checkLvUp() {
        // Returns quickly while a level-up scene is open or the save data allows no level-up.
        if (showingLevelUp || !UserDataManager.canLvUp(rootStage.gameData)) {
            return;
        }
        if (!farmScene.canOpenLevelUp()) {
            return;
        }
        // Set before the scene is queued, so later polls return even before it appears.
        showingLevelUp = true;
        // One level at a time; if more are still allowed after closing, a later poll opens the
        // next one.
        final LevelUpScene scene = new LevelUpScene(rootStage, farmScene, LevelUp.to(rootStage.gameData.coreData.lv + 1)) {
            @Override
            public void closeScene() {
                super.closeScene();
                // Cleared only here, so the polling resumes once the scene has closed.
                showingLevelUp = false;
            }
        };
        scene.showQueue();
    }

    /**
     * Package-private getter that hands out the level display as the target for xp.
     */
    Actor xpTarget() {
        return levelDisplay;
    }

    Actor shellTarget() {
        return shellCounter.icon;
    }

    Actor rubyTarget() {
        return rubyCounter.icon;
    }

    Actor ticketTarget() {
        return ticketStatus.icon;
    }

    @Override
    public void dispose() {
        // Releases the text-bearing children; each counter releases only its own text.
        levelDisplay.dispose();
        nameText.dispose();
        shellCounter.dispose();
        rubyCounter.dispose();
        ticketStatus.dispose();
        rubyBadge.dispose();
    }

    /**
     * Icon and number on a dark box.
     */
    static class Counter extends Group implements Disposable {
        final AtlasImage icon;
        private final float iconScale;
        private final TextObject text;

        Counter(RootStage rootStage, TextureAtlas.AtlasRegion region) {
            setSize(COUNTER_W, COUNTER_H);
            setTouchable(Touchable.childrenOnly);
            // A black box at 45 % alpha that starts COUNTER_H/2 in, so the icon overlaps its left
            // end.
            final FillRectObject base = new FillRectObject(0, 0, 0, 0.45f);
            base.setSize(COUNTER_W - COUNTER_H / 2, COUNTER_H);
            addActor(base);
            base.setPosition(COUNTER_H / 2, 0);
            icon = new AtlasImage(region);
            // Makes the icon 1.2 × the box height; for example a 64 px icon gets 44 × 1.2 / 64 =
            // 0.825. The max guards against a zero height.
            iconScale = COUNTER_H * 1.2f / Math.max(1, icon.getHeight());
            icon.setScale(iconScale);
            addActor(icon);
            // The icon is centred on the left end of the dark box.
            icon.setPosition(COUNTER_H / 2, COUNTER_H / 2, Align.center);
            text = new TextObject(rootStage, 256, 64);
            text.setFont(2);
            addActor(text);
            PositionUtil.setAnchor(text, Align.right, -10, 0);
        }

        void setValue(int value) {
            text.setText(Integer.toString(value), 26, Align.right, Color.WHITE, 140);
            // Anchored again after every new text, so the number stays right-aligned 10 px inside
            // the box.
            PositionUtil.setAnchor(text, Align.right, -10, 0);
        }

        void bounce(int count) {
            final Action one = Actions.sequence(
                    Actions.scaleTo(iconScale * 1.3f, iconScale * 1.3f, 0.1f, Interpolation.pow2Out),
                    Actions.scaleTo(iconScale, iconScale, 0.15f, Interpolation.pow2In));
            // Clearing any running bounce and resetting the scale keeps repeated gains from
            // starting at an enlarged size.
            icon.clearActions();
            icon.setScale(iconScale);
            // Each bounce lasts 0.25 s, so three bounces take 0.75 s.
            icon.addAction(Actions.repeat(count, one));
        }

        @Override
        public void dispose() {
            text.dispose();
        }
    }

    /**
     * チケット所持数表示。LimitedScene / PurchaseScene が表示する。
     */
    public class TicketStatus extends Counter {
        /**
         * Stays roulette until showTicketStatus sets a type.
         */
        TicketType type = TicketType.roulette;
        private int displayTicket;

        TicketStatus(RootStage rootStage, TextureAtlas.AtlasRegion region) {
            super(rootStage, region);
        }

        void refresh() {
            // Reads the held count for the current type from the save data.
            displayTicket = UserDataManager.getTicket(rootStage.gameData, type);
            setValue(displayTicket);
        }

        public void addTicket(TicketType type, int delta) {
            // Changes for other ticket types are ignored, so the shown count stays that of the
            // displayed type.
            if (type != this.type) {
                return;
            }
            displayTicket = Math.max(0, displayTicket + delta);
            setValue(displayTicket);
            if (delta > 0) {
                bounce(1);
            }
        }
    }
}
