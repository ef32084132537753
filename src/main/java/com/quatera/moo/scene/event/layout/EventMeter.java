/*
 * Draws the event progress bar: a base image, a fill image stretched horizontally by current
 * progress, and a border on top. It adds a "0" label at the left and, for each goal in the
 * session's goal list, a number label and a reward bubble. Each goal's label and bubble are placed
 * along the bar in proportion to that goal's count relative to the last goal's count. init builds
 * all of this once. updateMeter advances the model and recolors the labels. calcMeterScale and
 * setMeterScale compute and apply fill widths, and the getters return the bar group and the
 * bubbles of achieved goals. meterTexts is filled in goal-list order, and updateMeter indexes it
 * by that order, so the goal list cannot grow between init and updateMeter without get() throwing.
 */
package com.quatera.moo.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.event.model.EventModel;

/**
 * ゴールの達成状況表示コンポーネント.
 */
public class EventMeter extends AbstractComponent {
    private static final int FONT_SIZE = 27;
    private static final float TARGET_BUBBLE_OFFSET_Y = 58;
    private static final float TARGET_TEXT_OFFSET_Y = 32;

    private AtlasImage base;
    private AtlasImage meter;
    private BitmapTextObject toZero;

    private final Array<Disposable> disposables = new Array<>();
    private final Array<BitmapTextObject> meterTexts = new Array<>(5);
    private final Group meterGroup = new Group();
    private final Array<Bubble> bubbles = new Array<>(true, 5, Bubble.class);
    private final RootStage rootStage;
    private final EventScene scene;
    private final EventModel model;

    public EventMeter(RootStage rootStage, EventScene scene) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.model = scene.model;
    }

    @Override
    public void init() {
        TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
        // Region 1 of "event_meter" is the base, 2 is the fill and 0 is the border. They are added
        // in that order, so the border is drawn over the fill.
        base = new AtlasImage(eventAtlas.findRegions("event_meter").get(1));
        meterGroup.addActor(base);
        setSize(base.getWidth(), base.getHeight());
        meterGroup.setSize(base.getWidth(), base.getWidth());
        PositionUtil.setCenter(base, 0, 0);

        meter = new AtlasImage(eventAtlas.findRegions("event_meter").get(2));
        meterGroup.addActor(meter);
        meter.setScaleX(calcMeterScale(model.getCurrentProgress()));
        PositionUtil.setAnchor(meter, 8, 0, 0);

        AtlasImage border = new AtlasImage(eventAtlas.findRegions("event_meter").get(0));
        meterGroup.addActor(border);
        PositionUtil.setCenter(border, 0, 0);

        addActor(meterGroup);
        PositionUtil.setCenter(meterGroup, 0, 0);

        toZero = new BitmapTextObject(rootStage, 64, 32);
        disposables.add(toZero);
        Color color;
        // The zero label turns grey once any progress exists and stays black at 0.
        if (model.getCurrentProgress() > 0) {
            color = Color.GRAY;
        } else {
            color = Color.BLACK;
        }
        toZero.setText("0", FONT_SIZE, 0, color, -1);
        addActor(toZero);
        // Shifting by minus half the label width centers the label on the bar's left end.
        PositionUtil.setAnchor(toZero, 12, -(toZero.getWidth() / 2), TARGET_TEXT_OFFSET_Y);

        int lastGoalCount = model.getLastGoal().goal;
        Goal[] goalList = rootStage.gameData.sessionData.eventData.goalList;
        for (Goal goal : goalList) {
            BitmapTextObject to = new BitmapTextObject(rootStage, 64, 32);
            disposables.add(to);
            addActor(to);
            // Example: a 400-wide base with goals 10, 20 and 50 (last goal 50) places the labels
            // at 80, 160 and 400, so the last goal sits at the right end.
            float x = base.getWidth() * ((float) goal.goal / (float) lastGoalCount);
            color = model.getGoalTextColor(goal);
            to.setText(Integer.toString(goal.goal), FONT_SIZE, 0, color, -1);
            meterTexts.add(to);
            PositionUtil.setAnchor(to, 12, x - (to.getWidth() / 2), TARGET_TEXT_OFFSET_Y);

            Bubble bubble = new Bubble(goal);
            addActor(bubble);
            bubbles.add(bubble);
            bubble.getColor().a = model.getBubbleAlphaValue(goal);
            PositionUtil.setAnchor(bubble, 12, x - 10, TARGET_BUBBLE_OFFSET_Y);
        }
    }

    /**
     * maxScale is the stretch that makes the fill as wide as the base. Progress scales it
     * linearly, capped at maxScale. Example: base 400 and fill 10 give a maxScale of 40; progress
     * 25 of 50 gives 20, and progress 80 gives 40. init must run first, because base and meter are
     * read here.
     */
    public float calcMeterScale(int progress) {
        float maxScale = base.getWidth() / meter.getWidth();
        return Math.min(maxScale, ((float) progress / (float) model.getLastGoal().goal) * maxScale);
    }

    /**
     * The longer side is fitted to 75% of size; when both sides are equal, the height is used.
     */
    private float fitScale(float w, float h, float size) {
        return (w > h) ? (size * 0.75f) / w : (size * 0.75f) / h;
    }

    public void updateMeter() {
        // The model is advanced first, so the colors below reflect the new progress.
        model.progress();
        Color color;
        if (model.getCurrentProgress() > 0) {
            color = Color.GRAY;
        } else {
            color = Color.BLACK;
        }
        toZero.setColor(color);


        Goal[] goalList = rootStage.gameData.sessionData.eventData.goalList;
        for (int i = 0; i < goalList.length; i++) {
            BitmapTextObject to = meterTexts.get(i);
            if (to != null) {
                to.setColor(model.getGoalTextColor(goalList[i]));
            }
        }
    }

    @Override
    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    public Actor getMeter() {
        return meterGroup;
    }

    /**
     * Returns each bubble whose goal count equals an achieved goal's count, in bubble order. A
     * count that appears twice among the achieved goals adds the same bubble twice.
     */
    public Array<Group> getTargetBubbles() {
        Array<Group> result = new Array<>(true, bubbles.size, Group.class);
        for (Bubble bubble : bubbles) {
            for (Goal achieved : model.achievedGoals) {
                if (bubble.goal.goal == achieved.goal) {
                    result.add(bubble);
                }
            }
        }
        return result;
    }

    /**
     * The value is applied unclamped; calcMeterScale gives the capped value.
     */
    public void setMeterScale(float scale) {
        meter.setScaleX(scale);
    }

    private class Bubble extends AbstractComponent {
        private final Goal goal;

        public Bubble(Goal goal) {
            this.goal = goal;
        }

        @Override
        public void init() {
            TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO, TextureAtlas.class);
            AtlasImage base = new AtlasImage(emoAtlas.findRegion("emo_icon_base"));
            // The bubble base is tinted with RGB 255, 239, 202.
            base.setColor(new Color(1.0f, 239 / 255f, 202 / 255f, 1.0f));
            setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
            addActor(base);
            PositionUtil.setCenter(base, 0, 0);

            float textHeight = 0;
            // Reward types 2 and 7 show no amount, so textHeight stays 0 for them.
            if (goal.rewardType != 2 && goal.rewardType != 7) {
                // 報酬タイプ2と7以外は数量を表示
                BitmapTextObject bto = new BitmapTextObject(rootStage, 128, 32);
                disposables.add(bto);
                addActor(bto);
                String text = Integer.toString(goal.rewardValue);
                int fontSize = 32;
                float width = bto.setText(text, fontSize, 0, Color.BLACK, -1)[0];
                // The font shrinks until the width is under 60% of the text object's width, 0.6 ×
                // 128 = 76.8, and stops at size 1.
                while (width > bto.getWidth() * 0.6f && --fontSize > 0) {
                    width = bto.setText(text, fontSize, 0, Color.BLACK, -1)[0];
                }
                bto.setScale(0.75f);
                // textHeight is the label's scaled height, which is added to the icon offsets
                // below so the icon sits above the number.
                textHeight = bto.getHeight() * bto.getScaleY();
                PositionUtil.setAnchor(bto, 4, 0, 10);
            }

            Actor icon = scene.getRewardIcon(goal);
            switch (goal.rewardType) {
                case 0:
                    icon.setScale(0.5f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, 4, -2, 10 + textHeight);
                    break;
                case 1:
                    icon.setScale(0.5f);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, 4, -2, 10 + textHeight);
                    break;
                case 2: {
                    // For type 2, the icon is scaled so its height is 1.2 times the bubble base
                    // height, keeping any scale it already had; its offset ignores textHeight.
                    float scaleDeco = base.getHeight() * 1.2f / icon.getHeight();
                    icon.setScale(icon.getScaleX() * scaleDeco, icon.getScaleY() * scaleDeco);
                    addActor(icon);
                    PositionUtil.setAnchor(icon, 4, 0, 15);
                    break;
                }
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                    // Types 3, 4, 6, 8 and 9 fit the icon's longer side to 75% of the base height.
                    icon.setScale(fitScale(icon.getWidth(), icon.getHeight(), base.getHeight()));
                    addActor(icon);
                    PositionUtil.setAnchor(icon, 4, 0, 10 + textHeight);
                    break;
                case 5:
                    // Type 5 uses the same fit as above but sits 5 units lower.
                    icon.setScale(fitScale(icon.getWidth(), icon.getHeight(), base.getHeight()));
                    addActor(icon);
                    PositionUtil.setAnchor(icon, 4, 0, 5 + textHeight);
                    break;
                case 7:
                    // Type 7 keeps the icon at its own scale.
                    addActor(icon);
                    PositionUtil.setAnchor(icon, 4, -1, 17.5f + textHeight);
                    break;
                default:
                    // Any other reward type adds no icon.
                    break;
            }
        }
    }
}
