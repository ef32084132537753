/*
 * Draws one 750×50 ranking entry: rank, profile icon, name, a follow button for other players, and
 * the point score. The constructor only stores data; init creates the background and schedules the
 * rest of the drawing after the given delay, so followButton and the child actors do not exist
 * until that action runs. Text objects and backgrounds go into autoDisposables and are disposed
 * together when the row is removed from its parent or disposed directly.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.FollowUnfollowExecutor;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.model.RankerModel;

public class RankingRow extends AbstractComponent {
	/**
	 * Holds the text and background objects this row creates; dispose releases them.
	 */
	Array<Disposable> autoDisposables = new Array<>();
	final RootStage rootStage;
	final AbstractTabContent parent;
	final RankerModel ranker;
	/**
	 * Created in init, before the delayed content, so setColor can forward to it once init has
	 * run; it is added to the row only when the delayed action runs.
	 */
	WavyRectObject wavyBg;
	/**
	 * Stays null for the player's own row and until the delayed action runs.
	 */
	private FollowButton followButton;
	private final float delay;

	public RankingRow(RootStage rootStage, AbstractTabContent parent, RankerModel ranker, float delay) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.ranker = ranker;
		this.setSize(750, 50);
		this.delay = delay;
	}

	@Override
	public void init() {
		wavyBg = new WavyRectObject(rootStage);
		autoDisposables.add(wavyBg);
		// Even with a delay of 0, the content is built by the action when the row is next acted,
		// not inside init.
		addAction(Actions.delay(delay, Actions.run(createAction())));
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b,  a);
		// Forwards the tint to the background, so wavyBg must already exist; this holds only after
		// init.
		wavyBg.setColor(r, g, b, a);
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		wavyBg.setColor(color);
	}

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		// Removal from a parent disposes the row's owned objects, so clearing a group releases
		// them without an explicit call.
		if(parent == null) {
			dispose();
		}
	}

	@Override
	public void dispose() {
		// Only objects in autoDisposables are disposed; the icon, follow button and atlas images
		// are not listed there.
		for(Disposable d : autoDisposables) {
			d.dispose();
		}
	}

	/**
	 * Null for the own row, and null before the content is built.
	 */
	FollowButton getFollowButton(){
		return followButton;
	}

	String getCode() {
		return ranker.code;
	}


	private Runnable createAction() {
		return new Runnable() {
			@Override
			public void run() {
				WavyRectObject shadowBg = new WavyRectObject(rootStage);
				autoDisposables.add(shadowBg);
				// The shadow is added before the background so that it draws beneath it.
				addActor(shadowBg);
				addActor(wavyBg);
				// Both are built at twice the row size and scaled by 0.5, so each shows at 750×50;
				// the shadow is shifted by (3, -3).
				shadowBg.setSize(getWidth() * 2, getHeight() * 2);
				wavyBg.setSize(getWidth() * 2, getHeight() * 2);
				shadowBg.setScale(0.5f);
				wavyBg.setScale(0.5f);
				shadowBg.setColor(0, 0, 0, 0.5f);
				shadowBg.setPosition(3, -3);

				final TextObject rankingText = new TextObject(rootStage, 128, 32);
				autoDisposables.add(rankingText);
				rankingText.setColor(Color.BLACK);
				rankingText.setText(parent.rankingText(ranker.rank), 20, 0, -1);
				addActor(rankingText);
				// Rank text is left-aligned at the vertical centre, 25 units up.
				rankingText.setPosition(0, getHeight() / 2f, Align.left);

				createSocialIcon();

				final TextObject name = new TextObject(rootStage, 512, 64);
				autoDisposables.add(name);
				name.setColor(Color.BLACK);
				name.setText(ranker.name, 20, 4, 320);
				addActor(name);
				name.setPosition(185, getHeight() / 2f, Align.left);

				createFollowButton();

				TextureAtlas commonTexture = rootStage.assetManager.get("image/common.txt");
				TextureAtlas event = rootStage.assetManager.get("image/event.txt");

				// The score base and the mark each use the row's pattern: a half-transparent black
				// copy, offset by (3, -3), drawn underneath.
				AtlasImage scoreBaseShadow = new AtlasImage(event.findRegion("event_pt_base"));
				AtlasImage scoreBase = new AtlasImage(event.findRegion("event_pt_base"));
				addActor(scoreBaseShadow);
				addActor(scoreBase);
				PositionUtil.setCenter(scoreBaseShadow, 253, -3);
				PositionUtil.setCenter(scoreBase, 250, 0);
				scoreBaseShadow.setScale(0.7f);
				scoreBase.setScale(0.7f);
				scoreBaseShadow.setColor(0, 0, 0, 0.5f);

				AtlasImage scoreMarkShadow = new AtlasImage(commonTexture.findRegion("top_button_event"));
				AtlasImage scoreMark = new AtlasImage(commonTexture.findRegion("top_button_event"));
				addActor(scoreMarkShadow);
				addActor(scoreMark);
				scoreMarkShadow.setScale(0.33f);
				scoreMark.setScale(0.33f);
				PositionUtil.setCenter(scoreMarkShadow, 203, -3);
				PositionUtil.setCenter(scoreMark, 200, 0);
				scoreMarkShadow.setColor(0, 0, 0, 0.5f);

				BoldEdgingTextObject score = new BoldEdgingTextObject(rootStage, 128, 32);
				autoDisposables.add(score);
				score.setColor(GrokeEventConstants.TEXT_RED_COLOR);
				score.setEdgeColor(Color.WHITE);
				score.setFont(1);
				// Points are drawn as plain digits; for example, 12345 appears as "12345".
				score.setText(Integer.toString(ranker.point), 20, 0, -1);
				addActor(score);
				PositionUtil.setCenter(score, 260, 0);
			}

			private void createSocialIcon() {
				GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, ranker.iconId, 0.8f, true);
				addActor(icon);
				PositionUtil.setAnchor(icon, Align.left, 115, 0);
			}

			private void createFollowButton() {
				// No follow button for the player's own entry, matching the disabled own-row
				// button in the tab.
				if (!ranker.code.equals(rootStage.gameData.coreData.code)) {
					FollowUnfollowExecutor followButtonExecutor = new FollowUnfollowExecutor(rootStage);
					followButton = new FollowButton(rootStage, ranker.code, followButtonExecutor);
					followButton.setScale(0.25f);
					addActor(followButton);
					PositionUtil.setCenter(followButton, 160, 0);
				}
			}
		};
	}
}
