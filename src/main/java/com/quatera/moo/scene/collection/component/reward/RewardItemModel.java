/*
 * Holds the data for one cell of the collection reward grid: an optional collection record, the
 * cell's 1-based position, the tab type, and state derived from game data. The constructor treats
 * a null record as an empty cell; otherwise it maps the numeric reward_type to a RewardType, which
 * throws for unknown codes. It then compares the position with the tab's displayed and current
 * star counts to set complete and newStar. RewardType provides per-kind icon creation and info
 * ids, and the BonusItemRow methods forward to it and to the record. Those methods, like
 * getIconImage, dereference collection or rewardType, so they apply only to cells where isReward
 * is true.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.CollectionData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.Star;

public class RewardItemModel implements BonusItemRow {
    static final int REWARD_TYPE_RUBY = 1;
    static final int REWARD_TYPE_SHELL = 2;
    static final int REWARD_TYPE_ITEM = 3;
    static final int REWARD_TYPE_DECO = 4;
    /**
     * newStar implies complete, because both require position <= cur.
     */
    private boolean newStar = false;
    private boolean complete = false;
    private RewardType rewardType;
    private final CollectionTab.Type type;
    private final boolean reward;
    public final CollectionData collection;
    public final int position;

    /**
     * Each constant carries the numeric code that getType maps back to it, plus a separate info
     * reward type value returned by getInfoRewardType.
     */
    public enum RewardType {
        ruby(1, 4) {
            @Override
            public Actor getIconImage(RootStage rootStage, CollectionData collection) {
                TextureAtlas commonAtlas = rootStage.assetManager.get(
                        "image/common.txt", TextureAtlas.class);
                return new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
            }

            @Override
            public int getInfoRewardTypeId(CollectionData collection) {
                // Currency kinds report 0 as their info id, while item, deco, home and home_bg
                // report the record's reward_id.
                return 0;
            }
        },
        shell(2, 3) {
            @Override
            public Actor getIconImage(RootStage rootStage, CollectionData collection) {
                TextureAtlas commonAtlas = rootStage.assetManager.get(
                        "image/common.txt", TextureAtlas.class);
                return new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
            }

            @Override
            public int getInfoRewardTypeId(CollectionData collection) {
                return 0;
            }
        },
        item(3, 5) {
            @Override
            public Actor getIconImage(RootStage rootStage, CollectionData collection) {
                TextureAtlas itemAtlas = rootStage.assetManager.get(
                        TextureAtlasConstants.ITEM, TextureAtlas.class);
                // The item icon's region name is built from reward_id, so an id of 7 looks up the
                // region "item7" in the item atlas.
                return new AtlasImage(itemAtlas.findRegion("item" + collection.reward_id));
            }

            @Override
            public int getInfoRewardTypeId(CollectionData collection) {
                return collection.reward_id;
            }
        },
        deco(4, 6) {
            @Override
            public Actor getIconImage(RootStage rootStage, CollectionData collection) {
                return DecoImage.create(rootStage.assetManager, collection.reward_id);
            }

            @Override
            public int getInfoRewardTypeId(CollectionData collection) {
                return collection.reward_id;
            }
        },
        home(5, 13) {
            @Override
            public Actor getIconImage(RootStage rootStage, CollectionData collection) {
                return HomeDecoImage.createHomeDecoImage(rootStage.assetManager, collection.reward_id);
            }

            @Override
            public int getInfoRewardTypeId(CollectionData collection) {
                return collection.reward_id;
            }
        },
        home_bg(6, 14) {
            @Override
            public Actor getIconImage(RootStage rootStage, CollectionData collection) {
                return HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, collection.reward_id);
            }

            @Override
            public int getInfoRewardTypeId(CollectionData collection) {
                return collection.reward_id;
            }
        };

        static final int REWARD_TYPE_RUBY = 1;
        static final int REWARD_TYPE_SHELL = 2;
        static final int REWARD_TYPE_ITEM = 3;
        static final int REWARD_TYPE_DECO = 4;
        static final int REWARD_TYPE_HOME = 5;
        static final int REWARD_TYPE_HOME_BG = 6;
        private final int type;
        private final int infoRewardType;

        RewardType(int type, int infoRewardType) {
            this.type = type;
            this.infoRewardType = infoRewardType;
        }

        public int getInfoRewardType() {
            return infoRewardType;
        }

        /**
         * Recognizes only the codes 1 to 6; any other code throws IllegalArgumentException, which
         * propagates out of the model constructor.
         */
        public static RewardType getType(int type) {
            switch (type) {
                case REWARD_TYPE_RUBY:
                    return ruby;
                case REWARD_TYPE_SHELL:
                    return RewardType.shell;
                case REWARD_TYPE_ITEM:
                    return RewardType.item;
                case REWARD_TYPE_DECO:
                    return RewardType.deco;
                case REWARD_TYPE_HOME:
                    return RewardType.home;
                case REWARD_TYPE_HOME_BG:
                    return RewardType.home_bg;
            }
            throw new IllegalArgumentException("invalid type");
        }

        public abstract Actor getIconImage(RootStage rootStage, CollectionData collection);
        public abstract int getInfoRewardTypeId(CollectionData collection);
    }

    public RewardItemModel(CollectionData collection, GameData gameData, CollectionTab.Type type, int position) {
        this.position = position;
        this.collection = collection;
        this.type = type;
        // For an empty cell, rewardType stays null and collection is null, so only the
        // constructor-derived getters, the colors, the stars and getBonusNote apply to it.
        if (collection == null) {
            this.reward = false;
        } else {
            this.reward = true;
            rewardType = RewardType.getType(collection.reward_type);
        }

        // Example: with disp 3 and cur 5, positions 1 to 5 are complete, positions 4 and 5 are
        // also newStar, and position 6 and above are neither.
        int disp = type.getStarDisplayCount(gameData);
        int cur = type.getStarCount(gameData);
        if (position <= cur) {
            complete = true;
        }
        // earned but not yet shown to the player
        if (disp < position && position <= cur) {
            newStar = true;
        }
    }

    public RewardType getRewardType() {
        return rewardType;
    }

    /**
     * Builds a new Color on each call; reward cells and empty cells get different fixed tints, and
     * the same split applies to the edge color below.
     */
    public Color getBgColor() {
        return reward ? new Color(1.0f, 0.93333334f, 0.7137255f, 1.0f)
                : new Color(0.85882354f, 0.91764706f, 0.90588236f, 1.0f);
    }

    public Color getOuterEdgeColor() {
        return reward ? new Color(0.9882353f, 0.6862745f, 0.33333334f, 1.0f)
                : new Color(0.83137256f, 0.8627451f, 0.90588236f, 1.0f);
    }

    /**
     * A newly earned cell still gets a silhouette here, because its colored star comes separately
     * from getNewStar; otherwise a complete cell gets a star colored by tab, and any tab type not
     * listed falls to yellow.
     */
    public Star getStar(RootStage rootStage) {
        Star star;
        if (newStar) {
            star = Star.largeSilhouette(rootStage);
        } else if (complete) {
            switch (type) {
                case HOME:
                    star = Star.largePink(rootStage, true);
                    break;
                case DECO:
                    star = Star.largeBlue(rootStage, true);
                    break;
                case ROULETTE:
                    star = Star.largeRed(rootStage, true);
                    break;
                case AWARD:
                    star = Star.largeGreen(rootStage, true);
                    break;
                default:
                    star = Star.largeYellow(rootStage, true);
                    break;
            }
        } else {
            star = Star.largeSilhouette(rootStage);
        }
        return star;
    }

    /**
     * Always returns the tab's colored star whatever the cell's state; RewardItem calls it only
     * for cells whose newStar flag is set.
     */
    public Star getNewStar(RootStage rootStage) {
        Star star;
        switch (type) {
            case HOME:
                star = Star.largePink(rootStage, true);
                break;
            case DECO:
                star = Star.largeBlue(rootStage, true);
                break;
            case ROULETTE:
                star = Star.largeRed(rootStage, true);
                break;
            case AWARD:
                star = Star.largeGreen(rootStage, true);
                break;
            default:
                star = Star.largeYellow(rootStage, true);
                break;
        }
        return star;
    }

    public boolean isReward() {
        return reward;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isNewStar() {
        return newStar;
    }

    @Override
    public Actor getIconImage(RootStage rootStage) {
        return rewardType.getIconImage(rootStage, collection);
    }

    @Override
    public int getId() {
        return collection.reward_id;
    }

    @Override
    public int getInfoRewardType() {
        // Same value that getInfoRewardTypeId's neighbors reach through the rewardType field; it
        // throws NullPointerException on empty cells as well.
        return getRewardType().getInfoRewardType();
    }

    @Override
    public int getInfoRewardTypeId() {
        return rewardType.getInfoRewardTypeId(collection);
    }

    @Override
    public int getRewardCount() {
        return collection.reward_number;
    }

    @Override
    public String getBonusTitle() {
        // Every cell returns the same localized title; only the note below varies with position.
        return LocalizeHolder.INSTANCE.getText("co_text3");
    }

    @Override
    public String getBonusNote() {
        // The tab type formats the note from the position passed as a decimal string, so position
        // 12 passes "12".
        return type.getRewardText(Integer.toString(position));
    }
}
