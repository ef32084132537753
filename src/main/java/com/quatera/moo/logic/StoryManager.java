/*
 * Plays a scripted story on the farm scene. start loads the script rows for a story id, cancels
 * deco animations, sets the current residents aside, sets isSuspensionSaveData and runs the first
 * row; next then dispatches each row by its action code. Most handlers end by calling nextAction,
 * at once or from a tap, move, fade or timer callback, and nextAction queues next on the talk
 * layer, so rows run one per step. When the rows run out, end puts the residents back, clears the
 * flag and fades in, and the listener's onComplete runs once. ScriptListener supplies the setup
 * for the start row and handles program rows, which this class never advances past on its own.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.StoryChara;
import com.quatera.moo.scene.farm.farmlayer.deco.EffectDecoObject;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;

public class StoryManager {
    /**
     * init runs inside the story start row before the camera is rescaled; onProgram receives each
     * program row; onComplete runs after end, after which the listener is cleared.
     */
    public static interface ScriptListener {
        public void init();

        public void onProgram(StoryScript script);

        public void onComplete();
    }

    /**
     * Codes compared with StoryScript.action in next; a code not listed here simply advances to
     * the following row.
     */
    public static final int ACTION_CHAR_TALK = 0;
    public static final int ACTION_CHAR_NEW = 1;
    public static final int ACTION_CHAR_STATE = 2;
    public static final int ACTION_CHAR_MOVE = 3;
    public static final int ACTION_CHAR_ANIMATION = 4;
    public static final int ACTION_CHAR_MODE = 5;
    public static final int ACTION_CHAR_DELETE = 9;

    public static final int ACTION_CHAR_HELP_TEXT = 30;
    public static final int ACTION_CHAR_HELP_WINDOW = 31;

    public static final int ACTION_SCREEN_FADEIN = 100;
    public static final int ACTION_SCREEN_FADEOUT = 101;
    public static final int ACTION_SCREEN_WHITE = 102;

    public static final int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
    public static final int ACTION_SCREEN_CAMERA = 501;

    public static final int ACTION_STORY_START = 1000;
    public static final int ACTION_STORY_END = 1001;

    public static final int ACTION_PROGRAM = 9999;

    public static final int ACTION_WAIT = 9000;

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private StoryTalkLayer storyTalkLayer;
    /**
     * Story characters keyed by chara id, filled by charaNew and emptied by charaDelete; handlers
     * look them up by script.target_id.
     */
    public ObjectMap<Integer, StoryChara> storyCharas = new ObjectMap<>();
    /**
     * Residents taken off the farm layer at start and put back in end.
     */
    private Array<FarmChara> backupCharas;

    private int story_id;
    Array<StoryScript> scriptArray;
    /**
     * Points at the row being run while its handler executes, because next increments it only
     * after the switch.
     */
    int index;
    /**
     * One arrow instance, reused by every addArrow call.
     */
    private final TutorialArrow arrow;
    public TutorialArrow currentArrow;
    public ScriptListener scriptListener;

    /**
     * true from a start that found rows until end.
     */
    private boolean active;

    public StoryManager(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        arrow = new TutorialArrow(rootStage);
    }

    public void start(StoryTalkLayer storyTalkLayer, int story_id, ScriptListener scriptListener) {
        this.storyTalkLayer = storyTalkLayer;
        this.story_id = story_id;
        this.scriptListener = scriptListener;

        Logger.debug("story start:story_id=" + story_id);
        scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);

        // A missing or empty story closes the layer and returns without touching residents, active
        // or the suspension flag, and without calling any listener method.
        if (scriptArray == null || scriptArray.size == 0) {
            Logger.debug("story not found:story_id=" + story_id);
            Logger.debug("story skip:story_id=" + story_id);
            storyTalkLayer.close();
            return;
        }

        // デコのアニメーションをキャンセル
        for (TileData[] row : rootStage.gameData.tiles) {
            for (TileData td : row) {
                if (td == null) {
                    continue;
                }

                if (td.deco instanceof EffectDecoObject) {
                    EffectDecoObject effectDecoObject = (EffectDecoObject) td.deco;
                    effectDecoObject.cancelAnimation();
                }
            }
        }

        // 広場デコのアニメーションをキャンセル
        for (SquareDecoObject sdeco : farmScene.farmLayer.squareDecoLayer.getSquareDecoObjects()) {
            sdeco.cancelImmediateAnimation();
        }

        // 現在の住人をバックアップ
        IFarmLayer farmLayer = getFarmLayer();
        // The copy is taken before clear, because clear empties the layer's own array.
        backupCharas = new Array<>(farmLayer.getFarmCharas());
        farmLayer.getFarmCharas().clear();
        farmLayer.refresh();

        // Set for the whole story and reset in end.
        rootStage.gameData.sessionData.isSuspensionSaveData = true;

        active = true;
        // The first row runs at once; later rows run through nextAction.
        index = 0;
        next();
    }

    private IFarmLayer getFarmLayer() {
        // start and end both call this, so the residents are restored to whichever layer is
        // showing when end runs.
        return farmScene.isShowingNyoroIsland() ? farmScene.nyoroIslandScene.nyoroIslandLayer : farmScene.farmLayer;
    }

    float getFarmScale() {
        return farmScene.isShowingNyoroIsland() ? rootStage.gameData.sessionData.nyoroIslandScale : rootStage.gameData.sessionData.farmScale;
    }

    /**
     * After the fade-in, storyTalkLayer is closed and set to null, so no handler may touch it once
     * a story has ended.
     */
    public void end() {
        Logger.debug("script end");
        IFarmLayer farmLayer = getFarmLayer();
        farmLayer.getFarmCharas().clear();
        farmLayer.getFarmCharas().addAll(backupCharas);
        farmLayer.updateFarmChara();
        farmLayer.refresh();

        rootStage.gameData.sessionData.isSuspensionSaveData = false;

        active = false;
        storyTalkLayer.fadeIn(new Runnable() {
            @Override
            public void run() {
                storyTalkLayer.close();
                storyTalkLayer = null;
            }
        });
    }

    public void next() {
        // Past the last row: end, then onComplete at most once, since the listener is cleared
        // right after.
        if (index >= scriptArray.size) {
            end();
            if (scriptListener != null) {
                scriptListener.onComplete();
                scriptListener = null;
            }
        } else {
            StoryScript script = scriptArray.get(index);
            Logger.debug("script_id=" + script.id);
            // The balloon shows only for talk rows, and the whole talk layer is hidden only for
            // program rows.
            if (script.action == ACTION_CHAR_TALK) {
                storyTalkLayer.setBaloonVisible(true);
            } else {
                storyTalkLayer.setBaloonVisible(false);
            }

            if (script.action == ACTION_PROGRAM) {
                storyTalkLayer.setVisible(false);
            } else {
                storyTalkLayer.setVisible(true);
            }

            switch (script.action) {
                case ACTION_CHAR_TALK:
                    charTalk(script);
                    break;
                case ACTION_CHAR_NEW:
                    charaNew(script);
                    break;
                case ACTION_CHAR_STATE:
                    charaState(script);
                    break;
                case ACTION_CHAR_MOVE:
                    charaMove(script);
                    break;
                case ACTION_CHAR_ANIMATION:
                    charaAnimation(script);
                    break;
                case ACTION_CHAR_MODE:
                    charaMode(script);
                    break;
                case ACTION_CHAR_DELETE:
                    charaDelete(script);
                    break;
                case ACTION_CHAR_HELP_TEXT:
                    helpText(script);
                    break;
                case ACTION_CHAR_HELP_WINDOW:
                    helpWindow(script);
                    break;
                case ACTION_SCREEN_FADEIN:
                    screenFadeIn(script);
                    break;
                case ACTION_SCREEN_FADEOUT:
                    screenFadeOut(script);
                    break;
                case ACTION_SCREEN_WHITE:
                    screenWhite(script);
                    break;
                case ACTION_SCREEN_CAMERA_IMMEDIATE:
                    screenCameraImmediate(script);
                    break;
                case ACTION_SCREEN_CAMERA:
                    screenCamera(script);
                    break;
                case ACTION_STORY_START:
                    storyStart(script);
                    break;
                case ACTION_STORY_END:
                    storyEnd(script);
                    break;
                case ACTION_PROGRAM:
                    program(script);
                    break;
                case ACTION_WAIT:
                    wait(script);
                    break;
                default:
                    // Unknown action codes are skipped by advancing straight away.
                    nextAction();
                    break;
            }
            // The increment happens after the handler returns; because nextAction defers next, it
            // always lands before the following row is read.
            index++;
        }
    }

    /**
     * Wrapping next in an action defers it to the talk layer's next act, so the caller's index++
     * has already happened; a direct next call from inside a handler, such as onProgram, would
     * read the same row again.
     */
    public void nextAction() {
        Action action = Actions.run(new Runnable() {
            @Override
            public void run() {
                StoryManager.this.next();
            }
        });
        storyTalkLayer.addAction(action);
    }

    /**
     * Any arrow already shown is removed first, then the single arrow instance is added under
     * parent.
     */
    public void addArrow(Group parent) {
        removeArrow();
        currentArrow = arrow;
        parent.addActor(currentArrow);
    }

    public void removeArrow() {
        if (currentArrow != null) {
            currentArrow.remove();
            currentArrow = null;
        }
    }

    /**
     * A tap hides only the text when the following row is a talk by the same character, and closes
     * the balloon otherwise; for rows talk(A), talk(A), talk(B), the first tap hides A's text, the
     * second closes A's balloon, and B gets a new balloon.
     */
    private void charTalk(StoryScript script) {
        Logger.debug("story chara talk");
        StoryChara storyChara = storyCharas.get(script.target_id);
        String name = storyChara.chara.getName(rootStage.gameData.sessionData.lang);
        String talk_text = script.getSentence(rootStage.gameData.sessionData.lang);
        StoryScript nextScript = index + 1 < scriptArray.size ? scriptArray.get(index + 1) : null;
        Runnable onTap;
        if (nextScript != null && nextScript.action == script.action && nextScript.target_id == script.target_id) {
            onTap = new Runnable() {
                @Override
                public void run() {
                    storyTalkLayer.hideTalkText(new Runnable() {
                        @Override
                        public void run() {
                            StoryManager.this.nextAction();
                        }
                    });
                }
            };
        } else {
            onTap = new Runnable() {
                @Override
                public void run() {
                    storyTalkLayer.closeBalloon(new Runnable() {
                        @Override
                        public void run() {
                            StoryManager.this.nextAction();
                        }
                    });
                }
            };
        }

        // A nonzero angle means the character faces the other way, and the balloon is flipped to
        // match.
        final boolean isFlip = storyChara.getAngle() != 0;

        // Origin at bottom center, matching how charaState positions characters with Align.bottom.
        storyChara.setOriginX(storyChara.getWidth() / 2);
        storyChara.setOriginY(0);

        // The character's top center is converted from its own coordinates to stage coordinates
        // and then to the talk layer's, giving the balloon anchor.
        final Vector2 v2 = new Vector2();
        v2.x = storyChara.getWidth() / 2;
        v2.y = storyChara.getHeight();
        storyChara.localToStageCoordinates(v2);
        storyTalkLayer.stageToLocalCoordinates(v2);

        Logger.debug("talk-position=" + v2.x + "," + v2.y);

        final StoryScript prevScript = index > 0 ? scriptArray.get(index - 1) : null;
        // A talk row that follows a talk row by the same character reuses the open balloon and
        // only swaps its text.
        if (prevScript != null && prevScript.action == script.action && prevScript.target_id == script.target_id) {
            storyTalkLayer.updateBaloonText(storyChara, v2.x, v2.y, isFlip, name, talk_text, onTap);
        } else {
            storyTalkLayer.showBaloon(storyChara, v2.x, v2.y, isFlip, name, talk_text, onTap);
        }
    }

    private void charaNew(StoryScript script) {
        Logger.debug("story chara new");
        // The character is keyed by its chara.id, while charaState looks it up by
        // script.target_id, so the two must be equal.
        StoryChara storyChara = new StoryChara(rootStage, script.target_id);
        storyCharas.put(storyChara.chara.id, storyChara);
        IFarmLayer farmLayer = getFarmLayer();
        farmLayer.getFarmCharas().add(storyChara);
        farmLayer.refresh();
        // charaState places the character and calls nextAction, so charaNew does not advance by
        // itself.
        charaState(script);
    }

    private void charaState(StoryScript script) {
        Logger.debug("story chara state");
        StoryChara storyChara = storyCharas.get(script.target_id);
        // The script's grid position is mapped to layer coordinates and used as the character's
        // bottom center.
        float[] pos = getFarmLayer().getPositionCalculator().getPosition(script.position_x, script.position_y);
        storyChara.setPosition(pos[0], pos[1], Align.bottom);
        storyChara.setAngle(script.position_angle);
        nextAction();
    }

    private void charaMove(final StoryScript script) {
        final StoryChara storyChara = storyCharas.get(script.target_id);
        float time = -1;
        // attribute is a duration in milliseconds: 1500 becomes 1.5 seconds; zero or less leaves
        // -1, which is passed to moveTo as is.
        if (script.attribute > 0) {
            time = script.attribute / 1000f;
        }

        String name = storyChara.chara.getName(rootStage.gameData.sessionData.lang);
        String talk_text = script.getSentence(rootStage.gameData.sessionData.lang);

        Runnable onMoveComplete = new Runnable() {
            @Override
            public void run() {
                // The mode is reset to 0 on arrival before the script advances.
                storyChara.setMode(0);
                StoryManager.this.nextAction();
            }
        };

        float[] pos = getFarmLayer().getPositionCalculator().getPosition(script.position_x, script.position_y);
        // Subtracting half the width turns the bottom-center point into a left-edge x.
        storyChara.moveTo(pos[0] - (storyChara.getWidth() / 2), pos[1], time, onMoveComplete);
    }

    private void charaAnimation(final StoryScript script) {
        final StoryChara storyChara = storyCharas.get(script.target_id);
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        };
        // attribute selects the animation; the script advances only when the animation reports
        // completion.
        storyChara.setAnimation(script.attribute, script.adjust_position, onComplete);
    }

    private void charaMode(StoryScript script) {
        StoryChara storyChara = storyCharas.get(script.target_id);
        // attribute sets the mode, and the angle is taken from the row as well.
        storyChara.setMode(script.attribute);
        storyChara.setAngle(script.position_angle);
        nextAction();
    }

    private void charaDelete(StoryScript script) {
        // Removes the map entry, then the first StoryChara on the layer with that id, compared by
        // identity; the script advances even when none is found.
        storyCharas.remove(script.target_id);
        FarmChara farmChara = null;
        IFarmLayer farmLayer = getFarmLayer();
        Array<FarmChara> farmCharas = farmLayer.getFarmCharas();
        for (FarmChara fc : farmCharas) {
            if (fc instanceof StoryChara && (fc.chara.id == script.target_id)) {
                farmChara = fc;
                break;
            }
        }
        if (farmChara != null) {
            farmCharas.removeValue(farmChara, true);
        }
        farmLayer.refresh();
        nextAction();
    }

    private void storyStart(final StoryScript script) {
        Logger.debug("story start");
        final IFarmLayer farmLayer = getFarmLayer();
        // Runs the listener's init, then rescales around the current scroll position; with a
        // current scale of 1.5, newScale is 0.75 / 1.5 = 0.5.
        final Runnable init = new Runnable() {
            @Override
            public void run() {
                scriptListener.init();

                FarmScroll scroll = farmScene.scroll;
                // The visual scroll is refreshed before reading the scroll position and again
                // after the rescale.
                scroll.updateVisualScroll();
                float prevScale = getFarmScale();
                float newScale = 0.75f / prevScale;
                farmLayer.setFarmScale(newScale, prevScale, scroll.getScrollX(), scroll.getScrollY());
                scroll.updateVisualScroll();
                nextAction();
            }
        };

        // While tutorial_progress is below 100, init runs at once; after that, stories 19, 20, 21
        // and 23 also start at once, and all others fade out first and run init when the fade
        // ends.
        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            init.run();
        } else {
            // these stories start without a fade-out
            switch (story_id) {
                case 19:
                case 20:
                case 21:
                case 23:
                    init.run();
                    break;
                default:
                    storyTalkLayer.fadeOut(init);
                    break;
            }
        }
    }

    /**
     * Marks the end row and only advances; the actual teardown happens in end when next runs out
     * of rows.
     */
    private void storyEnd(StoryScript script) {
        Logger.debug("story end");
        nextAction();
    }

    private void screenCameraImmediate(StoryScript script) {
        Logger.debug("story camera immediate");
        // Jumps the camera to the row's position and advances in the same step.
        farmScene.scrollToImmediate(script.position_x, script.position_y, Align.center);
        nextAction();
    }

    private void screenCamera(StoryScript script) {
        Logger.debug("story camera");
        // Scrolls with movement, then waits a fixed 1 second before refreshing the visual scroll
        // and advancing.
        farmScene.scrollTo(script.position_x, script.position_y, Align.center);
        Action action = Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                StoryManager.this.farmScene.scroll.updateVisualScroll();
                StoryManager.this.nextAction();
            }
        }));
        storyTalkLayer.addAction(action);
    }

    private void screenFadeIn(StoryScript script) {
        Logger.debug("story fade in");
        storyTalkLayer.fadeIn(new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        });
    }

    private void screenFadeOut(StoryScript script) {
        Logger.debug("story fade out");
        storyTalkLayer.fadeOut(new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        });
    }

    /**
     * Uses the root stage's fade layer instead of the talk layer and advances when the white
     * effect calls back.
     */
    private void screenWhite(StoryScript script) {
        Logger.debug("story white");
        rootStage.fadeLayer.white(new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        });
    }

    /**
     * No nextAction here: with a null listener, or one that never advances, the script stays on
     * this row.
     */
    private void program(StoryScript script) {
        Logger.debug("story program");
        if (scriptListener != null) {
            scriptListener.onProgram(script);
        }
    }

    private void wait(final StoryScript script) {
        // target_id holds the wait in milliseconds: 2000 gives a 2 second delay before advancing.
        Action action = Actions.delay(script.target_id / 1000f, Actions.run(new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        }));
        storyTalkLayer.addAction(action);
    }

    private void helpText(StoryScript script) {
        Logger.debug("story help text");

        String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
        String[] text = script.getHelpSentence(rootStage.gameData.sessionData.lang);

        // attribute is passed through to the help layer; the script advances when the help layer
        // runs the callback.
        rootStage.helpLayer.showHelpText(title, text, script.attribute, new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        });
    }

    private void helpWindow(StoryScript script) {
        Logger.debug("story help window");

        String[] image_file = script.image_file;
        String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
        String[] text = script.getHelpSentence(rootStage.gameData.sessionData.lang);

        // target_id is passed as the first argument, and the script advances when the window's
        // callback runs.
        rootStage.helpLayer.showHelpWindow(script.target_id, image_file, title, text, new Runnable() {
            @Override
            public void run() {
                StoryManager.this.nextAction();
            }
        });
    }

    public boolean isActive() {
        return active;
    }
}
