/*
 * Builds the quest list window. It gathers the enabled quests, sorts them by place and order, and
 * wraps each one in a model whose priority flag marks a match with the icon layer's current mode.
 * It then shows the models in a vertical scroll pane, adding up and down arrow images only when
 * the list is taller than the view. Closing the window also clears the new-quest state. Back is
 * ignored until the tutorial reaches 100.
 */
package com.quatera.moo.scene.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.quest.layout.QuestList;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

import java.util.Comparator;

public class QuestScene extends RibbonWindow {

	private static final int PREF_WIDTH = 800;
	private static final int PREF_HEIGHT = 500;

	public static final int SCROLL_WIDTH = 705;
	public static final int SCROLL_HEIGHT = 380;

	public CloseButton closeButton;

	private final IconLayer iconLayer;

	public QuestScene(RootStage rootStage, IconLayer iconLayer) {
		super(rootStage);
		this.iconLayer = iconLayer;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		Group group = new Group();
		group.setSize(864.0F, 564.0F);
		contentLayer.addActor(group);
		PositionUtil.setCenter(group, 0, -20);

		String title = LocalizeHolder.INSTANCE.getText("pt_quest");
		this.title.setText(title, 28.0F, 0, Color.BLACK, -1);

		Array<QuestDetailModel> list = findQuests();
		QuestList content = new QuestList(rootStage, list);
		autoDisposables.add(content);
		// The list is itself a Runnable and is run 0.25 s after the window starts its actions.
		addAction(Actions.delay(0.25f, Actions.run(content)));

		ScrollPaneV scroll = new ScrollPaneV(rootStage, content);
		group.addActor(scroll);
		scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
		PositionUtil.setCenter(scroll, -32, 0);
		scroll.setScale(0.93F);

		// Both heights are unscaled, so the 0.93 scroll scale plays no part in deciding whether
		// arrows appear.
		if (scroll.getHeight() < content.getHeight()) {
			AtlasImage[] images = scroll.getAtlasImageArrows();
			images[0].setScale(0.5F);
			group.addActor(images[0]);
			// The arrows sit a third of the group height above and below centre, scaled like the
			// scroll: 564 / 3 * 0.93 is about 174.8.
			PositionUtil.setCenter(images[0], 0, group.getHeight() / 3 * 0.93F);
			images[1].setScale(0.5F);
			group.addActor(images[1]);
			PositionUtil.setCenter(images[1], 0, -group.getHeight() / 3 * 0.93F);
		}

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(0.375F);
		contentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 1, 365, 205);
	}

	private Array<QuestDetailModel> findQuests() {
		Array<Quest> array = QuestManager.enableAllQuest(rootStage.gameData);
		// Quests of the place matching the current mode are listed first, then by their order
		Comparator<Quest> comp;
		if (iconLayer.getMode() == IconLayer.Mode.FARM) {
			comp = new Comparator<Quest>() {
				@Override
				public int compare(final Quest o1, final Quest o2) {
					// Place is weighted by 1,000,000 so it outranks orders. In FARM mode, place 0
					// with orders 5 gives 5, and place 1 with orders 2 gives 1000002, so place 0
					// sorts first.
					int left = o1.orders + o1.quest_place * 1000000;
					int right = o2.orders + o2.quest_place * 1000000;
					return left - right;
				}
			};
		} else {
			comp = new Comparator<Quest>() {
				@Override
				public int compare(final Quest o1, final Quest o2) {
					// (1 - place) flips the weight, so place 1 gets 0 and sorts first. For
					// example, place 1 with orders 7 gives 7, and place 0 with orders 1 gives
					// 1000001.
					int left = o1.orders + (1 - o1.quest_place) * 1000000;
					int right = o2.orders + (1 - o2.quest_place) * 1000000;
					return left - right;
				}
			};
		}
		array.sort(comp);

		Array<QuestDetailModel> list = new Array<>(array.size);
		for (Quest data : array) {
			boolean priority = false;
			// The sort treats every mode other than FARM like HOME, but priority is set only when
			// the mode is exactly FARM (place 0) or exactly HOME (any other place).
			if (data.quest_place == 0) {
				if (iconLayer.getMode() == IconLayer.Mode.FARM) {
					priority = true;
				}
			} else {
				if (iconLayer.getMode() == IconLayer.Mode.HOME) {
					priority = true;
				}
			}
			final QuestDetailModel model = new QuestDetailModel(priority, data.id, data.getName(rootStage.gameData.sessionData.lang),
				data.getHint(rootStage.gameData.sessionData.lang), false, data.reward_xp, data.reward_shell);
			list.add(model);
		}

		return list;
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The new-quest state is cleared on every close path that goes through this method,
		// including the close button.
		QuestManager.clearNewQuest(rootStage.gameData);
	}

	@Override
	protected void onBack() {
		// Before tutorial progress reaches 100, back does nothing, so only the close button can
		// close the window.
		if (rootStage.gameData.coreData.tutorial_progress >= 100) {
			super.onBack();
		}
	}
}
