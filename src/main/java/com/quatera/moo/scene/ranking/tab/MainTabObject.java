/*
 * Builds the main tab of a ranking event screen: a title banner with the event's end time, the
 * player's rank and point total, a map of five milestone markers joined by dotted lines with a
 * character standing on one of them, and a lower panel that shows the current milestone's task,
 * progress and reward. The constructor reads the milestone list, the current milestone and the
 * character's stored index. init() then builds every part. onShowScene() may walk the character
 * onto the map and may start the clear sequence. That sequence runs a clear effect, opens a reward
 * dialog, advances the game data when the dialog closes, reloads the markers and walks the
 * character. The fields current, moominIndex, milestoneObjects and complete are shared by all of
 * these steps, and the root stage's blockLayer is shown while the animations run.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.deco.DecoState;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.MilestoneRewardDialog;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class MainTabObject extends AbstractTabContent {
	/**
	 * Centre offsets of the five marker slots on one page, in a zigzag with x stepping by 125 and
	 * y alternating between 0 and -80. A milestone is drawn in slot index % 5, and a page starts
	 * at index / 5 * 5, so the code's paging arithmetic depends on this table having exactly five
	 * rows.
	 */
	private static final float[][] MILESTONE_POSITIONS = new float[][]{
			{-250, 0},
			{-125, -80},
			{0, 0},
			{125, -80},
			{250, 0},
	};

	private final RootStage rootStage;
	/**
	 * Every milestone, loaded once in the constructor. The code indexes this array by a
	 * milestone's index field, so it treats array position and that field as the same value.
	 */
	private final RankingEventManager.RankingEventMilestoneInfo[] milestoneInfos;

	private static final float START_NEXT_CHARA_LENGTH = 0.5f;
	private static final float START_NEXT_LINE_LENGTH = 0.75f;

	/**
	 * Left end of the dotted line that leads into the first slot. It is drawn with 15 dots.
	 */
	private static final float[] START_LINE_POSITION = new float[]{
			-343.75f,
			-60f,
	};

	/**
	 * Right end of the dotted line that leaves the fifth slot. refreshLine shows this segment only
	 * when a later page exists.
	 */
	private static final float[] NEXT_LINE_POSITION = new float[]{
			343.75f,
			-60f,
	};

	/**
	 * Where the character stands before it enters a page. It is also where the character reappears
	 * after it walks off the right edge during a page turn.
	 */
	private static final float[] START_CHARA_POSITION = new float[]{
			-312.5f, -40f
	};

	/**
	 * Off-page point on the right that the character walks to after the fifth slot before the page
	 * turns.
	 */
	private static final float[] NEXT_CHARA_POSITION = new float[]{
			312.5f, -40f
	};

	public MainTabObject(final RankingEventScene scene, final Group contentLayer) {
		super(scene, contentLayer);
		this.rootStage = scene.rootStage;
		// Loaded before init() runs, because initMap and the marker refreshes read this array.
		this.milestoneInfos = RankingEventManager.getAllMilestone(rootStage.gameData);
		this.current = RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);
		// A negative stored index means the character has not yet entered the map. startMoveMoomin
		// and refreshMoomin both test for this.
		this.moominIndex = rootStage.gameData.userData.ranking_event_data.moominIndex;
		// One 8x8 pixmap with a 6x6 white square inset by a transparent border pixel. It is the
		// source of every dot texture that drawLine creates, and it is registered for disposal
		// with the tab.
		circle = new Pixmap(8, 8, Pixmap.Format.RGBA4444);
		autoDisposables.add(circle);
		circle.setColor(Color.WHITE);
		circle.fillRectangle(1, 1, 6, 6);
	}

	@Override
	public void init() {
		initTitle();
		initRanking();
		initMap();
		initUnder();
		// Before entry moominIndex is -1, and Java integer division gives -1 / 5 = 0, so the line
		// visibility is computed for page 0.
		refreshLine(moominIndex);
		refreshMilestoneDetail();
		refreshMoomin();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
	}

	BoldEdgingTextObject rankingText;
	BoldEdgingTextObject rankingPoint;

	/**
	 * Draws two wavy panels at half scale. The left one holds the rank label and rank, and the
	 * right one holds the event icon and point total. rankingPoint is kept in a field so that
	 * refreshPoint can rewrite it later.
	 */
	private void initRanking() {
		final TextureAtlas common = scene.rootStage.assetManager.get("image/common.txt");

		final WavyRectObject wavy = new WavyRectObject(scene.rootStage);
		wavy.setSize(640, 100);
		addActor(wavy);
		PositionUtil.setCenter(wavy, -170, 80);
		wavy.setScale(0.5f);

		String text = LocalizeHolder.INSTANCE.getText("ranking_event02", "");
		final TextObject rankingLabel = new TextObject(scene.rootStage, 256, 32);
		rankingLabel.setColor(Color.BLACK);
		rankingLabel.setFont(1);
		rankingLabel.setText(text, 24, 4, -1);
		addActor(rankingLabel);
		// Positions are set relative to the tab's centre. For example, getWidth() / 2 - 320 places
		// the label 320 units left of centre.
		rankingLabel.setPosition(getWidth() / 2 - 320, getHeight() / 2 + 80, Align.left);

		text = rankingText(scene.rankingEventInfo.rank);
		rankingText = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingText);
		rankingText.setColor(TEXT_RED_COLOR);
		rankingText.setEdgeColor(Color.WHITE);
		rankingText.setFont(1);
		rankingText.setText(text, 24, Align.left, -1);
		addActor(rankingText);
		rankingText.setPosition(getWidth() / 2 - 20, getHeight() / 2 + 80, Align.right);

		final WavyRectObject wavy1 = new WavyRectObject(scene.rootStage);
		wavy1.setSize(640, 100);
		addActor(wavy1);
		wavy1.setColor(0.98039216f, 0.78431374f, 0.78431374f, 1.0f);
		PositionUtil.setCenter(wavy1, 170, 80);
		wavy1.setScale(0.5f);

		final AtlasImage icon = new AtlasImage(common.findRegion("top_button_event"));
		addActor(icon);
		PositionUtil.setCenter(icon, 50, 80);
		icon.setScale(0.5f);

		final int p = rootStage.gameData.userData.ranking_event_data.point;
		text = LocalizeHolder.INSTANCE.getText("ranking_event18", p);
		rankingPoint = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingPoint);
		rankingPoint.setColor(TEXT_RED_COLOR);
		rankingPoint.setEdgeColor(Color.WHITE);
		rankingPoint.setFont(1);
		rankingPoint.setText(text, 28, Align.left, -1);
		addActor(rankingPoint);
		rankingPoint.setPosition(getWidth() / 2 + 320, getHeight() / 2 + 80, Align.right);
	}

	@Override
	public void onShowScene() {
		startMoveMoomin();
		checkClear();
	}

	Moomin moomin;
	EventMilestone[] milestoneObjects;

	/**
	 * Draws the map background, all dotted segments and the five markers, then places the
	 * character at the start point. refreshMoomin moves it to its real slot afterwards.
	 */
	private void initMap() {
		final TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");

		final AtlasImage bg = new AtlasImage(event.findRegion("limiteve_map"));
		addActor(bg);
		PositionUtil.setCenter(bg, 0, -50);
		// Scales the background so that it is 720 units wide whatever the region's pixel width.
		bg.setScale(720 / bg.getWidth());

		// There are 15 dots on the incoming segment, 20 dots on each of the four links between
		// slots, and 15 dots on the outgoing segment. Only the outgoing segment's images are kept,
		// because only that segment changes visibility.
		drawLine(START_LINE_POSITION, MILESTONE_POSITIONS[0], 15);
		for (int i = 0; i < MILESTONE_POSITIONS.length - 1; i++) {
			drawLine(MILESTONE_POSITIONS[i], MILESTONE_POSITIONS[i + 1], 20);
		}
		nextLines = drawLine(MILESTONE_POSITIONS[MILESTONE_POSITIONS.length - 1], NEXT_LINE_POSITION, 15);

		final int mid = rootStage.gameData.userData.ranking_event_data.current_milestone;
		final RankingEventManager.RankingEventMilestoneInfo current = RankingEventManager.findMilestoneById(rootStage.gameData, mid);

		milestoneObjects = new EventMilestone[MILESTONE_POSITIONS.length];
		// Starts at the first milestone of the current milestone's page. For example, index 7
		// gives 7 / 5 * 5 = 5, so the markers show milestones 5 to 9.
		int index = current.index / 5 * 5;//モーミンの場所からまずチャプターを設定
		int i = 0;
		for (final float[] pos : MILESTONE_POSITIONS) {
			// Math.min keeps the array access in range on a short last page. With 12 milestones
			// and page start 10, the slots get infos 10, 11, 11, 11 and 11, and slots 2 to 4 are
			// hidden because indices 12 to 14 are not below 12.
			milestoneObjects[i] = new EventMilestone(milestoneInfos[Math.min(index, milestoneInfos.length - 1)]);
			milestoneObjects[i].setVisible(index < milestoneInfos.length);
			addActor(milestoneObjects[i]);
			PositionUtil.setCenter(milestoneObjects[i], pos[0], pos[1]);
			index++;
			i++;
		}
		moomin = new Moomin();
		addActor(moomin);
		PositionUtil.setCenter(moomin, START_CHARA_POSITION[0], START_CHARA_POSITION[1]);
	}

	private RankingEventManager.RankingEventMilestoneInfo current;
	private int moominIndex;
	TextObject note;
	TextObject progress;
	/**
	 * The three headings of the lower panel. They are hidden together when the last milestone
	 * becomes complete.
	 */
	Array<Actor> underLabels = Array.of(false, 3, Actor.class);
	Group rewardIconGroup = new Group();
	Group typeIconGroup = new Group();
	TextObject reward;
	private Group eventPointGroup;
	TextObject reward2;

	/**
	 * Builds the translucent lower panel. If the last milestone is already complete, it draws only
	 * the completion label and leaves note, progress, reward, reward2 and eventPointGroup unset.
	 * The complete flag then makes refreshMilestoneDetail return before it touches them.
	 */
	private void initUnder() {
		final TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");

		final AtlasImage under = new AtlasImage(atlas.findRegion("limiteve_base_under"));
		addActor(under);
		under.setColor(1, 1, 1, 0.65f);
		under.setScale(800 / under.getWidth());
		PositionUtil.setCenter(under, 0, -195);

		if (RankingEventManager.isCompleteLastMilestone(rootStage.gameData)) {
			initCompleteLabel();
		} else {
			String text = LocalizeHolder.INSTANCE.getText("ranking_event04", "");
			BoldEdgingTextObject label = new BoldEdgingTextObject(scene.rootStage, 256, 32);
			autoDisposables.add(label);
			label.setColor(TEXT_GREEN_COLOR);
			label.setEdgeColor(Color.WHITE);
			label.setFont(1);
			label.setText(text, 20, 4, 200);
			addActor(label);
			label.setPosition(getWidth() / 2 - 350, getHeight() / 2 - 170, Align.left);
			underLabels.add(label);

			// The value fields start empty. refreshMilestoneDetail fills them once the character
			// stands on the current milestone.
			text = "";
			note = new TextObject(scene.rootStage, 256, 64);
			autoDisposables.add(note);
			note.setColor(Color.WHITE);
			note.setFont(1);
			note.setText(text, 20, 4, 250);
			addActor(note);
			note.setPosition(getWidth() / 2 - 350, getHeight() / 2 - 210, Align.left);

			addActor(typeIconGroup);
			PositionUtil.setCenter(typeIconGroup, -50, -210);
			typeIconGroup.setScale(1.0f);

			text = LocalizeHolder.INSTANCE.getText("ranking_event05", "");
			BoldEdgingTextObject label1 = new BoldEdgingTextObject(scene.rootStage, 256, 32);
			autoDisposables.add(label1);
			label1.setColor(TEXT_BLUE_COLOR);
			label1.setEdgeColor(Color.WHITE);
			label1.setFont(1);
			label1.setText(text, 20, 4, -1);
			addActor(label1);
			label1.setPosition(getWidth() / 2 - 25, getHeight() / 2 - 170, Align.left);
			underLabels.add(label1);


			text = "";
			progress = new TextObject(scene.rootStage, 128, 64);
			autoDisposables.add(progress);
			progress.setColor(Color.WHITE);
			progress.setFont(1);
			progress.setText(text, 22, 4, 200);
			addActor(progress);
			progress.setPosition(getWidth() / 2 + 10, getHeight() / 2 - 210, Align.left);

			addActor(rewardIconGroup);
			PositionUtil.setCenter(rewardIconGroup, 165, -210);
			rewardIconGroup.setScale(0.4f);

			text = LocalizeHolder.INSTANCE.getText("ranking_event06", "");
			BoldEdgingTextObject label2 = new BoldEdgingTextObject(scene.rootStage, 256, 32);
			autoDisposables.add(label2);
			label2.setColor(TEXT_RED_COLOR);
			label2.setEdgeColor(Color.WHITE);
			label2.setFont(1);
			label2.setText(text, 20, 4, -1);
			addActor(label2);
			label2.setPosition(getWidth() / 2 + 170, getHeight() / 2 - 170, Align.left);
			underLabels.add(label2);

			text = "";
			reward = new TextObject(scene.rootStage, 128, 32);
			autoDisposables.add(reward);
			reward.setColor(Color.WHITE);
			reward.setFont(1);
			reward.setText(text, 22, 4, 200);
			addActor(reward);
			reward.setPosition(getWidth() / 2 + 190, getHeight() / 2 - 210, Align.left);

			// Holds the event-point icon and its count, reward2. refreshMilestoneDetail hides this
			// group and shows it again only for milestones that give ranking points.
			eventPointGroup = new Group();
			addActor(eventPointGroup);
			PositionUtil.setCenter(eventPointGroup, 290, -210);
			TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("top_button_event");
			AtlasImage image = new AtlasImage(region);
			eventPointGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 0);
			image.setScale(0.4f);

			text = "";
			reward2 = new TextObject(scene.rootStage, 128, 32);
			autoDisposables.add(reward2);
			reward2.setColor(Color.WHITE);
			reward2.setFont(1);
			reward2.setText(text, 22, 4, 200);
			eventPointGroup.addActor(reward2);
			reward2.setPosition(30, 0, Align.left);
		}
	}

	/**
	 * Shows the completion image in Japanese for the JA session language and in English for every
	 * other language, plus a centred localized caption. Setting complete stops all later panel
	 * refreshes, so this also runs when refreshMilestoneDetail finds the last milestone complete.
	 */
	private void initCompleteLabel() {
		final TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		final String key;
		switch (rootStage.gameData.sessionData.lang) {
			case JA:
				key = "event_complete_ja";
				break;
			default:
				key = "event_complete_en";
				break;
		}
		final AtlasImage complete = new AtlasImage(atlas.findRegion(key));
		addActor(complete);
		complete.setScale(0.8f);
		PositionUtil.setCenter(complete, 0, -175);

		final TextObject to = new TextObject(scene.rootStage, 1024, 32);
		autoDisposables.add(to);
		addActor(to);
		to.setColor(Color.WHITE);
		to.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("ranking_event21");
		to.setText(text, 20, 0, -1);
		PositionUtil.setCenter(to, 0, -210);
		this.complete = true;
	}

	/**
	 * Pages hold five milestones each. The outgoing dots are shown only when a later page exists.
	 * With 12 milestones, maxPage = 11 / 5 = 2, so index 7 (page 1) shows them and index 10 (page
	 * 2) hides them.
	 */
	public void refreshLine(int currentMilestoneIndex) {
		final int currentPage = currentMilestoneIndex / 5;
		final int maxPage = (RankingEventManager.getAllMilestone(rootStage.gameData).length - 1) / 5;
		Logger.debug("milestone page " + currentPage + "/" + maxPage);
		final boolean lineVisible = currentPage < maxPage;
		for (Image image : nextLines) {
			image.setVisible(lineVisible);
		}
	}

	/**
	 * Empties the panel first, then fills it only when the character stands on the current
	 * milestone. During a walk, or before the character enters, the panel stays blank.
	 */
	public void refreshMilestoneDetail() {
		if (complete) return;
		note.setText("", 20, 4, 250);
		typeIconGroup.clear();
		progress.setText("", 24, 4, 200);
		rewardIconGroup.clear();
		reward.setText("", 24, 4, 200);
		eventPointGroup.setVisible(false);

		// When the indices differ, only a debug line is logged and the panel stays blank. For
		// example, before entry moominIndex is -1; startMoveMoomin sets it to 0 and calls this
		// method again.
		if (current.index != moominIndex) {
			// error
			Logger.debug("rankingevent chara index 不一致/current " + current.index + "!= moo" + moominIndex);
		} else {
			// Reached when the last milestone is cleared during this visit. The headings are
			// hidden and the completion label is drawn in their place.
			if (RankingEventManager.isCompleteLastMilestone(rootStage.gameData)) {
				for (final Actor actor : underLabels) {
					actor.setVisible(false);
				}
				initCompleteLabel();
			} else {
				String text = current.text;
				note.setText(text, 20, 4, 250);

				Actor icon = createTypeIcon(current);
				typeIconGroup.addActor(icon);
				PositionUtil.setCenter(icon, 25, 0);

				// Shows stored progress against the target. For example, 30 points of a 50-point
				// target reads "30/50".
				final int point = rootStage.gameData.userData.ranking_event_data.current_milestone_progress;
				final int max = current.targetPoint;
				text = point + "/" + max;
				progress.setText(text, 24, 4, 200);

				icon = createIcon(current);
				rewardIconGroup.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
				text = "x" + current.rewardCount;
				reward.setText(text, 24, 4, 200);
				// The group was hidden at the top of this method, so it appears only for a
				// positive point reward. Otherwise reward2 may keep older text, but that text is
				// not visible.
				if(current.rewardRankingPoint > 0) {
					eventPointGroup.setVisible(true);
					text = "x" + current.rewardRankingPoint;
					reward2.setText(text, 24, 4, -1);
				}
			}
		}
	}

	/**
	 * Snaps the character without animation. A negative index puts it at the start point.
	 * Otherwise it goes to the slot of current.index % 5; for example, index 7 gives slot 2 at (0,
	 * 0).
	 */
	private void refreshMoomin() {
		boolean startPosition = false;

		if (moominIndex < 0) {
			startPosition = true;
		}
		if (startPosition) {
			PositionUtil.setCenter(moomin, START_CHARA_POSITION[0], START_CHARA_POSITION[1]);
		} else {
			int currentIndex = current.index;
			int objectIndex = currentIndex % 5;
			final float x = MILESTONE_POSITIONS[objectIndex][0];
			final float y = MILESTONE_POSITIONS[objectIndex][1];
			PositionUtil.setCenter(moomin, x, y);
		}
	}

	EventEndTime eventEndTime;

	/**
	 * Draws the banner scaled to 770 units wide, the language-specific title art, and the
	 * countdown actor, which is registered for disposal with the tab.
	 */
	private void initTitle() {
		final TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");

		final AtlasImage bg = new AtlasImage(event.findRegion("limiteve_banner01"));
		addActor(bg);
		PositionUtil.setCenter(bg, 0, 180);
		bg.setScale(770 / bg.getWidth());

		final AtlasImage image = new AtlasImage(event.findRegion(getLangResourceName("limiteve_tex01")));
		addActor(image);
		PositionUtil.setCenter(image, 0, 185);
		image.setScale(0.75f);

		eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
		autoDisposables.add(eventEndTime);
		addActor(eventEndTime);
		PositionUtil.setCenter(eventEndTime, 0, 145);
	}

	private Image[] nextLines;

	/**
	 * Places points dots along from to to. The dot for i = 0 sits on from, and no dot sits on to.
	 * For example, from x -250 to x -125 with 20 dots, i = 10 gives x = -250 / 20 * 10 + -125 / 20
	 * * 10 = -187.5. Each dot is lowered by 10, squashed to half height and rotated to the
	 * segment's angle. The images are returned so that the caller can toggle them.
	 */
	private Image[] drawLine(final float[] from, float[] to, final int points) {
		// The false disposePixmap argument keeps the shared circle pixmap alive, so later calls
		// can build their textures from it.
		final Texture tex = new Texture(new PixmapTextureData(circle, Pixmap.Format.RGBA4444, false, false, true));
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		final float degress = MathUtils.radiansToDegrees * MathUtils.atan2(from[1] - to[1], from[0] - to[0]);

		Image[] images = new Image[points];
		for (int i = 0; i < points; i++) {
			final Image image = new Image(tex);
			addActor(image);
			final float x = from[0] / points * (points - i) + to[0] / points * i;
			PositionUtil.setCenter(image, x, from[1] / points * (points - i) + to[1] / points * i - 10);
			image.setScale(1, 0.5f);
			image.setOrigin(Align.center);
			image.setRotation(degress);
			images[i] = image;
		}
		return images;
	}

	/**
	 * Builds the icon for the kind of task the milestone asks for. Types not listed here give an
	 * empty group.
	 */
	private Actor createTypeIcon(RankingEventManager.RankingEventMilestoneInfo current) {
		final TextureAtlas common = rootStage.assetManager.get("image/common.txt");
		final Group group = new Group();
		switch (current.type) {
			case FUNC_XP:
				int funcId = current.subType;
				// subType holds a function deco id. Its shop id selects the image, and the Func2,
				// Func3 and Func4 image classes are cast to DecoState so that a fixed display
				// state can be set.
				FunctionDeco func = FunctionDecoHolder.INSTANCE.findById(funcId);
				int shopId = func.shop_id;
				final DecoImage image = DecoImage.create(rootStage.assetManager, shopId);
				if(image instanceof Func2DecoImage) {
					DecoState decoState = (DecoState)image;
					decoState.setState(rootStage.gameData, 2);
				} else if(image instanceof Func3DecoImage || image instanceof Func4DecoImage) {
					DecoState decoState = (DecoState)image;
					decoState.setState(rootStage.gameData, 1);
				}
				group.addActor(image);
				// Fits the image inside an 80 by 110 box using the smaller factor. For example, a
				// 160 by 110 image gives 0.5 and 1, so it is scaled by 0.5. A small XP badge is
				// then overlaid.
				float scaleX = 80 / image.getWidth();
				float scaleY = 110 / image.getHeight();
				image.setScale((scaleX < scaleY) ? scaleX : scaleY);
				PositionUtil.setAnchor(image, Align.bottom, -5, -20);
				GeneralIcon xpIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.XP, 0, 0.5f, false);
				group.addActor(xpIcon);
				PositionUtil.setCenter(xpIcon, 15, -13);
				break;
			case SHELL: {
				final GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.SHELL, 0, 0.8f, false);
				group.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
				break;
			}
			case TRAVEL: {
				final TextureAtlas.AtlasRegion region = common.findRegion("top_icon_travel");
				final AtlasImage icon = new AtlasImage(region);
				group.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
				icon.setScale(0.33f);
				break;
			}
			case EVENT_POINT: {
				final TextureAtlas.AtlasRegion region = common.findRegion("top_button_event");
				final AtlasImage icon = new AtlasImage(region);
				group.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
				icon.setScale(0.4f);
				break;
			}
		}

		return group;
	}

	/**
	 * Maps the reward type to an icon type, with larger scales for the deco, home and icon kinds.
	 * For a reward type not listed, type stays null.
	 */
	private Actor createIcon(RankingEventManager.RankingEventMilestoneInfo info) {
		float scale = 1.0f;
		GeneralIcon.IconType type = null;
		switch (info.rewardType) {
			case SHELL:
				type = GeneralIcon.IconType.SHELL;
				break;
			case RUBY:
				type = GeneralIcon.IconType.RUBY;
				break;
			case ITEM:
				type = GeneralIcon.IconType.ITEM;
				break;
			case DECO:
				type = GeneralIcon.IconType.DECO;
				scale = 1.5f;
				break;
			case HOME_DECO:
				type = GeneralIcon.IconType.HOME_DECO;
				scale = 1.5f;
				break;
			case HOME_BG:
				type = GeneralIcon.IconType.HOME_BG;
				scale = 1.5f;
				break;
			case TICKET:
				type = GeneralIcon.IconType.TICKET;
				break;
			case XP:
				type = GeneralIcon.IconType.XP;
				break;
			case SQUARE_DECO:
				type = GeneralIcon.IconType.S_DECO;
				scale = 1.25f;
				break;
			case ICON:
				type = GeneralIcon.IconType.ICON;
				scale = 1.45f;
				break;
		}

		Actor dummy;
		// If GeneralIcon throws a NullPointerException, such as when no image is found, the
		// exception is logged and an empty 64x64 actor is used so that layout still works.
		try {
			dummy = new GeneralIcon(rootStage, type, info.rewardSubType, scale, true);
		} catch (NullPointerException e) {
			Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
			dummy = new Actor();
			dummy.setSize(64, 64);
		}
		return dummy;
	}

	/**
	 * Runs only on the first visit, when the index is negative. Input is blocked while the
	 * character walks from the start point to slot 0 in half the usual time. Then the stored
	 * position becomes 0, the panel is filled and input is unblocked.
	 */
	private void startMoveMoomin() {
		if (moominIndex < 0) {
			rootStage.blockLayer.setVisible(true);
			moomin.moveToMoomin(-1, 0, new Runnable() {
				@Override
				public void run() {
					RankingEventManager.setEventCharaPosition(rootStage.gameData, 0);
					moominIndex = 0;
					refreshMilestoneDetail();
					rootStage.blockLayer.setVisible(false);
				}
			});
		}
	}

	/**
	 * Runs after the reward dialog closes and current has advanced. If the character is already at
	 * or past the new milestone, it only unblocks input and refreshes the panel. Otherwise it
	 * walks between slots; for example, moominIndex 4 and current index 5 give from 4 and to 0,
	 * which triggers the page turn in moveToMoomin.
	 */
	private void clearMoveMoomin() {
		if (moominIndex >= current.index) {
			rootStage.blockLayer.setVisible(false);
			refreshMilestoneDetail();
		} else {
			int currentIndex = current.index % 5;
			int from = moominIndex % 5;
			int to = currentIndex;
			moomin.moveToMoomin(from, to, new Runnable() {
				@Override
				public void run() {
					// moominIndex is updated only on arrival, so refreshMilestoneDetail fills the
					// panel at this point and not during the walk.
					moominIndex = current.index;
					refreshMilestoneDetail();
					rootStage.blockLayer.setVisible(false);
				}
			});
		}
	}

	/**
	 * The walking character. It holds two images at the same offset, and setFrontImage and
	 * setBackImage keep exactly one of them visible.
	 */
	public class Moomin extends Group {
		CharaImage frontImage;
		CharaImage backImage;

		public Moomin() {
			// Loads character 1 in two image variants, shrinks each to a third of its current
			// scale, and mirrors the front image.
			final Chara chara = CharaHolder.INSTANCE.findById(1);

			frontImage = new CharaImage(scene.rootStage.assetManager, chara, 1);
			addActor(frontImage);
			PositionUtil.setCenter(frontImage, -40, 15);
			frontImage.setScale(frontImage.getScaleX() * 0.33f);
			frontImage.setFlip(true);

			backImage = new CharaImage(scene.rootStage.assetManager, chara, 4);
			addActor(backImage);
			PositionUtil.setCenter(backImage, -40, 15);
			backImage.setScale(backImage.getScaleX() * 0.33f);

			setFrontImage();
		}

		/**
		 * Coordinates are the target centre in the parent's space. The back image is shown when
		 * the target is higher than the current y, and the front image otherwise. After the move
		 * the front image is restored and complete runs.
		 */
		public void moveTo(final float toX, final float toY, final float time, final Runnable complete) {
			float fromY = getY();
			if (fromY < toY) {
				setBackImage();
			} else {
				setFrontImage();
			}

			//go to center point.
			addAction(Actions.sequence(
					Actions.moveToAligned(toX, toY, Align.center, time),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							moomin.setFrontImage();
						}
					}), Actions.run(complete)
			));
		}

		/**
		 * from and to are slot numbers from 0 to 4, and a negative from means the start point.
		 * Movement takes 3 seconds, or half that when starting from the start point. The character
		 * is snapped to from before it moves, so any earlier position does not matter.
		 */
		public void moveToMoomin(int from, int to, final Runnable complete) {
			float time = 3;

			final float fromX;
			final float fromY;
			if (from < 0) {
				time = time * 0.5f;
				fromX = START_CHARA_POSITION[0];
				fromY = START_CHARA_POSITION[1];
			} else {
				fromX = MILESTONE_POSITIONS[from][0];
				fromY = MILESTONE_POSITIONS[from][1];
			}
			final float toX;
			final float toY;
			if (from == 4 && to == 0) {
				time = time * 0.5f;
				//done last milestone. Goto NEXT POSITION
				toX = NEXT_CHARA_POSITION[0];
				toY = NEXT_CHARA_POSITION[1];
			} else {
				toX = MILESTONE_POSITIONS[to][0];
				toY = MILESTONE_POSITIONS[to][1];
			}

			setPosition(getParent().getWidth() / 2 + fromX, getParent().getHeight() / 2 + fromY, Align.center);
			// Leaving slot 4 turns the page. The character walks 1.5 seconds to the target, jumps
			// back to the start point, the five markers are reloaded for the next page, and then
			// it walks 1.5 seconds to slot 0 before complete runs.
			if (from == 4) {
				moveTo(getParent().getWidth() / 2 + toX, getParent().getHeight() / 2 + toY, 1.5f, new Runnable() {
					@Override
					public void run() {
						Moomin.this.setPosition(Moomin.this.getParent().getWidth() / 2 + START_CHARA_POSITION[0], Moomin.this.getParent().getHeight() / 2 + START_CHARA_POSITION[1], Align.center);
						// The stored index has already been advanced by the dialog's close
						// handler. Both a stored value of 4 and a stored value of 5 give (value +
						// 1) / 5 * 5 = 5.
						int index = (rootStage.gameData.userData.ranking_event_data.moominIndex + 1) /5 * 5;//モーミンの場所の次のチャプターを設定
				        for (final EventMilestone m : milestoneObjects) {
					        RankingEventManager.RankingEventMilestoneInfo info = milestoneInfos[Math.min(index, milestoneInfos.length - 1)];
					        m.updateInfo(info);
					        m.refresh();
					        m.setVisible(index < milestoneInfos.length);
					        index++;
				        }
						refreshLine(rootStage.gameData.userData.ranking_event_data.moominIndex + 1);
						RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);
						// The moominIndex field still holds the previous slot's index here, so
						// this call blanks the panel. It is filled after the final arrival.
						refreshMilestoneDetail();
						Moomin.this.moveTo(Moomin.this.getParent().getWidth() / 2 + MILESTONE_POSITIONS[0][0], Moomin.this.getParent().getHeight() / 2 + MILESTONE_POSITIONS[0][1], 1.5f, complete);
					}
				});
			} else {
				moveTo(getParent().getWidth() / 2 + toX, getParent().getHeight() / 2 + toY, time, complete);
			}
		}

		void setFrontImage() {
			frontImage.setVisible(true);
			backImage.setVisible(false);
		}

		void setBackImage() {
			frontImage.setVisible(false);
			backImage.setVisible(true);
		}
	}

	/**
	 * One map marker. A tinted base plate holds an area image, a reward bubble to the upper right
	 * and a clear stamp. The whole group is drawn at 0.23 scale around its centre.
	 */
	private class EventMilestone extends Group {
		RankingEventManager.RankingEventMilestoneInfo info;

		AtlasImage base;
		AtlasImage baseShadow;
		AtlasImage clearImage;
		Group areaGroup = new Group();
		Group rewardGroup = new Group();

		public EventMilestone(final RankingEventManager.RankingEventMilestoneInfo info) {
			this.info = info;
			init();
			refresh();
		}

		/**
		 * Only stores the new info. Callers follow this with refresh() to redraw.
		 */
		public void updateInfo(final RankingEventManager.RankingEventMilestoneInfo info) {
			this.info = info;
		}

		/**
		 * Builds the parts that never change. refresh() rebuilds the area image and reward bubble
		 * inside areaGroup and rewardGroup.
		 */
		public void init() {
			final TextureAtlas firstcamp = scene.rootStage.assetManager.get("image/firstcamp.txt");
			baseShadow = new AtlasImage(firstcamp.findRegion("firstcamp_pop_deco_base"));
			base = new AtlasImage(firstcamp.findRegion("firstcamp_pop_deco_base"));
			addActor(baseShadow);
			addActor(base);
			baseShadow.setColor(0f, 0.8f, 1f, 1f);


			// Sized to the base plate so that the centring offsets below are in unscaled
			// base-plate units before the 0.23 scale applies.
			setSize(baseShadow.getWidth(), baseShadow.getHeight());
			setScale(0.23f);
			setOrigin(Align.center);

			addActor(areaGroup);
			PositionUtil.setCenter(areaGroup, 0, 5);
			addActor(rewardGroup);

			rewardGroup.setPosition(getWidth() / 2 + 160, getHeight() / 2 + 110, Align.center);

			final TextureAtlas.AtlasRegion region = ((TextureAtlas) scene.rootStage.assetManager.get("image/event.txt")).findRegion("limiteve_map_clear");
			clearImage = new AtlasImage(region);
			addActor(clearImage);
			PositionUtil.setCenter(clearImage, 0, -90);
			clearImage.setScale(3.5f);
		}

		/**
		 * An imageType of 0 draws the home button image, and any other value draws the explore
		 * region with that number. The reward bubble is then rebuilt.
		 */
		public void refresh() {
			areaGroup.clear();
			final int id = info.imageType;
			if (id == 0) {
				final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("home_button_out");
				final AtlasImage image = new AtlasImage(region);
				areaGroup.addActor(image);
				PositionUtil.setCenter(image, 0, 10);
				image.setScale(2.0f);
			} else {
				final TextureAtlas atlas = rootStage.assetManager.get("image/explore.txt");
				final TextureAtlas.AtlasRegion region = atlas.findRegion("explore" + id);
				final AtlasImage image = new AtlasImage(region);
				areaGroup.addActor(image);
				PositionUtil.setCenter(image, 0, 10);
				image.setScale(1.25f);
			}
			rewardGroup.clear();
			TextureAtlas.AtlasRegion region = ((TextureAtlas) scene.rootStage.assetManager.get(TextureAtlasConstants.EMO)).findRegion("emo_icon_base");
			AtlasImage image = new AtlasImage(region);
			rewardGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 0);
			image.setScale(2.5f);
			image.setColor(1.0f, 0.93333334f, 0.7921569f, 1.0f);

			Actor icon = createIcon(info);
			rewardGroup.addActor(icon);
			if(info.rewardType == RankingEventManager.RewardType.ICON) {
				PositionUtil.setCenter(icon, -3, 5);
			} else {
				PositionUtil.setCenter(icon, 0, 0);
			}
			icon.setScale(2);

			// Markers up to the reached milestone are dimmed with a stamp and have no reward
			// bubble. For example, if the reached index is 6, markers 5 and 6 are cleared and 7 to
			// 9 show rewards. When no reached milestone is found, clearIndex stays -1 and every
			// marker is active.
			final int clearId = rootStage.gameData.userData.ranking_event_data.reachedMilestone;
			final RankingEventManager.RankingEventMilestoneInfo clearInfo = RankingEventManager.findMilestoneById(rootStage.gameData, clearId);

			int clearIndex = -1;
			if (clearInfo != null) {
				clearIndex = clearInfo.index;
			}
			setClearFlag(info.index <= clearIndex);
			setRewardVisible(info.index > clearIndex ? true : false);
		}

		/**
		 * Stamps the marker, then converts its centre from local to stage to effect-layer
		 * coordinates for the sparkle. The bubble waits 1 second, grows to 1.5 times over 0.5
		 * seconds, holds for 2 seconds and then snaps back.
		 */
		public void clearEffect() {
			setClearFlag(true);
			final Vector2 center = new Vector2(getWidth() / 2, getHeight() / 2);
			this.localToStageCoordinates(center);
			rootStage.effectLayer.stageToLocalCoordinates(center);
			rootStage.effectLayer.showKirakira(center.x, center.y, 0.33f);

			final float defaultscale = rewardGroup.getScaleX();
			rewardGroup.addAction(Actions.sequence(Actions.delay(1), Actions.scaleTo(defaultscale * 1.5f, defaultscale * 1.5f, 0.5f, Interpolation.fade), Actions.delay(2), Actions.scaleTo(defaultscale, defaultscale)));
		}

		public void setClearFlag(boolean b) {
			// Cleared parts are drawn at 0.4 alpha and uncleared parts at full alpha. All three
			// parts are set to white, so any earlier tint is replaced.
			float alpha = (b ? 0.4f : 1f);
			areaGroup.setColor(1, 1, 1, alpha);
			baseShadow.setColor(1, 1, 1, alpha);
			base.setColor(1, 1, 1, alpha);
			clearImage.setVisible(b);
		}

		public void setRewardVisible(boolean isVisible) {
			rewardGroup.setVisible(isVisible);
		}
	}

	@Override
	public void refreshPoint() {
		final int p = rootStage.gameData.userData.ranking_event_data.point;
		String text = LocalizeHolder.INSTANCE.getText("ranking_event18", p);
		rankingPoint.setText(text, 28, Align.left, -1);
	}


	Pixmap circle;
	/**
	 * Set only by initCompleteLabel. Once it is true, refreshMilestoneDetail returns at once.
	 */
	private boolean complete;

	/**
	 * When the current milestone is complete at the current time, input is blocked and the
	 * character and panel are snapped into place. Both delays start together, so the clear effect
	 * runs at 2 seconds and the reward dialog opens at 5 seconds.
	 */
	private void checkClear() {
		final long now = System.currentTimeMillis();
		if (RankingEventManager.isCompleteMilestone(rootStage.gameData, now)) {
			rootStage.blockLayer.setVisible(true);
			refreshMoomin();
			refreshMilestoneDetail();

			addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
				@Override
				public void run() {
					refreshMilestoneDetail();
					clearEffect(current);
				}
			})));
			addAction(Actions.delay(5.0f, Actions.run(new Runnable() {
				@Override
				public void run() {
					MilestoneRewardDialog dialog = new MilestoneRewardDialog(rootStage, current) {
						@Override
						public void onClose() {
							// Advances the game data first so that the next milestone and its
							// index can be read back.
							RankingEventManager.clearMilestone(rootStage.gameData);
							RankingEventManager.RankingEventMilestoneInfo next = RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);

							RankingEventManager.setEventCharaPosition(rootStage.gameData, next.index);
							// Kept because current is replaced just below, while the delayed
							// reward effect and the marker reload still need the cleared
							// milestone.
							final RankingEventManager.RankingEventMilestoneInfo old = MainTabObject.this.current;

							rootStage.blockLayer.setVisible(true);
							MainTabObject.this.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
								@Override
								public void run() {
									MainTabObject.this.receiveEffect(old);
									MainTabObject.this.scene.refreshPoint();
								}
							})));

							//次のマイルストーンを現在のマイルストーンに
							MainTabObject.this.current = next;

							MainTabObject.this.addAction(Actions.delay(3.0f, Actions.run(new Runnable() {
								@Override
								public void run() {
									// Reloads the markers for the cleared milestone's page so that
									// they show its stamp. For example, old index 6 gives page
									// start 5. When old is in slot 4, clearMoveMoomin's walk
									// performs the page turn afterwards.
									int index = old.index / 5 * 5;
									for (final EventMilestone m : MainTabObject.this.milestoneObjects) {
										RankingEventManager.RankingEventMilestoneInfo info = MainTabObject.this.milestoneInfos[Math.min(index, MainTabObject.this.milestoneInfos.length - 1)];
										m.updateInfo(info);
										m.refresh();
										m.setVisible(index < MainTabObject.this.milestoneInfos.length);
										index++;
									}

									MainTabObject.this.refreshMilestoneDetail();
									MainTabObject.this.clearMoveMoomin();
								}
							})));
						}
					};
					// The dialog is shown in the tab's content layer. Everything after the reward
					// waits for onClose.
					dialog.showScene(contentLayer);
				}
			})));
		}
	}

	/**
	 * Chooses the marker by old.index % 5, which assumes the markers currently show that
	 * milestone's page.
	 */
	private void clearEffect(RankingEventManager.RankingEventMilestoneInfo old) {
		final EventMilestone target = milestoneObjects[old.index % 5];
		target.clearEffect();
	}

	/**
	 * Hides the marker's reward bubble and converts its centre into effect-layer coordinates. A
	 * point-gain effect is shown only when the milestone gives ranking points, with the position
	 * truncated to whole units.
	 */
	private void receiveEffect(RankingEventManager.RankingEventMilestoneInfo old) {
		final EventMilestone target = milestoneObjects[old.index % 5];
		target.setRewardVisible(false);
		final Vector2 center = new Vector2(target.getWidth() / 2, target.getHeight() / 2);
		target.localToStageCoordinates(center);
		rootStage.effectLayer.stageToLocalCoordinates(center);

		if(old.rewardRankingPoint > 0) {
			final int x = (int)center.x;
			final int y = (int)center.y;
			final FarmScene farmScene = scene.farmScene;
			rootStage.effectLayer.showGetEventPoint(farmScene, old.rewardRankingPoint, x, y, 1f);
		}
	}
}
