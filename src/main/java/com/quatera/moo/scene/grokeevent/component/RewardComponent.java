/*
 * Builds a small reward badge: a shadowed base image, an icon chosen from the reward type, and an
 * "x<count>" label when the count is at least 2. The two public constructors turn a milestone
 * reward (with a string present code) or a ranking reward (with an int code) into the same private
 * constructor, which resolves the reward type once. Layout happens in init(), which reads the
 * GROKE_EVENT atlas from the stage's asset manager. dispose() releases the count label when one
 * was created.
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventRewardType;

public class RewardComponent extends AbstractComponent {
    private BoldEdgingTextObject countText;
    private final RootStage rootStage;
    private final GrokeEventRewardType rewardType;
    private final int id;
    private final int count;

    public RewardComponent(RootStage rootStage, MilestoneReward milestoneReward) {
        this(
                rootStage,
                milestoneReward.presentType,
                convertPresentCodeToInt(milestoneReward.presentCode),
                milestoneReward.value
        );
    }

    /**
     * A null or empty code becomes 0, and any other text goes through Integer.parseInt, so "12"
     * gives 12 and non-numeric text throws NumberFormatException.
     */
    private static int convertPresentCodeToInt(String valueStr) {
        return (valueStr == null || valueStr.isEmpty()) ? 0 : Integer.parseInt(valueStr);
    }

    public RewardComponent(RootStage rootStage, GrokeEventModel.GrokeEventRankinReward reward) {
        this(rootStage, reward.getPresentType(), reward.getPresentCode(), reward.getValue());
    }

    /**
     * The raw type number is turned into a GrokeEventRewardType here, so createRewardImage()
     * switches on the resolved enum, and value becomes the displayed count.
     */
    private RewardComponent(RootStage rootStage, int type, int id, int value) {
        this.rootStage = rootStage;
        this.rewardType = GrokeEventRewardType.getGrokeEventType(type);
        this.id = id;
        this.count = value;
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
        AtlasImage bg = new AtlasImage(atlas.findRegion("groke_event_deco_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so it sits underneath, at 0.3 alpha and
                // offset 2 right and 2 down.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        // Dividing by GROKE_EVENT_SCALE turns the atlas's native size into 0.65 of on-screen size,
        // and the component takes the scaled bounds so that the centering calls below line up on
        // the base.
        final float bgScale = 0.65f / TextureAtlasConstants.GROKE_EVENT_SCALE;
        bg.setScale(bgScale);
        addActor(bg);
        setSize(bg.getWidth() * bgScale, bg.getHeight() * bgScale);
        PositionUtil.setCenter(bg, 0, 0);

        // The icon is centered on the same point as the base, so it sits inside it.
        Actor icon = createRewardImage();
        addActor(icon);
        PositionUtil.setCenter(icon, 0, 0);

        if (shouldShowCount()) {
            countText = new BoldEdgingTextObject(rootStage, 256, 64);
            countText.setFont(2);
            countText.setColor(Color.BLACK);
            countText.setEdgeColor(Color.WHITE);
            countText.setText("x" + String.valueOf(count), 22, 9, -1);
            addActor(countText);
            PositionUtil.setAnchor(countText, 18, 0, -5);
        }
    }

    private Actor createRewardImage() {
        GeneralIcon.IconType iconType;
        float scale = 1.0f;
        // Item-like types share the ITEM icon at scale 1, and decoration, background and icon
        // types are drawn at 1.1. Any type not listed throws IllegalArgumentException.
        switch (rewardType) {
            case RUBY:
                iconType = GeneralIcon.IconType.RUBY;
                break;
            case SHELL:
                iconType = GeneralIcon.IconType.SHELL;
                break;
            case ROULETTE_TICKET:
                iconType = GeneralIcon.IconType.TICKET;
                break;
            case XP:
                iconType = GeneralIcon.IconType.XP;
                break;
            case ITEM:
            case EXPANTION_ITEM:
            case PARTY_ITEM:
            case HOME_DECO_MATERIAL:
            case EGG:
            case GOLDEN_EGG:
            case CHANGE_BG_ITEM:
            case ISLAND_EXPANSION_ITEM:
                iconType = GeneralIcon.IconType.ITEM;
                break;
            case DECO:
                iconType = GeneralIcon.IconType.DECO;
                scale = 1.1f;
                break;
            case HOME_DECO:
                iconType = GeneralIcon.IconType.HOME_DECO;
                scale = 1.1f;
                break;
            case HOME_BG:
                iconType = GeneralIcon.IconType.HOME_BG;
                scale = 1.1f;
                break;
            case SQUARE_DECO:
                iconType = GeneralIcon.IconType.S_DECO;
                scale = 1.1f;
                break;
            case ICON:
                iconType = GeneralIcon.IconType.ICON;
                scale = 1.1f;
                break;
            default:
                throw new IllegalArgumentException();
        }

        Actor result;
        // A NullPointerException from building the icon is treated as a missing image. It is
        // logged, and an empty 64x64 actor takes the icon's place so the badge layout still works.
        try {
            result = new GeneralIcon(rootStage, iconType, id, scale, true);
        } catch (NullPointerException e) {
            Logger.debug("モランイベント：報酬アイテムの画像が見つかりませんでした。", e);
            result = new Actor();
            result.setSize(64, 64);
        }

        return result;
    }

    private boolean shouldShowCount() {
        // A count of 1 or less shows no label, so a single reward appears as the bare icon.
        return count >= 2;
    }

    @Override
    public void dispose() {
        super.dispose();
        // countText is only created in init() when the count is shown, so it may still be null
        // here.
        if (countText != null) {
            countText.dispose();
        }
    }
}
