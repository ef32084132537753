/*
 * Builds the rewards tab of the event screen: a title banner, the player's rank and points, two
 * buttons that switch between ranking and milestone rewards, and a vertical scroll list of reward
 * rows. init lays out the fixed parts, wraps the shared listGroup in a scroll pane and then calls
 * refresh. refresh rebuilds listGroup for whichever category showingRewardCategory holds. Each
 * switch button calls show, which rebuilds only when the category changes. Rows are nested
 * components that keep their own text objects and dispose them when they are removed from
 * listGroup.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import java.util.Comparator;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;

public class RewardsTabContent extends AbstractTabContent {

    private enum GrokeEventRewardCategory {
        MILESTONE, RANKIN
    }

    private final RootStage rootStage;
    private EventEndTime eventEndTime;

    /**
     * Category currently listed in listGroup. refresh reads it, and show compares against it to
     * skip needless rebuilds.
     */
    private GrokeEventRewardCategory showingRewardCategory;
    private ScrollPaneV scroll;
    /**
     * Content of the scroll pane. It is reused and cleared on each refresh rather than replaced,
     * so the pane created in init keeps pointing at the same group.
     */
    private Group listGroup = new Group();

    public RewardsTabContent(GrokeEventScene scene) {
        super(scene);
        rootStage = scene.rootStage;
        showingRewardCategory = GrokeEventRewardCategory.RANKIN;//最初はランキング
    }

    @Override
    public void init() {
        initTitle();

        initSwitchButton();
        initRanking();

        // The pane is created only after the header actors, and it must exist before refresh,
        // because both list builders call layout and scroll methods on it. Its size is taken from
        // this content's own size, so that size must already be set when init runs. The pane's top
        // sits 150 units below the content's top, leaving room for the title and rank row.
        scroll = new ScrollPaneV(rootStage, listGroup);
        addActor(scroll);
        scroll.setSize(getWidth() - 20, getHeight() - 160);
        scroll.setPosition(0, 10, Align.bottomLeft);

        refresh();
    }

    /**
     * Places two buttons at y 112.5, x -280 and -120 from center. Each is registered in
     * autoDisposables and switches the list through show.
     */
    private void initSwitchButton() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        CommonButton rankingButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                show(GrokeEventRewardCategory.RANKIN);
            }
        };
        autoDisposables.add(rankingButton);
        addActor(rankingButton);
        PositionUtil.setCenter(rankingButton, -280, 112.5f);
        decolateSwitchButton(rankingButton, LocalizeHolder.INSTANCE.getText("groke_event2"), commonAtlas.findRegion("common_icon_base6"));

        CommonButton milestoneButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                show(GrokeEventRewardCategory.MILESTONE);
            }
        };
        autoDisposables.add(milestoneButton);
        addActor(milestoneButton);
        PositionUtil.setCenter(milestoneButton, -120, 112.5f);
        decolateSwitchButton(milestoneButton, LocalizeHolder.INSTANCE.getText("groke_event10"), commonAtlas.findRegion("common_icon_base9"));
    }

    /**
     * Shrinks the button to 90% of its current scale. It then stacks a stretched balloon image
     * (1.2 by 0.775) and a black label in the button's image group, so both move and scale with
     * the button. The label is registered for disposal with this tab.
     */
    private void decolateSwitchButton(CommonButton switchButton, String text, TextureAtlas.AtlasRegion region) {
        AtlasImage balloonBackground = new AtlasImage(region);
        switchButton.setScale(switchButton.getScaleX() * 0.9f);
        balloonBackground.setScale(1.2f, 0.775f);
        switchButton.imageGroup.addActor(balloonBackground);
        PositionUtil.setCenter(balloonBackground, -1, 3);

        TextObject textObject = new TextObject(rootStage, 256, 64);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);
        textObject.setText(text, 40, 0, -1);
        switchButton.imageGroup.addActor(textObject);
        autoDisposables.add(textObject);
        PositionUtil.setCenter(textObject, 0, 3);
    }

    @Override
    public String getTabName() {
        return LocalizeHolder.INSTANCE.getText("groke_event3");
    }

    /**
     * Does nothing when the category is already shown. Pressing the active button therefore does
     * not rebuild the list or reset its scroll position.
     */
    void show(GrokeEventRewardCategory category) {
        if (showingRewardCategory != category) {
            showingRewardCategory = category;
            refresh();
        }
    }

    /**
     * Rebuilds listGroup for the current category. A null category leaves the list as it is.
     */
    private void refresh() {
        if (showingRewardCategory == GrokeEventRewardCategory.MILESTONE) {
            setupMilestoneRewardList();
        } else if (showingRewardCategory == GrokeEventRewardCategory.RANKIN) {
            setupRankinRewardList();
        }
    }

    /**
     * The list height counts every milestone level, achieved or not, at 120 units per row, and
     * rows are placed down from the top. With three levels the height is 360, and rows sit with
     * their top-left at y 350, 230 and 110.
     */
    private void setupMilestoneRewardList() {
        listGroup.clear();

        IntMap<Array<MilestoneReward>> milestoneRewards = parent.eventModel.getMilestoneRewards();
        int i = 0;
        float height = milestoneRewards.size * 120;
        listGroup.setSize(750, height);

        // Map values are copied out and sorted ascending by the clearCount of each level's first
        // reward, so display order does not depend on IntMap iteration. Every level must hold at
        // least one reward, since first() is called on it.
        Array<Array<MilestoneReward>> sortedMilestones = milestoneRewards.values().toArray();
        sortedMilestones.sort(new Comparator<Array<MilestoneReward>>() {
            @Override
            public int compare(Array<MilestoneReward> a, Array<MilestoneReward> b) {
                return a.first().clearCount < b.first().clearCount ? -1
                        : (a.first().clearCount > b.first().clearCount ? 1 : 0);
            }
        });

        // Two passes run over the same sorted levels. The first places levels not yet reached and
        // the second places reached ones after them, with the shared counter i keeping rows
        // stacked. With a clear count of 12 and levels 5, 10, 20 and 30, the rows read 20, 30, 5,
        // 10.
        for (Array<MilestoneReward> sameLevel : sortedMilestones) {
            MilestoneReward[] sameLevelMilestones = sameLevel.toArray(MilestoneReward.class);
            //クリア数が目標に到達していれば達成済
            boolean achieved = parent.eventModel.getClearCount() >= sameLevelMilestones[0].clearCount;
            if (achieved) {//未達成のものから順に表示
                continue;
            }
            // achieved is always false on this path, so these rows get no overlay.
            MilestoneRewardRow row = new MilestoneRewardRow(rootStage, sameLevelMilestones, achieved);
            listGroup.addActor(row);
            row.setPosition(25, listGroup.getHeight() - i * 120 - 10, Align.topLeft);
            i++;
        }

        for (Array<MilestoneReward> sameLevel : sortedMilestones) {
            MilestoneReward[] sameLevelMilestones = sameLevel.toArray(MilestoneReward.class);
            //クリア数が目標に到達していれば達成済
            boolean achieved = parent.eventModel.getClearCount() >= sameLevelMilestones[0].clearCount;
            if (!achieved) {//達成済のものは後に表示
                continue;
            }
            // achieved is always true on this path, so each of these rows gets the darkened
            // overlay and clear mark.
            MilestoneRewardRow row = new MilestoneRewardRow(rootStage, sameLevelMilestones, achieved);
            listGroup.addActor(row);
            row.setPosition(25, listGroup.getHeight() - i * 120 - 10, Align.topLeft);
            i++;
        }
        // layout runs first so the pane sees the new listGroup size. Both scroll offsets are then
        // zeroed, and updateVisualScroll is called so the shown position follows them; a rebuilt
        // list opens at its start.
        scroll.layout();
        scroll.setScrollX(0);
        scroll.setScrollY(0);
        scroll.updateVisualScroll();
    }

    /**
     * Rows follow the sorted border keys. Each border must have an entry in rankinRewards, because
     * the looked-up array is converted without a null check.
     */
    private void setupRankinRewardList() {
        listGroup.clear();

        IntMap<Array<GrokeEventModel.GrokeEventRankinReward>> rankinRewards = parent.eventModel.getRankinRewards();
        IntArray rankinRewardBorders = parent.eventModel.getRankinRewardBorders();
        // Counts the rows placed, giving each one its slot 120 units below the previous row.
        int i = 0;
        float height = rankinRewards.size * 120;
        listGroup.setSize(750, height);

        // Sorts the returned array in place, ascending, so rows run from the smallest border key
        // up.
        rankinRewardBorders.sort();
        for (int border : rankinRewardBorders.toArray()) {
            GrokeEventModel.GrokeEventRankinReward[] sameBoundsRankinRewards = rankinRewards.get(border)
                    .toArray(GrokeEventModel.GrokeEventRankinReward.class);

            //現在の自分の順位が該当リワードの帯に入っているかどうかでハイライトするかを見る
            boolean selected = false;
            //集計中はハイライトしない
            if (parent.eventModel.getEventStatus() == GrokeEventStatus.TOTALING || sameBoundsRankinRewards.length == 0) {
                selected = false;
            } else {
                // A band runs numerically from getUpperBound to getLowerBound. With bounds 11 and
                // 50, a rank of 20 passes both checks and highlights the row, while 51 fails the
                // first check.
                int myRank = parent.eventModel.getMyRank();
                if (myRank <= sameBoundsRankinRewards[0].getLowerBound()
                        && myRank >= sameBoundsRankinRewards[0].getUpperBound()) {
                    selected = true;
                }
            }

            RankingRewardRow row = new RankingRewardRow(rootStage, sameBoundsRankinRewards, selected);
            listGroup.addActor(row);
            row.setPosition(25, listGroup.getHeight() - i * 120 - 10, Align.topLeft);
            i++;
        }

        scroll.layout();
        scroll.setScrollX(0);
        scroll.setScrollY(0);
        scroll.updateVisualScroll();
    }

    /**
     * The banner is scaled to a width of 750 whatever its region width; a 1000-wide region gets
     * scale 0.75. The title image uses a language-specific region name and a scale divided by
     * GROKE_EVENT_SCALE. The end-time label is created only while the status is EVENT, so
     * eventEndTime stays null otherwise.
     */
    private void initTitle() {
        TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
        TextureAtlas grokeEvent = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);

        AtlasImage image = new AtlasImage(eventAtlas.findRegion("limiteve_banner02"));
        addActor(image);
        PositionUtil.setCenter(image, 0, 190);
        image.setScale(750f / image.getWidth());

        AtlasImage grokeTitleImage = new AtlasImage(grokeEvent.findRegion(getLangResourceName("groke_event_tex01")));
        addActor(grokeTitleImage);
        PositionUtil.setCenter(grokeTitleImage, 0, 190);
        grokeTitleImage.setScale(0.75f / TextureAtlasConstants.GROKE_EVENT_SCALE);
        if (parent.eventModel.getEventStatus() == GrokeEventStatus.EVENT) {
            eventEndTime = new EventEndTime(rootStage, parent.eventModel.getEndDate());
            autoDisposables.add(eventEndTime);
            addActor(eventEndTime);
            PositionUtil.setCenter(eventEndTime, 0, 160);
        }
    }

    /**
     * Puts two framed labels on the row at y 113: the rank at x 70 and the points at x 260. Each
     * frame is 640 by 100 scaled by 0.27 and 0.38, which draws at about 173 by 38. Labels are
     * anchored by their center so they sit in the middle of their frames, and all four actors go
     * into autoDisposables.
     */
    private void initRanking() {
        //順位とポイント表示

        WavyRectObject wavy = new WavyRectObject(parent.rootStage);
        wavy.setSize(640, 100);
        addActor(wavy);
        PositionUtil.setCenter(wavy, 70, 113);
        wavy.setScale(0.27f, 0.38f);
        autoDisposables.add(wavy);

        // The rank is read once here, so the label shows the rank as of init and is not updated by
        // refresh.
        String text = rankingText(parent.eventModel.getMyRank());

        BoldEdgingTextObject rankingText = new BoldEdgingTextObject(parent.rootStage, 256, 32);
        autoDisposables.add(rankingText);
        rankingText.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        rankingText.setEdgeColor(Color.WHITE);
        rankingText.setFont(1);
        rankingText.setText(text, 22, 0, -1);
        addActor(rankingText);
        PositionUtil.setAnchor(rankingText, Align.center, 70, 113);


        //ポイント表示　枠
        WavyRectObject pointWavy = new WavyRectObject(parent.rootStage);
        pointWavy.setSize(640, 100);
        addActor(pointWavy);
        pointWavy.setColor(0.98039216f, 0.78431374f, 0.78431374f, 1);
        PositionUtil.setCenter(pointWavy, 260, 113);
        pointWavy.setScale(0.27f, 0.38f);
        autoDisposables.add(pointWavy);

        //ポイント表示
        text = LocalizeHolder.INSTANCE.getText("ranking_event18", getEventModel().getPoint());

        BoldEdgingTextObject rankingPoint = new BoldEdgingTextObject(parent.rootStage, 256, 32);
        autoDisposables.add(rankingPoint);
        rankingPoint.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        rankingPoint.setEdgeColor(Color.WHITE);
        rankingPoint.setFont(1);
        rankingPoint.setText(text, 26, 0, -1);
        addActor(rankingPoint);

        PositionUtil.setAnchor(rankingPoint, Align.center, 260, 113);
    }

    /**
     * Row for one milestone level: a base image, a wavy panel with a drop shadow, the target label
     * on the left and one reward icon per reward. Achieved rows also get an overlay in init.
     */
    private static class MilestoneRewardRow extends AbstractComponent {
        private final RootStage rootStage;
        private final MilestoneReward[] milestoneRewards;
        private Array<Disposable> disposables = new Array<>();
        private boolean achieved;
        private WavyRectObject wavyBg;

        /**
         * Size is set here so that init can size the panel and place the label from getWidth and
         * getHeight.
         */
        public MilestoneRewardRow(RootStage rootStage, MilestoneReward[] mileStoneRewards, boolean achieved) {
            setSize(750, 100);
            this.rootStage = rootStage;
            this.milestoneRewards = mileStoneRewards;
            this.achieved = achieved;
        }

        @Override
        public void init() {
            TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage back = new AtlasImage(eventAtlas.findRegion("limiteve_butt_base02"));
            addActor(back);
            back.setScale(0.812f, 76 / 100f);
            PositionUtil.setCenter(back, 0, -2);

            // The shadow is added before wavyBg so it draws behind it, offset 3 right and 3 down.
            // Both are built at twice the row size and scaled by half, so on screen they cover 750
            // by 100.
            wavyBg = new WavyRectObject(rootStage);
            WavyRectObject shadow = new WavyRectObject(rootStage);
            addActor(shadow);
            addActor(wavyBg);
            shadow.setSize(getWidth() * 2, getHeight() * 2);
            wavyBg.setSize(getWidth() * 2, getHeight() * 2);
            shadow.setScale(0.5f);
            wavyBg.setScale(0.5f);
            shadow.setColor(0, 0, 0, 0.5f);
            shadow.setPosition(3, -3);

            TextObject text = new TextObject(rootStage, 128, 64);
            disposables.add(text);
            text.setColor(GrokeEventConstants.TEXT_BLUE_COLOR);
            text.setText(createText(), 20, 0, 100);
            addActor(text);

            text.setPosition(0, getHeight() / 2, Align.left);

            // Reward icons are centered 103 units apart, starting 200 left of center. Four rewards
            // land at x -200, -97, 6 and 109.
            int i = 0;
            for (RewardComponent rewardComponent : createRewardComponents()) {
                addActor(rewardComponent);
                PositionUtil.setCenter(rewardComponent, i * 103 - 200, 0);
                i++;
            }
            if (achieved) {
                showAsAchievedReward();
            }
        }

        /**
         * Returns empty text when there are no rewards. Otherwise the level's clearCount fills the
         * localized template.
         */
        private String createText() {
            return (milestoneRewards != null && milestoneRewards.length > 0)
                    ? LocalizeHolder.INSTANCE.getText("groke_event9", milestoneRewards[0].clearCount)
                    : "";
        }

        private Array<RewardComponent> createRewardComponents() {
            Array<RewardComponent> result = new Array<>();
            if (milestoneRewards != null) {
                for (MilestoneReward milestone : milestoneRewards) {
                    result.add(new RewardComponent(rootStage, milestone));
                }
            }
            return result;
        }

        /**
         * The overlay copies the base image, draws it with the single-color shader and tints it
         * black at 0.66 alpha, darkening the row. The shader is reset to null after drawing so
         * later actors in the batch use the default one. The clear mark is added after the reward
         * icons so it lies on top; it draws its own shadow first and is pinned near the top-left
         * corner.
         */
        private void showAsAchievedReward() {
            TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage foregroundBlack = new AtlasImage(eventAtlas.findRegion("limiteve_butt_base02")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            addActor(foregroundBlack);
            foregroundBlack.setScale(0.812f, 76 / 100f);
            PositionUtil.setCenter(foregroundBlack, 0, -2);
            foregroundBlack.setColor(0, 0, 0, 0.66f);

            AtlasImage clearMark = new AtlasImage(eventAtlas.findRegion("limiteve_map_clear")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(clearMark);
            clearMark.setScale(1.12f);
            PositionUtil.setAnchor(clearMark, Align.topLeft, -7, 7);
        }

        /**
         * Removal from a parent, including listGroup.clear() on refresh, triggers dispose. The
         * row's label is therefore released when the list is rebuilt, and a removed row is not
         * meant to be shown again.
         */
        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);
            if (parent == null) {
                dispose();
            }
        }

        /**
         * Disposes only what is held in disposables, which here is the label text object.
         */
        @Override
        public void dispose() {
            for (Disposable d : disposables) {
                d.dispose();
            }
        }
    }

    /**
     * Row for one ranking band, laid out like the milestone row but with a black label. When
     * selected, the row and its panel are tinted.
     */
    private static class RankingRewardRow extends AbstractComponent {
        private final RootStage rootStage;
        private final GrokeEventModel.GrokeEventRankinReward[] rankinRewards;
        private Array<Disposable> disposables = new Array<>();
        private WavyRectObject wavyBg;
        private boolean selected;

        public RankingRewardRow(RootStage rootStage, GrokeEventModel.GrokeEventRankinReward[] rankinReward, boolean selected) {
            setSize(750, 100);
            this.rootStage = rootStage;
            this.rankinRewards = rankinReward;
            this.selected = selected;
        }

        @Override
        public void init() {
            TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage back = new AtlasImage(eventAtlas.findRegion("limiteve_butt_base02"));
            addActor(back);
            back.setScale(0.812f, 76 / 100f);
            PositionUtil.setCenter(back, 0, -2);

            wavyBg = new WavyRectObject(rootStage);
            WavyRectObject shadow = new WavyRectObject(rootStage);
            addActor(shadow);
            addActor(wavyBg);
            shadow.setSize(getWidth() * 2, getHeight() * 2);
            wavyBg.setSize(getWidth() * 2, getHeight() * 2);
            shadow.setScale(0.5f);
            wavyBg.setScale(0.5f);
            shadow.setColor(0, 0, 0, 0.5f);
            shadow.setPosition(3, -3);

            TextObject text = new TextObject(rootStage, 128, 64);
            disposables.add(text);
            text.setColor(com.badlogic.gdx.graphics.Color.BLACK);
            text.setText(createText(), 20, 0, 100);
            addActor(text);

            text.setPosition(0, getHeight() / 2, Align.left);

            int i = 0;
            for (RewardComponent rewardComponent : createRewardComponents()) {
                addActor(rewardComponent);
                PositionUtil.setCenter(rewardComponent, i * 103 - 200, 0);
                i++;
            }
            // The tint goes through the overridden setColor, so wavyBg receives it too.
            if (selected) {
                setColor(0.972549f, 0.90588236f, 0.6666667f, 1);
            }
        }

        /**
         * Shows a single rank when both bounds are equal, otherwise the range upper〜lower. Bounds
         * 11 and 50 pass "11〜50" to the groke_event5 template.
         */
        private String createText() {
            return (rankinRewards != null && rankinRewards.length > 0)
                    ? ((rankinRewards[0].getUpperBound() == rankinRewards[0].getLowerBound())
                    ? LocalizeHolder.INSTANCE.getText("groke_event5", rankinRewards[0].getUpperBound())
                    : LocalizeHolder.INSTANCE.getText("groke_event5", rankinRewards[0].getUpperBound() + "〜" + rankinRewards[0].getLowerBound())
            ) : "";
        }

        private Array<RewardComponent> createRewardComponents() {
            Array<RewardComponent> result = new Array<>();
            if (rankinRewards != null) {
                for (GrokeEventModel.GrokeEventRankinReward rankinReward : rankinRewards) {
                    result.add(new RewardComponent(rootStage, rankinReward));
                }
            }
            return result;
        }

        /**
         * Both setColor overrides pass the color on to wavyBg. wavyBg is created only in init, so
         * these need init to have run first.
         */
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

        /**
         * Same rule as the milestone row: removal from listGroup disposes the row's label.
         */
        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);
            if (parent == null) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            for (Disposable d : disposables) {
                d.dispose();
            }
        }
    }
}
