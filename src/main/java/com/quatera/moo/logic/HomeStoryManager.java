/*
 * Plays a scripted story in the home scene. startHome loads the StoryScript rows for a story id,
 * hides the regular home characters, sets the session flag that suspends save data, and calls
 * next. next sends the row at index to a handler and then increments index. Most handlers end by
 * calling nextAction, often from a fade, move, tap or delay callback, and nextAction queues next
 * as an action on the talk layer. After the last row, end removes the story characters and
 * restores the home characters and the save flag, then the listener's onComplete fires.
 * storyCharas holds the story-only actors, keyed by chara id, that the character handlers look up.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeStoryChara;

public class HomeStoryManager {
	/**
	 * Action codes compared with StoryScript.action in next; a row with any other code takes the
	 * default branch and is skipped.
	 */
	static public final int ACTION_CHAR_TALK = 0;
	static public final int ACTION_CHAR_NEW = 1;
	static public final int ACTION_CHAR_STATE = 2;
	static public final int ACTION_CHAR_MOVE = 3;
	static public final int ACTION_CHAR_ANIMATION = 4;
	static public final int ACTION_CHAR_MODE = 5;
	static public final int ACTION_CHAR_DELETE = 9;

	static public final int ACTION_CHAR_HELP_TEXT = 30;
	static public final int ACTION_CHAR_HELP_WINDOW = 31;

	static public final int ACTION_SCREEN_FADEIN = 100;
	static public final int ACTION_SCREEN_FADEOUT = 101;
	static public final int ACTION_SCREEN_WHITE = 102;
	static public final int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
	static public final int ACTION_SCREEN_CAMERA = 501;
	static public final int ACTION_STORY_START = 1000;
	static public final int ACTION_STORY_END = 1001;
	static public final int ACTION_PROGRAM = 9999;
	static public final int ACTION_WAIT = 9000;

	private final RootStage rootStage;
	private final HomeScene homeScene;
	/**
	 * Holds the arrow while it is attached and null otherwise; addArrow only ever assigns the
	 * single arrow instance.
	 */
	public TutorialArrow currentArrow;

	public HomeStoryManager(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		// One arrow is created per manager and reused by each addArrow call.
		arrow = new TutorialArrow(rootStage);
	}

	/**
	 * Filled by charaNew under the chara id and emptied by charaDelete and end; the character
	 * handlers expect target_id to have been added by an earlier ACTION_CHAR_NEW row.
	 */
	public ObjectMap<Integer, HomeStoryChara> storyCharas = new ObjectMap<Integer, HomeStoryChara>();

	private StoryTalkLayer storyTalkLayer;
	/**
	 * Rows of the running story; index is the row that the next call to next dispatches.
	 */
	Array<StoryScript> scriptArray;
	int index;
	private boolean active;
	private final TutorialArrow arrow;
	public HomeScriptListener scriptListener;
	private int story_id;
	boolean isFarmMode = true;

	public void startHome(StoryTalkLayer storyTalkLayer, int story_id, HomeScriptListener scriptListener) {
		this.storyTalkLayer = storyTalkLayer;
		this.story_id = story_id;
		this.scriptListener = scriptListener;
		isFarmMode = false;
		Logger.debug("story start:story_id=" + story_id);
		scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);
		// A missing or empty story closes the layer and returns before active is set, so next
		// never runs and the listener's onComplete is never called.
		if (scriptArray == null || scriptArray.size == 0) {
			Logger.debug("story not found:story_id=" + story_id);
			Logger.debug("story skip:story_id=" + story_id);
			storyTalkLayer.close();
			return;
		}
		// 全キャラクタを非表示にする
		for (HomeCharaObject actor : homeScene.homeLayer.charas) {
			actor.setVisible(false);
		}
		// セーブデータ保存しない
		rootStage.gameData.sessionData.isSuspensionSaveData = true;
		active = true;
		index = 0;
		// Runs the first row synchronously; every later row runs through nextAction.
		next();
	}

	/**
	 * Reverses what startHome set up. The talk layer is closed and its reference set to null only
	 * after the fade-in finishes.
	 */
	public void end() {
		Logger.debug("script end");
		// ストーリー用キャラを消す
		for (HomeStoryChara actor : storyCharas.values()) {
			actor.remove();
		}
		storyCharas.clear();
		// charaNew adds each actor to both this map and the home layer's list, so both must be
		// cleared.
		homeScene.homeLayer.storyCharas.clear();
		// 全キャラクタを再表示にする
		for (HomeCharaObject actor : homeScene.homeLayer.charas) {
			actor.setVisible(true);
		}
		homeScene.homeLayer.refresh();

		// セーブデータ保存する
		rootStage.gameData.sessionData.isSuspensionSaveData = false;
		// フェードイン
		active = false;

		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				Logger.debug("script end - fade in");
				storyTalkLayer.close();
				storyTalkLayer = null;
			}
		});
	}

	public void next() {
		// Past the last row the story ends; the listener is cleared after onComplete, so it fires
		// at most once per story.
		if (index >= scriptArray.size) {
			end();
			if (scriptListener != null) {
				scriptListener.onComplete();
				scriptListener = null;
			}
			return;
		}
		StoryScript script = scriptArray.get(index);
		Logger.debug("script_id=" + script.id);

		// セリフ
		if (script.action == ACTION_CHAR_TALK) {
			storyTalkLayer.setBaloonVisible(true);
		} else {
			storyTalkLayer.setBaloonVisible(false);
		}

		// ウィンドウ表示/非表示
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
			case ACTION_SCREEN_FADEIN:
				screenFadeIn(script);
				break;
			case ACTION_SCREEN_FADEOUT:
				screenFadeOut(script);
				break;
			case ACTION_SCREEN_WHITE:
				screenWhite(script);
				break;
			case ACTION_CHAR_HELP_TEXT:
				helpText(script);
				break;
			case ACTION_CHAR_HELP_WINDOW:
				helpWindow(script);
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
				nextAction();
				break;
		}
		// The increment runs after the handler returns. This works because handlers reach next
		// only through a queued action. charTalk relies on index still pointing at the current row
		// when it reads index + 1 and index - 1.
		index++;
	}

	/**
	 * Wrapping next in Actions.run defers it to the talk layer's next act instead of recursing
	 * inside the current handler.
	 */
	public void nextAction() {
		Action action = Actions.run(new Runnable() {
			@Override
			public void run() {
				next();
			}
		});

		storyTalkLayer.addAction(action);
	}

	public void addArrow(Group parent) {
		// Detaches the arrow from any earlier parent before it is added to the new one.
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

	// キャラクターのセリフ
	private void charTalk(StoryScript script) {
		// Shows one line of dialogue for target_id and waits for a tap.
		Logger.debug("story chara talk");
		HomeStoryChara storyChara = storyCharas.get(script.target_id);
		final String charaName = storyChara.chara.getName(rootStage.gameData.sessionData.lang);
		final String text = script.getSentence(rootStage.gameData.sessionData.lang);

		// 次が同じキャラのセリフの場合
		final Runnable onTap;
		// The row is peeked to choose the tap behaviour. If the next row is also a talk by the
		// same target, the tap only hides the text and the balloon stays open; otherwise the tap
		// closes the balloon. Example: talk(5), talk(5), move gives hide on the first tap and
		// close on the second.
		StoryScript next = index + 1 < scriptArray.size ? scriptArray.get(index + 1) : null;
		if (next != null && next.action == script.action && next.target_id == script.target_id) {
			onTap = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.hideTalkText(new Runnable() {
						@Override
						public void run() {
							nextAction();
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
							nextAction();
						}
					});
				}
			};
		}

		final boolean isFlip;
		// Any nonzero angle flips the balloon.
		if (storyChara.getAngle() != 0) {
			isFlip = true;

		} else {
			isFlip = false;
		}
		// The balloon anchor is the actor's top-centre, converted from actor-local to stage
		// coordinates and then into the talk layer's coordinates.
		storyChara.setOriginX(storyChara.getWidth() / 2f);
		storyChara.setOriginY(0f);
		final Vector2 v2 = new Vector2();
		v2.x = storyChara.getWidth() / 2f;
		v2.y = storyChara.getHeight();
		storyChara.localToStageCoordinates(v2);
		storyTalkLayer.stageToLocalCoordinates(v2);

		Logger.debug("talk-position=" + v2.x + "," + v2.y);

		// 前が同じキャラのセリフの場合
		StoryScript before = index > 0 ? scriptArray.get(index - 1) : null;
		// When the previous row was the same speaker talking, the open balloon gets new text
		// instead of a new balloon.
		if (before != null && before.action == script.action && before.target_id == script.target_id) {
			storyTalkLayer.updateBaloonText(storyChara, v2.x, v2.y, isFlip, charaName, text, onTap);
		} else {
			storyTalkLayer.showBaloon(storyChara, v2.x, v2.y, isFlip, charaName, text, onTap);
		}
	}

	// キャラクター追加
	private void charaNew(StoryScript script) {
		Logger.debug("story chara new");
		// Creates the actor, registers it, and hands off to charaState, which positions it and
		// calls nextAction.
		Chara chara = CharaHolder.INSTANCE.findById(script.target_id);
		HomeStoryChara storyChara = new HomeStoryChara(rootStage.assetManager, homeScene, chara);
		storyCharas.put(storyChara.chara.id, storyChara);
		homeScene.homeLayer.storyCharas.add(storyChara);
		homeScene.homeLayer.refresh();

		charaState(script);
	}

	// キャラクター位置＆角度セット
	private void charaState(StoryScript script) {
		Logger.debug("story chara state");
		HomeStoryChara storyChara = storyCharas.get(script.target_id);
		final float[] xy = new float[2];
		// getHomePosition fills xy from the script position; Align.bottom places the actor's
		// bottom-centre on that point.
		PositionUtil.getHomePosition(xy, script.position_x, script.position_y);
		storyChara.setPosition(xy[0], xy[1], Align.bottom);
		storyChara.setAngle(script.position_angle);
		nextAction();
	}

	// キャラクタの移動
	private void charaMove(StoryScript script) {
		final HomeStoryChara storyChara = storyCharas.get(script.target_id);
		// attribute is a duration in milliseconds, so 1500 gives 1.5; a zero or negative attribute
		// leaves -1 for moveTo.
		float time = -1f;
		if (script.attribute > 0) {
			time = script.attribute / 1000f;
		}
		final Runnable onMoveComplete = new Runnable() {
			@Override
			public void run() {
				// On arrival the mode is reset to 0 before the script continues.
				storyChara.setMode(0);
				nextAction();
			}
		};
		final String charaName = storyChara.chara.getName(rootStage.gameData.sessionData.lang);
		final String text = script.getSentence(rootStage.gameData.sessionData.lang);
		float[] xy = new float[2];
		PositionUtil.getHomePosition(xy, script.position_x, script.position_y);
		// The x passed here is shifted left by half the actor width; width 100 and home x 400 give
		// 350.
		storyChara.moveTo(xy[0] - storyChara.getWidth() / 2f, xy[1], time, onMoveComplete);
	}

	// キャラクタのアニメーション
	private void charaAnimation(StoryScript script) {
		final HomeStoryChara storyChara = storyCharas.get(script.target_id);
		final Runnable onComplete = new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		};
		// attribute and adjust_position go to setAnimation, and the script waits for its
		// completion callback.
		storyChara.setAnimation(script.attribute, script.adjust_position, onComplete);
	}

	// キャラクタモード設定
	private void charaMode(StoryScript script) {
		HomeStoryChara storyChara = storyCharas.get(script.target_id);
		storyChara.setMode(script.attribute);
		storyChara.setAngle(script.position_angle);
		nextAction();
	}

	// キャラクタを画面から削除
	private void charaDelete(StoryScript script) {
		// Removes the map entry, then the first actor in the home layer's list with that chara id,
		// compared by identity, and refreshes the layer.
		storyCharas.remove(script.target_id);
		HomeStoryChara homeChara = null;
		for (HomeStoryChara hc : homeScene.homeLayer.storyCharas) {
			if (hc.chara.id == script.target_id) {
				homeChara = hc;
				break;
			}
		}
		if (homeChara != null) {
			Logger.debug("delete story chara/id = " + homeChara.chara.id);
			homeScene.homeLayer.storyCharas.removeValue(homeChara, true);
		}
		homeScene.homeLayer.refresh();
		nextAction();
	}

	// 演出ストーリーのスタート
	private void storyStart(StoryScript script) {
		Logger.debug("story start");

		// Runs the listener's init, resets the camera and continues, either at once or after a
		// fade-out.
		Runnable init = new Runnable() {
			@Override
			public void run() {
				scriptListener.init();
				homeScene.defaultCamera();
				nextAction();
			}
		};

		// No fade while tutorial_progress is below 100, nor for story ids 19, 20, 21 and 23. For
		// example, progress 100 with story 5 fades out first.
		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			// チュートリアル中はフェードを入れない
			init.run();
		} else {
			switch (story_id) {
				// 下記のストーリーはチュートリアルが終わっているかに関わらず、フェードを入れない
				case 19:
				case 20:
				case 21:
				case 23:
					init.run();
					break;
				default:
					storyTalkLayer.fadeOut(init);
			}
		}
	}

	// 演出ストーリーのエンド
	private void storyEnd(StoryScript script) {
		Logger.debug("story end");
		nextAction();
	}

	// カメラの移動(即時)
	private void screenCameraImmediate(StoryScript script) {
		Logger.debug("story camera immediate");

		nextAction();
	}

	// カメラの移動
	private void screenCamera(StoryScript script) {
		Logger.debug("story camera");

		// Waits one second, updates the visual scroll, then continues.
		Action action = Actions.delay(1f,
				Actions.run(new Runnable() {

					@Override
					public void run() {
						homeScene.scroll.updateVisualScroll();
						nextAction();
					}
				}));

		storyTalkLayer.addAction(action);
	}

	// スクリーンのフェードイン
	private void screenFadeIn(StoryScript script) {
		Logger.debug("story fade in");
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	// スクリーンのフェードアウト
	private void screenFadeOut(StoryScript script) {
		Logger.debug("story fade out");
		storyTalkLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	// スクリーンの白フェード
	private void screenWhite(StoryScript script) {
		Logger.debug("story white");
		this.rootStage.fadeLayer.white(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	// プログラム実行
	private void program(StoryScript script) {
		// This does not call nextAction, so the script stays on this row until something calls
		// next or nextAction; with no listener the story stops here.
		Logger.debug("story program");
		if (scriptListener != null) {
			scriptListener.onProgram(script);
		}
	}

	private void wait(StoryScript script) {
		// target_id is the delay in milliseconds, so 500 waits 0.5 seconds.
		storyTalkLayer.addAction(
				Actions.delay(((float) script.target_id) / 1000f,
						Actions.run(new Runnable() {

							@Override
							public void run() {
								nextAction();
							}
						})));
	}

	private void helpText(StoryScript script) {
		Logger.debug("story help text");
		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] text = script.getHelpSentence(rootStage.gameData.sessionData.lang);
		// attribute goes straight to showHelpText; the script continues when the help layer runs
		// the callback.
		rootStage.helpLayer.showHelpText(title, text, script.attribute, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void helpWindow(StoryScript script) {
		Logger.debug("story help window");
		String[] images = script.image_file;
		String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
		String[] text = script.getHelpSentence(rootStage.gameData.sessionData.lang);
		// target_id is passed as the first argument of showHelpWindow along with the row's image
		// files.
		rootStage.helpLayer.showHelpWindow(script.target_id, images, title, text, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * True from a startHome that found rows until end runs.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * init is called at ACTION_STORY_START, onProgram for each ACTION_PROGRAM row, and onComplete
	 * after the last row.
	 */
	public interface HomeScriptListener {
		void init();

		void onComplete();

		void onProgram(StoryScript script);
	}
}
