/*
 * Builds the single scene2d stage that hosts the whole game. The constructor registers loaders for
 * ".dat2" assets, creates the shared GameData, stacks fixed layers in draw order (scenes, popups,
 * status, help, effects, debug, input blocker, fade) and opens the logo scene. setRootScene
 * replaces whatever scene rootLayer holds and restarts backStack, and SceneObject pushes overlays
 * onto that same stack, so the Delete key's back() acts on the newest entry. Each frame, act
 * drives the connection manager and throttled BGM updates, and draw serves the single pending
 * screenshot request after rendering.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.TextureProvider;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader2;
import com.quatera.moo.framework.loaders.CryptoTextureLoader2;
import com.quatera.moo.logic.BgmManager;
import com.quatera.moo.logic.SeManager;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.logo.LogoScene;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewNyoroIslandScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;
import com.quatera.moo.scene.title.TitleScene;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RootStage extends Stage {
	public static boolean usePreload = false;
	public static volatile int DEBUG_TILE_MODE = 0;
	public static int GAME_WIDTH;
	public static int GAME_HEIGHT;
	public static float GAME_SCALE;
	public static int textureSize = 1;
	/**
	 * Chooses the bytes-per-pixel estimate that debugVram uses for textures not backed by a
	 * Pixmap: 0 counts 4, 1 counts 0.5 and 2 counts 1; any other value keeps the default of 4.
	 */
	public static int textureFormat = 0;
	public static ShapeRenderer SHAPE_RENDERER;
	public static boolean isIPhoneX = false;
	public BgmManager bgmManager;
	public SeManager seManager;
	/**
	 * Scenes in the order they were shown; back() acts on the last one. setRootScene resets it to
	 * the new root alone, showScene pushes onto it and closeImpl pops from it.
	 */
	public Array<SceneObject> backStack = new Array<SceneObject>();
	public Group rootLayer = new Group();
	public PopupLayer popupLayer = new PopupLayer(this);
	public HelpLayer helpLayer = new HelpLayer(this);
	public Group mainStatusLayer = new Group();
	public EffectLayer effectLayer;
	public final BitmapFontManager bitmapFontManager;

	/**
	 * Holds at most one callback, because addScreenshotRequirement refuses new ones while one
	 * waits; draw consumes it.
	 */
	private final Array<CaptureCallback> screenshotRequirements = new Array<>();
	public DebugLayer debugLayer;
	public int debugMode = 1;
	public LoadingLayer loadingLayer;
	/**
	 * A full-size layer added above the scene and popup layers; while it is visible, touches land
	 * on it instead of the layers below, which is how open and close animations stop input.
	 */
	public Group blockLayer = new Group();
	public FadeLayer fadeLayer;
	/**
	 * Subclassed so that in debug packages every finishLoading and unload logs an estimate of
	 * texture memory.
	 */
	public AssetManager assetManager = new AssetManager() {
		private final Array<Texture> result = new Array<>(Texture.class);

		@Override
		public void finishLoading() {
			super.finishLoading();
			debugVram();
		}

		@Override
		public synchronized void unload(String fileName) {
			super.unload(fileName);
			debugVram();
		}

		// Sums width × height × bytes-per-pixel over all loaded textures, skipping those that
		// TextureProvider reports as force-unloaded. Pixmap-backed textures use their own format
		// and others use textureFormat; for example, a 1024×1024 RGBA4444 pixmap adds 2 MB.
		private void debugVram() {
			if (PackageType.isDebugModePackage()) {
				result.clear();
				getAll(Texture.class, result);
				int size = 0;
				ObjectSet<Texture> forceUnloadedTextures = TextureProvider.getUnloadedTextures();// 強制的にunloadされたものを除外する

				for (Texture tex : result.toArray()) {
					if (forceUnloadedTextures.contains(tex)) {
						Logger.debug("強制的にunloadされている" + tex.toString() + "分はtexture memory計算にカウントしない");
						continue;
					}
					float bytes = 4;
					if (tex.getTextureData().getType() == TextureData.TextureDataType.Pixmap) {
						switch (tex.getTextureData().getFormat()) {
							case Alpha:
								bytes = 1;
								break;
							case RGBA4444:
							case RGB565:
								bytes = 2;
								break;
							case RGB888:
							case RGBA8888:
							default:
								bytes = 4;
								break;

						}
					} else {
						switch (RootStage.textureFormat) {
							case 0:
								bytes = 4;
								break;
							case 1:
								bytes = 0.5f;
								break;
							case 2:
								bytes = 4 * 0.25f;
								break;
						}
					}
					// The compound assignment truncates the float sum back into the int total on
					// each texture.
					size += tex.getWidth() * tex.getHeight() * bytes;
				}
				// Integer division floors the result to whole megabytes, so 2.9 MB is logged as 2.
				Logger.debug("★texture memory:" + size / 1024 / 1024 + "MB");
			}
		}
	};

	public final Environment environment;
	public SaveDataManager saveDataManager;
	public final GameData gameData;
	public final ConnectionManager connectionManager;

	public RootStage(final Environment environment) {
		// The viewport reads GAME_WIDTH and GAME_HEIGHT here, so both must be set before a
		// RootStage is constructed.
		super(new FitViewport(GAME_WIDTH, GAME_HEIGHT));
		// Registers the manager with Texture so that managed textures can be reloaded through it
		// after a GL context loss.
		Texture.setAssetManager(assetManager);
		{
			// Resolves every name as an absolute path, so both crypto loaders read files by full
			// path rather than from internal assets.
			FileHandleResolver dlResolver = new FileHandleResolver() {
				@Override
				public FileHandle resolve(String fileName) {
					return Gdx.files.getFileHandle(fileName, Files.FileType.Absolute);
				}
			};
			{
				CryptoTextureAtlasLoader2 loader = new CryptoTextureAtlasLoader2(dlResolver);
				// AssetManager picks the loader with the longest matching suffix, so "x.txt.dat2"
				// goes to the atlas loader even though it also ends in ".dat2".
				assetManager.setLoader(TextureAtlas.class, ".txt.dat2", loader);
			}
			{
				CryptoTextureLoader2 loader = new CryptoTextureLoader2(dlResolver);
				assetManager.setLoader(Texture.class, ".dat2", loader);
			}
		}
		this.environment = environment;
		{ // SaveData関連
			saveDataManager = new SaveDataManager();
			CoreData coreData = new CoreData();
			UserData userData = new UserData();
			SessionData sessionData = new SessionData();
			sessionData.lang = environment.getLang();
			LocalSaveData localData = saveDataManager.getLocalSaveData();
			// Rows are indexed by map height and columns by map width; every cell starts out null.
			TileData[][] tileArray = new TileData[Constants.MAP_TILE_HEIGHT][Constants.MAP_TILE_WIDTH];
			gameData = new GameData(coreData, userData, tileArray, sessionData, localData);
		}
		// This must run before setRootScene below, because initInternal creates a FillRectObject
		// for the first scene.
		FillRectObject.initTexture();
		SHAPE_RENDERER = new ShapeRenderer();
		// Actors added later draw on top and are hit first, so the order of the addActor calls
		// sets the layering.
		rootLayer.setSize(getWidth(), getHeight());
		addActor(rootLayer);
		addActor(popupLayer);
		popupLayer.setSize(getWidth(), getHeight());
		addActor(mainStatusLayer);
		mainStatusLayer.setSize(getWidth(), getHeight());
		mainStatusLayer.setTouchable(Touchable.childrenOnly);
		{ // ヘルプ表示
			addActor(helpLayer);
			helpLayer.setSize(getWidth(), getHeight());
			helpLayer.setTouchable(Touchable.childrenOnly);
		}
		{ // エフェクト
			addActor(effectLayer = new EffectLayer(this));
			effectLayer.setSize(getWidth(), getHeight());
		}
		{ // デバッグ
			addActor(debugLayer = new DebugLayer(this));
		}
		{ // ブロッカー
			blockLayer.setSize(getWidth(), getHeight());
			blockLayer.addListener(new InputListener());
			addActor(blockLayer);
			blockLayer.setVisible(false);
		}
		{ // フェード
			fadeLayer = new FadeLayer(this);
			addActor(fadeLayer);
			fadeLayer.setVisible(false);
		}
		{ // 各種マネージャ
			// The ResourceManager is initialized before the logo scene is built and shown.
			ResourceManager.INSTANCE.init(this);
			ResourceManager.INSTANCE.beforeLogo();
		}
		// 初期画面
		{
			SceneObject logo = new LogoScene(this);
			// This needs effectLayer to exist already, because setRootScene clears it first.
			setRootScene(logo);
		}
		// キーイベント
		addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// The Delete key runs back(); every other key goes to zoom, which only acts on
				// LEFT and RIGHT.
				if (event.getKeyCode() == Input.Keys.DEL) {
					back();
				} else {
					zoom(event, event.getCharacter());
				}
				return true;
			}
		});
		connectionManager = new ConnectionManager(this);
		bitmapFontManager = new BitmapFontManager();
	}

	public Environment getEnvironment() {
		return environment;
	}

	@Override
	public void dispose() {
		super.dispose();
		debugLayer.dispose();
		// The static renderer is disposed and its reference set to null; the next RootStage
		// constructor creates a new one.
		SHAPE_RENDERER.dispose();
		SHAPE_RENDERER = null;
		ShaderProgramHolder.dispose();
		// bgmManager is never assigned in this class, so it may still be null here.
		if (bgmManager != null) bgmManager.dispose();
		bitmapFontManager.dispose();
	}

	/**
	 * 新しくシーンを表示する
	 */
	public void setRootScene(SceneObject newScene) {
		// Disposes every SceneObject child of rootLayer, swaps in newScene and resets backStack to
		// hold only that scene, dropping entries pushed by earlier scenes.
		effectLayer.clearEffectLayer(); // clearを自動化
		// 現シーンをすべてdisposeする
		for (Actor actor : rootLayer.getChildren()) {
			if (actor instanceof SceneObject) {
				SceneObject scene = (SceneObject) actor;
				scene.disposeInternal();
			}
		}
		rootLayer.clear();
		// The scene is added before initInternal because that method sizes the scene from its
		// parent.
		rootLayer.addActor(newScene);
		newScene.initInternal();
		backStack.clear();
		pushStack(newScene);
	}

	public void postQueue(SceneObject scene) {
		popupLayer.post(scene);
	}

	public void pushStack(SceneObject scene) {
		backStack.add(scene);
	}

	public SceneObject popStack() {
		return backStack.pop();
	}

	/**
	 * Checks for an empty stack at call time, then defers the work to the next frame. It does
	 * nothing while the loading layer is visible; otherwise the top scene's backInternal decides
	 * what to do.
	 */
	public void back() {
		if (backStack.size > 0) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (loadingLayer != null && loadingLayer.isVisible()) {// ロードレイヤーが動作している場合はバックさせない
						//do nothing
					} else {
						SceneObject sceneObject = backStack.peek();
						sceneObject.backInternal();
					}
				}
			});
		}
	}

	private void zoom(InputEvent event, char character) {
		Group g = getRoot();
		zoomChildren(g, event, character);
	}

	/**
	 * 次の階層までのzoom
	 *
	 * @param g group
	 * @param event event
	 * @param character character
	 */
	private void zoomChildren(Group g, InputEvent event, char character) {
		// Searches g's descendants by actor name in a fixed priority (view island, view home, view
		// farm, island, home, farm), and the first match alone handles the key. Only the first two
		// checks also require visibility, and a scene is found only if its actor name equals the
		// string looked up.
		Actor viewIsland = g.findActor(ViewNyoroIslandScene.class.getSimpleName());
		if (viewIsland instanceof ViewNyoroIslandScene && viewIsland.isVisible()) {
			ViewNyoroIslandScene viewIslandScene = (ViewNyoroIslandScene) viewIsland;
			switch (event.getKeyCode()) {
				case Input.Keys.LEFT:
					// Each key makes two calls: first (-1, -1f), then (1, factor), with factor 0.9
					// for LEFT and 1.1 for RIGHT.
					viewIslandScene.nyoroIslandZoom(-1, -1f);
					viewIslandScene.nyoroIslandZoom(1, 0.9f);
					break;
				case Input.Keys.RIGHT:
					viewIslandScene.nyoroIslandZoom(-1, -1f);
					viewIslandScene.nyoroIslandZoom(1, 1.1f);
					break;
				default:
					break;
			}
		} else {
			Actor viewHome = g.findActor(ViewHomeScene.class.getSimpleName());
			if (viewHome instanceof ViewHomeScene && viewHome.isVisible()) {
				ViewHomeScene viewHomeScene = (ViewHomeScene) viewHome;
				switch (event.getKeyCode()) {
					case Input.Keys.LEFT:
						viewHomeScene.homeZoom(-1, -1f);
						viewHomeScene.homeZoom(1, 0.9f);
						break;
					case Input.Keys.RIGHT:
						viewHomeScene.homeZoom(-1, -1f);
						viewHomeScene.homeZoom(1, 1.1f);
						break;
					default:
						break;
				}
			} else {
				Actor view = g.findActor("ViewFarmScene");
				if (view instanceof ViewFarmScene) {
					ViewFarmScene viewFarmScene = (ViewFarmScene) view;
					switch (event.getKeyCode()) {
						case Input.Keys.LEFT:
							viewFarmScene.farmZoom(-1, -1f);
							viewFarmScene.farmZoom(1, 0.9f);
							break;
						case Input.Keys.RIGHT:
							viewFarmScene.farmZoom(-1, -1f);
							viewFarmScene.farmZoom(1, 1.1f);
							break;
						default:
							break;
					}
				} else {
					Actor nyoroIsland = g.findActor(NyoroIslandScene.class.getSimpleName());
					if (nyoroIsland != null && nyoroIsland instanceof NyoroIslandScene) {
						NyoroIslandScene nyoroIslandScene = (NyoroIslandScene) nyoroIsland;
						switch (event.getKeyCode()) {
							case Input.Keys.LEFT:
								nyoroIslandScene.nyoroIslandZoom(-1, -1f);
								nyoroIslandScene.nyoroIslandZoom(1, 0.9f);
								break;
							case Input.Keys.RIGHT:
								nyoroIslandScene.nyoroIslandZoom(-1, -1f);
								nyoroIslandScene.nyoroIslandZoom(1, 1.1f);
								break;
							default:
								break;
						}
					} else {
						Actor home = g.findActor(HomeScene.class.getSimpleName());
						if (home != null && home instanceof HomeScene) {
							HomeScene homeScene = (HomeScene) home;
							switch (event.getKeyCode()) {
								case Input.Keys.LEFT:
									homeScene.homeZoom(-1, -1f);
									homeScene.homeZoom(1, 0.9f);
									break;
								case Input.Keys.RIGHT:
									homeScene.homeZoom(-1, -1f);
									homeScene.homeZoom(1, 1.1f);
									break;
								default:
									break;
							}
						} else {
							Actor farmActor = g.findActor("FarmScene");
							if (farmActor instanceof FarmScene) {
								FarmScene farmScene = (FarmScene) farmActor;
								switch (event.getKeyCode()) {
									case Input.Keys.LEFT:
										farmScene.farmZoom(-1, -1f);
										farmScene.farmZoom(1, 0.9f);
										break;
									case Input.Keys.RIGHT:
										farmScene.farmZoom(-1, -1f);
										farmScene.farmZoom(1, 1.1f);
										break;
									default:
										break;
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// An exception thrown during dispatch is logged and the app exits, and the touch is
		// reported as unhandled; touchDragged and touchUp below behave the same way.
		try {
			return super.touchDown(screenX, screenY, pointer, button);
		} catch (Exception ex) {
			Logger.debug("touch down ", ex);
			Gdx.app.exit();
			return false;
		}
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		try {
			return super.touchDragged(screenX, screenY, pointer);
		} catch (Exception ex) {
			Logger.debug("touch dragged ", ex);
			Gdx.app.exit();
			return false;
		}
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		try {
			return super.touchUp(screenX, screenY, pointer, button);
		} catch (Exception ex) {
			Logger.debug("touch up ", ex);
			Gdx.app.exit();
			return false;
		}
	}

	private float actTime;

	@Override
	public void act(float delta) {
		super.act(delta);
		connectionManager.act(delta);
		// BGM updates happen only once more than 0.1 s has built up, and the timer then resets to
		// 0 so the excess is dropped; at 60 fps this is about every six or seven frames. The
		// manager receives only the current frame's delta.
		actTime += delta;
		if (actTime > 0.1f) {
			actTime = 0f;
			if (bgmManager != null) {
				bgmManager.act(delta);
			}
		}
	}

	public void goToTitle() {
		// Save data is sent before the scene is replaced, and the title scene starts with a fresh
		// back stack.
		saveDataManager.sendSaveData(this);
		SceneObject title = new TitleScene(this);
		setRootScene(title);
	}

	@Override
	public void draw() {
		super.draw();
		// Reading the back buffer right after super.draw captures the frame just rendered. The
		// callback runs through environment.runGameThread, and the request is removed so each
		// request is served once.
		if (screenshotRequirements.size != 0) {
			final Pixmap screenshot = takeScreenshot(0, 0, Gdx.graphics.getBackBufferWidth(),
					Gdx.graphics.getBackBufferHeight(), true);
			final CaptureCallback callback = screenshotRequirements.get(0);
			environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(screenshot);
				}
			});
			screenshotRequirements.removeValue(callback, true);
		}
	}

	/**
	 * Generates an RGBA8888 Pixmap of the screen pixels.
	 *
	 * @param x the x position of the screen pixels to start copying from
	 * @param y the y position of the screen pixels to start copying from
	 * @param w the width of the screen pixels to copy
	 * @param h the height of the screen pixels to copy
	 * @param yDown whether to flip the rows upside down
	 * @return the Pixmap
	 */
	static private Pixmap takeScreenshot(int x, int y, int w, int h, boolean yDown) {
		// The framebuffer is read with the bottom row first, so yDown copies source row h-1-i into
		// row i. For w=2 and h=3 there are 8 bytes per line, and the source offsets 16, 8 and 0
		// fill the target offsets 0, 8 and 16.
		Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);
		if (yDown) {
			// Flip the pixmap upside down
			ByteBuffer pixels = pixmap.getPixels();
			int numBytes = w * h * 4;
			byte[] lines = new byte[numBytes];
			int numBytesPerLine = w * 4;
			for (int i = 0; i < h; i++) {
				((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			((Buffer) pixels).clear();
			// The first clear rewinds the buffer to position 0 for the write, and the second
			// rewinds it again so the Pixmap's pixels are read from the start.
			pixels.put(lines);
			((Buffer) pixels).clear();
		}
		return pixmap;
	}

	/**
	 * Only one capture can wait at a time; a request made while another is pending gets onFailure
	 * on the game thread instead of being queued.
	 */
	public void addScreenshotRequirement(final CaptureCallback callback) {
		if (screenshotRequirements.size > 0) {
			environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					callback.onFailure();
				}
			});
		} else {
			screenshotRequirements.add(callback);
		}
	}

	/**
	 * onSuccess receives the flipped RGBA8888 pixmap; nothing in this class disposes it
	 * afterwards.
	 */
	public interface CaptureCallback {
		void onSuccess(Pixmap pixmap);

		void onFailure();
	}
}
