/*
 * Shows the window opened after clearing a boss: an optional event-point line, the milestone
 * rewards tied to the clear count, a complete banner once every milestone is reached, and a close
 * button. The constructor decides which rewards to show, using none when GrokeEventDataManager
 * reports them already received up to this clear count. init loads the event atlas synchronously,
 * lays out the actors, then hands the receivable milestone rewards to the inbox; dispose unloads
 * the atlas again, so each dialog pairs one load with one unload.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;

public class GrokeEventClearBossRewardDialog extends CommonWindow {
    private final int eventPoint;
    private final int clearCount;
    private final Array<MilestoneReward> milestoneRewards;
    /**
     * When true the title only announces rewards and is left blank if there are none.
     */
    private boolean showOnlyRewards;

    public GrokeEventClearBossRewardDialog(final RootStage rootStage, final int eventPoint, int clearCount) {
        this(rootStage, eventPoint, clearCount, false);
    }

    public GrokeEventClearBossRewardDialog(final RootStage rootStage, final int eventPoint, int clearCount, boolean showOnlyRewards) {
        super(rootStage, true);
        this.eventPoint = eventPoint;
        this.clearCount = clearCount;
        this.showOnlyRewards = showOnlyRewards;
        // Otherwise the rewards for this exact clear count are looked up in a newly built event
        // model; existsMilestoneRewards checks for null as well as empty.
        if (GrokeEventDataManager.hasReceivedMilestoneRewarUntil(clearCount, rootStage.gameData)) {
            this.milestoneRewards = new Array<>();
        } else {
            this.milestoneRewards = new GrokeEventModel(rootStage.gameData).getMilestoneRewards().get(clearCount);
        }
    }

    @Override
    protected void init(Group scene) {
        // finishLoading blocks until every queued asset is loaded, so the atlases fetched below
        // are ready when get is called.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
        rootStage.assetManager.finishLoading();
        super.init(scene);

        final TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);

        final AtlasImage complete = new AtlasImage(eventAtlas.findRegion("event_complete_base"));
        final AtlasImage completeText = new AtlasImage(eventAtlas.findRegion(rootStage.gameData.sessionData.lang == Lang.JA ? "event_complete_ja" : "event_complete_en"));
        window.addActor(complete);
        window.addActor(completeText);
        complete.setScale(0.9f);
        completeText.setScale(0.9f);
        PositionUtil.setAnchor(complete, 2, 0, 50);
        PositionUtil.setAnchor(completeText, 2, 0, 0);

        // The banner and its text appear only once the completed count reaches the highest
        // milestone clear count.
        complete.setVisible(GrokeEventManager.hasAchievedAllMilestones(rootStage.gameData));
        completeText.setVisible(GrokeEventManager.hasAchievedAllMilestones(rootStage.gameData));

        final TextObject titleText = new TextObject(rootStage, 512, 128);
        autoDisposables.add(titleText);
        titleText.setFont(1);
        titleText.setColor(Color.BLACK);
        titleText.setText(getTitleText(), 28, 1, -1);
        window.addActor(titleText);
        // With event points the title is anchored 60 below the anchor-2 position to leave room for
        // the point line; otherwise it uses anchor 1 raised by 20.
        if (eventPoint != 0) {
            PositionUtil.setAnchor(titleText, 2, 0, -60);
        } else {
            PositionUtil.setAnchor(titleText, 1, 0, 20f);
        }

        if (eventPoint != 0) {
            final HorizontalGroup rewardText = new HorizontalGroup();
            rewardText.space(10);

            final TextureAtlas uiCommon = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage icon = new AtlasImage(uiCommon.findRegion("top_button_event")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2.0f, -2.0f);
                    super.draw(batch, parentAlpha);
                }
            };
            // Scale shrinks the drawing while setSize shrinks the layout bounds, so the
            // HorizontalGroup spaces the icon by its scaled size; the bottom-left origin keeps the
            // scaled image inside those bounds.
            icon.setScale(0.59f);
            icon.setSize(icon.getWidth() * 0.59f, icon.getHeight() * 0.59f);
            icon.setOrigin(Align.bottomLeft);
            rewardText.addActor(icon);

            Group wrapper = new Group();
            final TextObject textObject = new TextObject(rootStage, 512, 64);
            autoDisposables.add(textObject);
            textObject.setFont(2);
            textObject.setColor(Color.BLACK);
            final String text = LocalizeHolder.INSTANCE.getText("groke_event19", String.valueOf(eventPoint));
            // The first two values returned by setText become the wrapper's width and height, so
            // the group lays the text out by that size rather than the 512x64 object.
            int[] rect = textObject.setText(text, 27, 4, -1);
            wrapper.setSize(rect[0], rect[1]);
            wrapper.addActor(textObject);
            PositionUtil.setAnchor(textObject, 8, 0, 0);

            rewardText.addActor(wrapper);
            rewardText.pack();
            window.addActor(rewardText);
            PositionUtil.setCenter(rewardText, 0, 00);
        }
        // Each reward becomes one RewardComponent in a row packed to its natural size, then scaled
        // to 0.87 and centred 90 below the middle.
        if(existsMilestoneRewards()) {
            final HorizontalGroup milestoneRewards = new HorizontalGroup();
            milestoneRewards.space(2.5f);

            for(final MilestoneReward reward : this.milestoneRewards) {
                RewardComponent rewardComponent = new RewardComponent(rootStage, reward);
                milestoneRewards.addActor(rewardComponent);
            }
            milestoneRewards.pack();
            milestoneRewards.setScale(0.87f);
            window.addActor(milestoneRewards);
            PositionUtil.setCenter(milestoneRewards, 0, -90);
        }

        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                GrokeEventClearBossRewardDialog.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
        // Runs after the layout is built, passing the same clear count that was used to pick the
        // rewards shown above.
        GrokeEventDataManager.addReceivableMilestoneRewardsIntoInbox(rootStage.gameData, this.clearCount);
    }

    /**
     * Reward-only mode shows di_text18 when rewards exist and an empty string otherwise; normal
     * mode shows groke_event15 when eventPoint is 0, else groke_event18 with rewards or
     * groke_event17 without. For example, 120 points and no rewards gives groke_event17.
     */
    private String getTitleText() {
        final String text = showOnlyRewards ?
                (existsMilestoneRewards() ? LocalizeHolder.INSTANCE.getText("di_text18") : "") :
                (eventPoint == 0 ? LocalizeHolder.INSTANCE.getText("groke_event15") : (existsMilestoneRewards() ? LocalizeHolder.INSTANCE.getText("groke_event18") : LocalizeHolder.INSTANCE.getText("groke_event17")));
        return text;
    }

    private boolean existsMilestoneRewards() {
        return milestoneRewards != null && milestoneRewards.size != 0;
    }

    @Override
    public void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
    }
}
