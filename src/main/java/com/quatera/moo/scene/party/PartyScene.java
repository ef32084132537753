/*
 * Builds and runs the party screen over the farm: a scaled background group holding the table, a
 * side window, a strip of candidate charas and a close button. Two drag objects connect these
 * parts. Candidates dragged onto table locations are invited through PartyModel, and seated charas
 * can be swapped between locations or dragged off the table to release them. PartyModel reports
 * each change through onUpdateInvitationChara, which refreshes the window and the strip. Most
 * methods use components created in init. startParty hides the controls and plays the zoom
 * sequence, and two tutorial flows can take over input.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.PartyData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.party.candidate.CandidateChara;
import com.quatera.moo.scene.party.candidate.LocationOfCandidateChara;
import com.quatera.moo.scene.party.model.PartyModel;
import com.quatera.moo.scene.party.table.Location;
import com.quatera.moo.scene.party.table.PartyTable;
import com.quatera.moo.scene.party.table.SelectedChara;
import com.quatera.moo.scene.party.tutorial.TutorialComponent;
import com.quatera.moo.scene.party.window.PartyWindow;

public class PartyScene extends SceneObject implements PartyModel.Callback {
	public static final float CHARA_SCALE = 0.55f;
	public static final float BASE_SCALE = 1.35f;
	public static final float ZOOM_SCALE = 1.485f;

	public static final float FONT_SIZE_M = 18;
	public static final float FONT_SIZE_L = 24;

	/**
	 * Holds the background image and the table. Its centred origin makes BASE_SCALE and the later
	 * zoom grow it around its middle.
	 */
	private final Group base = new Group();
	/**
	 * Drag object for moving a candidate from the bottom strip onto a table location.
	 */
	private final DragAndDrop2 candidateCharaDrag = new DragAndDrop2();
	/**
	 * Drag object for moving a seated chara between locations or off the table.
	 */
	private final DragAndDrop2 selectedCharaDrag = new DragAndDrop2();
	private WavyBorderObject wavy;
	private LocationOfCandidateChara locationOfCandidate;
	private PartyTable table;
	private PartyWindow window;
	private CloseButton closeButton;
	public final FarmScene farmScene;
	private final PartyModel model;
	/**
	 * Set once startParty runs. onBack checks it, so back does nothing during the party sequence.
	 */
	private boolean isStartParty = false;
	/**
	 * Starts hidden. When shown, it covers the full game area above the actors added before it,
	 * and its listener takes touches there.
	 */
	public final Group blockLayer = new Group();
	private TutorialComponent tutorialComponent;
	/**
	 * True while the material-item story runs. It blocks onBack until the story completes.
	 */
	private boolean killBackButton;

	public PartyScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.model = new PartyModel(rootStage.gameData, this);
	}

	@Override
	protected void init(Group contentsLayer) {
		rootStage.bgmManager.play("event");
		PartyManager.displayedFirstTimeSettingOn(rootStage.gameData);

		initDragAndDrop();

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY);
		// Blocks until every queued asset, including the atlas just requested, is loaded, so the
		// atlas fetched below is ready.
		rootStage.assetManager.finishLoading();

		// Takes the parent's size, so the scene must already be attached when init runs.
		setSize(getParent().getWidth(), getParent().getHeight());
		base.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		base.setOrigin(Align.center);
		contentsLayer.addActor(base);

		// Background
		PositionUtil.setAnchor(base, Align.left, -256.5f, (768 - RootStage.GAME_HEIGHT) * 0.21f);
		base.setScale(BASE_SCALE);
		final TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/dinner_illust_back.txt"))
				.findRegion("dinner_illust_back");
		final AtlasImage image = new AtlasImage(ar);
		base.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		// Table
		table = new PartyTable(rootStage, this);
		base.addActor(table);
		PositionUtil.setCenter(table, -115, -20);
		if (farmScene.iconLayer.isWideModeLayout()) {
			// In wide layout the table is scaled by stage height over 575 and nudged. For example,
			// a height of 460 gives scale 0.8 and a downward move of 6% of the table height (0.2 ×
			// 0.3).
			final float scale = rootStage.getHeight() / 575f;
			table.setScale(scale);
			table.moveBy(0f, -table.getHeight() * (1f - scale) * 0.3f);
		}
		autoDisposables.add(table);

		// Toggleable window component on the right side of the screen
		window = new PartyWindow(rootStage, this);
		contentsLayer.addActor(window);
		// A window taller than GAME_HEIGHT minus 175 is scaled down to exactly that height and
		// anchored further from the right edge. A shorter window keeps its size.
		final float maxWindowViewHeight = RootStage.GAME_HEIGHT - 175;
		if (window.getHeight() > maxWindowViewHeight) {
			window.setScale(maxWindowViewHeight / window.getHeight());
			PositionUtil.setAnchor(window, Align.right, -90, 78);
			Logger.debug("adjusted detail window to wide display, scale = "
					+ window.getScaleX());
		} else {
			PositionUtil.setAnchor(window, Align.right, -40, 73);
		}
		autoDisposables.add(window);

		// Recalculate the reward items before the material tutorial
		if (!farmScene.isTutorial_2() &&
				PartyManager.shouldStartMaterialTutorial(rootStage)) {
			// This runs under the same condition that starts the material tutorial at the end of
			// init. The reward list is rebuilt and its timestamp reset before addRewardItemToChara
			// is called.
			final PartyData data = rootStage.gameData.userData.party_data;
			data.rewardItem.clear();
			data.rewardItem = PartyLogic.calcRewardItem(rootStage.gameData);
			data.update_reward_item_millis = System.currentTimeMillis();
		}

		PartyManager.addRewardItemToChara(rootStage);

		wavy = new WavyBorderObject(rootStage, getWidth(), 130);
		wavy.setColor(1, 1, 1, 0.5f);
		contentsLayer.addActor(wavy);
		PositionUtil.setAnchor(wavy, Align.bottom, 0, 0);

		// Candidates are gathered before the strip is built, because LocationOfCandidateChara
		// receives the list in its constructor.
		Array<Chara> charas = getCandidateChara();
		locationOfCandidate = new LocationOfCandidateChara(rootStage, this, charas);
		contentsLayer.addActor(locationOfCandidate);
		PositionUtil.setAnchor(locationOfCandidate, Align.bottom, 0, 0);
		autoDisposables.add(locationOfCandidate);

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		contentsLayer.addActor(closeButton);
		closeButton.setScale(0.375f);
		// The offsets from PositionUtil.IPhoneX push the button further in from the top-right
		// corner.
		PositionUtil.setAnchor(closeButton, Align.topRight,
				-5f - PositionUtil.IPhoneX.getCornerOffsetX(),
				-5f - PositionUtil.IPhoneX.getCornerOffsetY());

		// prevent input event to all actors.
		blockLayer.setVisible(false);
		blockLayer.addListener(new InputListener());
		blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentsLayer.addActor(blockLayer);
		PositionUtil.setCenter(blockLayer, 0, 0);

		// The balloon is added after blockLayer, so it is drawn above it.
		window.deployItemInformationBalloon(rootStage);
		contentsLayer.addActor(window.balloon);
		autoDisposables.add(window.balloon);

		// Tutorial setup comes after every component exists, because initTutorial reads positions
		// from the candidate strip and the table.
		if (farmScene.isTutorial_2()) {
			initTutorial(contentsLayer);
		}

		if (!farmScene.isTutorial_2() &&
				PartyManager.shouldStartMaterialTutorial(rootStage)) {
			startMaterialItemTutorial();
		}
	}

	/**
	 * Plays a scripted demo while a full-screen layer blocks input. An arrow shows at 0 s and a
	 * finger at 2 s. At 3.5 s a large chara moves from the tutorial candidate to the table centre.
	 * At 5.5 s it is seated and invited. At 7.5 s it is taken back and released, the block layer
	 * hides, and a story arrow points at the candidate box.
	 */
	private void initTutorial(final Group contentsLayer) {
		final Group tutorialBlockLayer = new Group();
		tutorialBlockLayer.setVisible(true);
		tutorialBlockLayer.addListener(new InputListener());
		tutorialBlockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentsLayer.addActor(tutorialBlockLayer);
		PositionUtil.setCenter(tutorialBlockLayer, 0, 0);

		closeButton.setVisible(false);

		final CandidateChara sniff = locationOfCandidate.getSniff();
		// Both the start and end points are converted to stage coordinates, so the moving group
		// can be positioned directly in contentsLayer.
		final Vector2 pos1 = new Vector2(sniff.getWidth() / 2, -15);
		sniff.localToStageCoordinates(pos1);

		final Location center = table.getCenterLocation();
		final Vector2 pos2 = new Vector2(center.getWidth() / 2, 0);
		center.localToStageCoordinates(pos2);

		tutorialComponent = new TutorialComponent(rootStage, this);
		autoDisposables.add(tutorialComponent);
		contentsLayer.addActor(tutorialComponent);
		tutorialComponent.setPosition(pos1.x + 19.25f, pos1.y, Align.bottom);

		final Group charaAndFinger = tutorialComponent.getCharaAndFinger();

		// This is the same id as the single candidate that getCandidateChara returns in this
		// tutorial.
		final Chara sniffData = CharaHolder.INSTANCE.findById(4); // Sniff
		// The real candidate stays hidden while its large copy performs the demo move.
		sniff.setVisible(false);
		final Action action = Actions.sequence(Actions.sequence(// Show hint arrow.
				Actions.run(new Runnable() {
					@Override
					public void run() {
						tutorialComponent.showTutorialArrow();
					}
				}),
				Actions.delay(2,
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tutorialComponent.hideTutorialArrow();
								tutorialComponent.showFinger();
								table.showLocationBackground();
							}
						})),
				// Move Sniff.
				Actions.delay(1.5f,
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tutorialComponent.displayLargeChara();
								ItemMoveAction goToTable = new ItemMoveAction(pos2.x, pos2.y);
								goToTable.setAlignment(Align.bottom);
								charaAndFinger.addAction(goToTable);
								contentsLayer.addActor(charaAndFinger);
								charaAndFinger.setPosition(pos1.x + 19.25f, pos1.y, Align.bottom);
							}
						})),
				// Place Sniff at the table.
				Actions.delay(2,
						Actions.run(new Runnable() {
							@Override
							public void run() {
								center.deployChara(sniffData);

								tutorialComponent.remove();
								charaAndFinger.remove();

								table.hideLocationBackground();

								model.inviteChara(sniffData);
							}
						})),
				// Take Sniff back and point at its candidate box.
				Actions.delay(2,
						Actions.run(new Runnable() {
							@Override
							public void run() {
								center.removeChara();

								// move the arrow to the top of Sniff box.
								final Group wrapper = new Group();
								// A scale of 1 / CHARA_SCALE (about 1.82) cancels a CHARA_SCALE
								// scaling on the parent.
								wrapper.setScale(1 / PartyScene.CHARA_SCALE);
								sniff.setVisible(true);
								sniff.addActor(wrapper);
								PositionUtil.setAnchor(wrapper, Align.bottom, 0, 0);
								farmScene.storyManager.addArrow(wrapper);
								farmScene.storyManager.currentArrow.setPosition(
										wrapper.getWidth() / 2, 154.8f, Align.bottom);

								// Matches the earlier invite, so the demo ends with no chara
								// invited in the model.
								model.releaseChara(sniffData);
								tutorialBlockLayer.setVisible(false);
							}
						}))));
		contentsLayer.addAction(action);
	}

	/**
	 * In tutorial 2 the list holds only chara 4. Otherwise it holds every chara that is not a base
	 * chara and whose collection status is not FRIEND, in findAll order. The list may be empty.
	 */
	private Array<Chara> getCandidateChara() {
		final Array<Chara> charas;
		if (farmScene.isTutorial_2()) {
			Chara c = CharaHolder.INSTANCE.findById(4);
			charas = new Array<Chara>(Array.with(c));
		} else {
			charas = new Array<Chara>();
			for (Chara chara : CharaHolder.INSTANCE.findAll()) {
				if (!PartyLogic.isBaseChara(chara)) {
					CollectionManager.CharaStatus status =
							CollectionManager.getCharaStatus(rootStage.gameData, chara.id);
					if (status != CollectionManager.CharaStatus.FRIEND) {
						charas.add(chara);
					}
				}
			}
		}
		return charas;
	}

	@Override
	protected void dispose() {
		// Unloads the atlas set loaded at the start of init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY);
	}

	@Override
	public void closeScene() {
		// Cancels any in-progress drag on both drag objects before the farm music returns and the
		// scene closes.
		candidateCharaDrag.cancelDrag();
		selectedCharaDrag.cancelDrag();
		farmScene.playFarmBgm(rootStage.gameData);
		super.closeScene();
	}

	public void startParty() {
		// Blocks onBack from here on. Clearing both drag objects removes all sources and targets,
		// so no further drag can start.
		isStartParty = true;
		candidateCharaDrag.clear();
		selectedCharaDrag.clear();

		if (farmScene.isTutorial_2()) {
			farmScene.storyManager.next();
		}

		closeButton.setVisible(false);
		window.setVisible(false);
		locationOfCandidate.setVisible(false);
		wavy.setVisible(false);
		table.hideCharaState();

		farmScene.mainStatus.setVisible(false);

		// The zoom starts only after the table's item jump calls back. On base it then runs: a 1 s
		// pause, a 2 s zoom from 1.35 to 1.485 (10% larger) while moving 143 right and 50 down, 1
		// s, the item effects, 1 s, then HeartUpEffect over the selected charas.
		table.jumpItem(new Runnable() {
			@Override
			public void run() {
				final Action action = Actions.sequence(
						Actions.delay(1),
						Actions.parallel(
								Actions.scaleTo(ZOOM_SCALE, ZOOM_SCALE, 2, Interpolation.pow3Out),
								Actions.moveBy(143, -50, 2, Interpolation.pow3Out)),
						Actions.delay(1),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								table.hideKirakiraEffect();
								table.sparkEffect();
								table.hideItems();
							}
						}),
						Actions.delay(1),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								contentLayer.addActor(
										new HeartUpEffect(table.getSelectedCharas(), PartyScene.this));
							}
						}));
				base.addAction(action);
			}
		});
	}

	@Override
	protected void onBack() {
		// Back is ignored in tutorial 2, after startParty, and while the material-item story runs.
		if (!farmScene.isTutorial_2() && !isStartParty &&
				!killBackButton) {
			super.onBack();
		}
	}

	public PartyModel getModel() {
		return model;
	}

	////////////////////////////
	///// Callback
	////////////////////////////

	@Override
	public void onUpdateInvitationChara() {
		// PartyModel calls this after an invitation change. It refreshes the window and each
		// candidate's status.
		window.update();
		locationOfCandidate.updateCharaStatus();
	}

	////////////////////////////
	///// DragAndDrop related
	////////////////////////////

	public void registerCandidateDragSource(final CandidateChara chara) {
		// candidate chara
		candidateCharaDrag.addSource(new DragAndDrop.Source(chara) {
			@Override
			public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
				// During tutorial 2 the story arrow hides for the drag, and dragStop shows it
				// again.
				if (farmScene.isTutorial_2()) {
					farmScene.storyManager.currentArrow.setVisible(false);
				}

				chara.balloon.setVisible(false);
				// The scale is reset to 1 and the strip image is hidden, so only the payload image
				// follows the pointer.
				chara.setScale(1f);
				chara.hideCharaImage();
				// Candidate payloads are never flipped, and their placement is set on
				// candidateCharaDrag.
				return createPayload(chara.chara, false, true);
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
				if (farmScene.isTutorial_2()) {
					farmScene.storyManager.currentArrow.setVisible(true);
				}

				table.hideLocationBackground();
				chara.showCharaImage();
				chara.status.showEventIconIfEventTarget();
			}
		});
		// This offset is replaced at each drag start, because createPayload sets the drag actor
		// position again.
		candidateCharaDrag.setDragActorPosition(chara.getWidth(), -chara.getHeight());
	}

	public void registerCandidateDragTarget(final Location target) {
		// candidate chara
		candidateCharaDrag.addTarget(new DragAndDrop.Target(target) {
			@Override
			public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				// Returning true accepts every payload. The highlight stays until reset is called.
				target.brightBackground();
				return true;
			}

			@Override
			public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
				target.normalBackground();
			}

			@Override
			public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				// Any drop other than a CandidateChara onto a Location is ignored.
				if (getActor() instanceof Location && source.getActor() instanceof CandidateChara) {
					if (farmScene.isTutorial_2()) {
						window.setTutorialArrow();
					}

					final Location location = (Location) getActor();
					final CandidateChara chara = (CandidateChara) source.getActor();
					dropChara(location, chara);
				}
			}
		});
	}

	public void registerSelectedDragAndDropSource(final Location source) {
		selectedCharaDrag.addSource(new DragAndDrop.Source(source) {
			@Override
			public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
				// Returning null cancels the drag, so nothing can be dragged off the table in
				// tutorial 2 or from an empty location.
				if (!farmScene.isTutorial_2() && getActor() instanceof Location) {
					final Location location = (Location) getActor();
					if (!location.isEmpty()) {
						rootStage.seManager.play("se/hold.wav");

						table.showLocationBackground();
						// The seated chara is hidden while its payload copy is dragged, and the
						// copy keeps the chara's flip.
						location.setLocationVisible(false);
						return createPayload(
								location.getDeployedCharaData(),
								location.isFlip(),
								false);
					}
				}
				return null;
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
				table.hideLocationBackground();
				final Location location = (Location) getActor();
				location.setLocationVisible(true);
				// If the drop lands on no target and the location is still occupied, the chara is
				// released from the model and the seat cleared. A drop onto another location gives
				// a non-null target and skips this.
				if (getActor() instanceof Location && target == null && !location.isEmpty()) {
					rootStage.seManager.play("se/dialog2.wav");

					// 招待解除
					model.releaseChara(location.getDeployedCharaData());
					location.removeChara();
				}
			}
		});
	}

	public void registerSelectedDragAndDropTarget(final Location target) {
		selectedCharaDrag.addTarget(new DragAndDrop.Target(target) {
			@Override
			public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				target.brightBackground();
				return true;
			}

			@Override
			public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
				target.normalBackground();
			}

			@Override
			public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				// Only moves between locations are handled here, and no model call is made, so the
				// set of invited charas stays the same.
				if (getActor() instanceof Location && source.getActor() instanceof Location) {
					final Location src = (Location) source.getActor();
					if (!src.isEmpty()) {
						final Location target = (Location) getActor();
						if (target != src) {
							rootStage.seManager.play("se/hold.wav");
							// An empty target takes the chara, and an occupied one swaps. For
							// example, A dragged from slot 1 onto slot 2 holding B leaves B in
							// slot 1 and A in slot 2. The target's chara is saved in tmp before it
							// is removed.
							if (target.isEmpty()) {
								target.redeployChara(src.getDeployedChara());
								src.removeChara();
							} else {
								final SelectedChara tmp = target.getDeployedChara();
								target.removeChara();
								target.redeployChara(src.getDeployedChara());
								src.removeChara();
								src.redeployChara(tmp);
							}
						}
					}
				}
			}
		});
	}

	private DragAndDrop.Payload createPayload(Chara chara, boolean isFlip, boolean isCandidate) {
		DragAndDrop.Payload payload = new DragAndDrop.Payload();

		final TextureAtlas.AtlasRegion ar = PartyUtil.getRegionStandingChara(rootStage, chara);
		final CharaImage image = new CharaImage(rootStage.assetManager, chara, Align.left);
		image.setFlip(isFlip);
		image.setOrigin(Align.top);
		image.setScale(0.7425f);
		payload.setDragActor(image);

		// The offset is set on the whole drag object, so it applies to this drag and replaces any
		// earlier value.
		final DragAndDrop drop = isCandidate ? candidateCharaDrag : selectedCharaDrag;
		final float scale = image.getScaleX();
		// X centres the grab point on the image. Y is derived from the atlas region's offsetY and
		// height, scaled like the image, minus the unscaled image height.
		drop.setDragActorPosition(
				image.getWidth() / 2,
				(image.getHeight() * scale) - (ar.offsetY * scale) - ((ar.getRegionHeight() * scale) / 2) - image.getHeight());
		return payload;
	}

	/**
	 * release the chara already at the location, then invite and deploy the candidate
	 *
	 * @param location Location to put a chara
	 * @param chara    the chara that candidate
	 */
	private void dropChara(Location location, CandidateChara chara) {
		// The displaced chara is released and removed before the new one is invited and deployed,
		// which keeps the model and the table in step.
		if (!location.isEmpty()) {
			model.releaseChara(location.getDeployedCharaData());
			location.removeChara();
		}
		model.inviteChara(chara.chara);
		location.deployChara(chara.chara);
		rootStage.seManager.play("se/hold.wav");
	}

	private void initDragAndDrop() {
		// A candidate drag starts only once the touch leaves a 50-unit tap square. Seated charas
		// use 0, so any movement starts their drag.
		candidateCharaDrag.setTapSquareSize(50);
		candidateCharaDrag.getDragActor();
		// Drag actors may leave the stage bounds, and no touch offset is added.
		candidateCharaDrag.setKeepWithinStage(false);
		candidateCharaDrag.setTouchOffset(0, 0);

		selectedCharaDrag.setTapSquareSize(0);
		selectedCharaDrag.setKeepWithinStage(false);
		selectedCharaDrag.setTouchOffset(0, 0);
	}

	/**
	 * Lets child components add to the same list that init fills, so their disposables are handled
	 * along with the scene's.
	 */
	public void addAutoDisposables(Disposable d) {
		autoDisposables.add(d);
	}

	public void showLocationBackground() {
		table.showLocationBackground();
	}

	public void hideLocationBackground() {
		table.hideLocationBackground();
	}

	private void startMaterialItemTutorial() {
		// Back and close stay disabled until onComplete runs.
		killBackButton = true;
		closeButton.setVisible(false);

		final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
		contentLayer.addActor(storyTalkLayer);
		farmScene.storyManager.start(storyTalkLayer, StoryId.PARTY_MATERIAL_ITEM,
				new StoryManager.ScriptListener() {
					@Override
					public void init() {
						Logger.debug("storyId=29 story init");
					}

					@Override
					public void onProgram(StoryScript script) {
						// Scripts with target_id 5 or 100 save that value as story progress and
						// advance the story. Other ids are ignored.
						switch (script.target_id) {
							case 5:
								script5();
								break;
							case 100:
								script100();
								break;
							default:
								break;
						}
					}

					private void script5() {
						UserDataManager.setStoryProgress(rootStage.gameData,
								StoryId.PARTY_MATERIAL_ITEM, 5);
						farmScene.storyManager.nextAction();
					}

					private void script100() {
						UserDataManager.setStoryProgress(rootStage.gameData,
								StoryId.PARTY_MATERIAL_ITEM, 100);
						farmScene.storyManager.nextAction();
					}

					@Override
					public void onComplete() {
						// Re-enables back and close, and stops the party button from blinking.
						killBackButton = false;
						closeButton.setVisible(true);
						farmScene.iconLayer.farmIconLayer.partyButton.setBlink(false);
						Logger.debug("storyId=29 story complete");
					}
				});
	}
}
