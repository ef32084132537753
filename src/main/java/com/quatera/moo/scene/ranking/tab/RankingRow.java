/*
 * Displays one entry of a ranking list: rank text, the player's icon and name, a follow button and
 * the point total. init only creates the wavy background and schedules the rest of the build after
 * the given delay, so a list of rows can appear one after another. The builder Runnable fills the
 * row, stores the follow button and registers its text objects in autoDisposables. Those text
 * objects are disposed when the row is detached from its parent.
 */
package com.quatera.moo.scene.ranking.tab;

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
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.grokeevent.FollowUnfollowExecutor;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

/**
 * A 750x50 row; the caller supplies the build delay in seconds and the tab that formats the rank
 * text.
 */
class RankingRow extends AbstractComponent {
	private final RankingEventScene scene;
	private final AbstractTabContent parent;
	private final RankingEventManager.RankingRowData data;
	private final float delay;
	WavyRectObject wavyBg;
	private FollowButton followButton;
	Array<Disposable> autoDisposables = new Array<Disposable>();
	private final RootStage rootStage;

	public RankingRow(RankingEventScene scene, AbstractTabContent parent, RankingEventManager.RankingRowData data, float delay) {
		this.rootStage = scene.rootStage;
		this.scene = scene;
		this.parent = parent;
		this.data = data;
		setSize(750, 50);
		this.delay = delay;
	}

	@Override
	public void init() {
		// wavyBg is created here, not in the delayed build, so setColor works from the start; it
		// is only added to the row when the build runs.
		wavyBg = new WavyRectObject(rootStage);
		// The row stays empty until delay seconds of act time have passed, and then the Runnable
		// builds its content.
		addAction(Actions.delay(delay, Actions.run(createAction())));
	}


	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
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
		if (parent == null) {
			dispose();
		}
	}

	@Override
	public void dispose() {
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}

	/**
	 * Returns null until the delayed build has run, and it stays null for the player's own row, so
	 * callers need to check.
	 */
	FollowButton getFollowButton() {
		return followButton;
	}

	String getCode(){
		return data.code;
	}

	private Runnable createAction() {
		return new Runnable() {
			@Override
			public void run() {
				WavyRectObject shadow = new WavyRectObject(rootStage);
				addActor(shadow);
				addActor(wavyBg);
				shadow.setSize(getWidth() * 2, getHeight() * 2);
				wavyBg.setSize(getWidth() * 2, getHeight() * 2);
				shadow.setScale(0.5f);
				wavyBg.setScale(0.5f);
				shadow.setColor(0, 0, 0, 0.5f);
				shadow.setPosition(3, -3);

				// The rank is formatted by the owning tab, so each row follows that tab's rank
				// wording.
				String text = parent.rankingText(data.rank);

				TextObject to = new TextObject(rootStage, 128, 32);
				autoDisposables.add(to);
				to.setColor(Color.BLACK);
				to.setText(text, 20, 0, -1);
				addActor(to);
				to.setPosition(0, getHeight() / 2, Align.left);

				createSocialIcon();

				text = data.name;
				TextObject nameText = new TextObject(rootStage, 512, 64);
				autoDisposables.add(nameText);
				nameText.setColor(Color.BLACK);
				nameText.setText(text, 20, 4, 320);
				addActor(nameText);
				nameText.setPosition(185, getHeight() / 2, Align.left);

				createFollowButton();

				// Layout from the left edge: rank text at 0, icon anchored at 115, follow button
				// at 160, name at 185, then centered at 200, 250 and 260 the event button image,
				// the point base and the point value; each image pair draws a black half-alpha
				// shadow offset by (3, -3).
				TextureAtlas common = scene.rootStage.assetManager.get("image/common.txt");
				TextureAtlas event = scene.rootStage.assetManager.get("image/event.txt");
				{
					AtlasImage ptShadow = new AtlasImage(event.findRegion("event_pt_base"));
					AtlasImage ptIcon = new AtlasImage(event.findRegion("event_pt_base"));
					RankingRow.this.addActor(ptShadow);
					RankingRow.this.addActor(ptIcon);
					PositionUtil.setCenter(ptShadow, 253, -3);
					PositionUtil.setCenter(ptIcon, 250, 0);
					ptShadow.setScale(0.7f);
					ptIcon.setScale(0.7f);
					ptShadow.setColor(0, 0, 0, 0.5f);
				}
				{
					AtlasImage buttonShadow = new AtlasImage(common.findRegion("top_button_event"));
					AtlasImage buttonIcon = new AtlasImage(common.findRegion("top_button_event"));
					RankingRow.this.addActor(buttonShadow);
					RankingRow.this.addActor(buttonIcon);
					buttonShadow.setScale(0.33f);
					buttonIcon.setScale(0.33f);
					PositionUtil.setCenter(buttonShadow, 203, -3);
					PositionUtil.setCenter(buttonIcon, 200, 0);
					buttonShadow.setColor(0, 0, 0, 0.5f);
				}
				{
					String valueText = Integer.toString(data.point);
					BoldEdgingTextObject count = new BoldEdgingTextObject(scene.rootStage, 128, 32);
					autoDisposables.add(count);
					count.setColor(AbstractTabContent.TEXT_RED_COLOR);
					count.setEdgeColor(Color.WHITE);
					count.setFont(1);
					count.setText(valueText, 20, 0, -1);
					RankingRow.this.addActor(count);
					PositionUtil.setCenter(count, 260, 0);
				}
			}

			private void createSocialIcon() {
				GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, data.iconId, 0.8f, true);
				addActor(icon);
				PositionUtil.setAnchor(icon, Align.left, 115, 0);
			}

			private void createFollowButton() {
				// 自分自身は自身をフォローできない
				if (!data.code.equals(scene.rootStage.gameData.coreData.code)) {
					FollowUnfollowExecutor executor = new FollowUnfollowExecutor(rootStage);
					followButton = new FollowButton(rootStage, data.code, executor);
					followButton.setScale(0.25f);
					addActor(followButton);
					PositionUtil.setCenter(followButton, 160, 0);
				}
			}
		};
	}

}
