/*
 * Lays out a horizontally scrolling row of character cards for the event's character ids, sized so
 * that four cards span the component's width. init parses each id and skips any id whose parsing
 * or lookup throws, or whose character is disabled. Each remaining id becomes a TargetChara card.
 * A short row is centered with left padding, and the scroll arrows appear only when there are more
 * than four ids. Each card fixes its progress value when it is constructed. In init a card draws
 * either a dark silhouette with a question mark or the character with a heart, a progress label
 * and an up arrow. Text objects created by the cards go into this component's shared disposables
 * list, which dispose releases.
 */
package com.quatera.moo.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.scene.event.model.EventModel;

/**
 * キャラ一覧表示コンポーネント.
 */
public class CharaComponent extends AbstractComponent {
    /**
     * Each card is getWidth() / 4 wide; this count also decides the padding and whether scrolling
     * is enabled.
     */
    private static final int CHARAS_PER_PAGE = 4;

    private final Array<Disposable> disposables = new Array<>();
    private final RootStage rootStage;
    private final EventModel model;

    public CharaComponent(RootStage rootStage, EventModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        // The component must already have a parent, because its size is taken from the parent: 78%
        // of the width and 30% of the height. For a 640x960 parent that gives 499.2x288, so each
        // card is 124.8 wide.
        setSize(getParent().getWidth() * 0.78f, getParent().getHeight() * 0.30f);

        HorizontalGroup2 hg = new HorizontalGroup2();
        for (String id : this.model.getCharaIds()) {
            int charaId;
            // Parsing, lookup and the flag read share one try block, so any exception they throw
            // is logged and that id is skipped.
            try {
                charaId = Integer.parseInt(id);
                Chara chara = CharaHolder.INSTANCE.findById(charaId);
                if (chara.enable_flag == 0) {
                    continue;
                }
            } catch (Exception ex) {
                Logger.debug("Failed to find chara id=" + id + ".", ex);
                continue;
            }
            // A card that fails to construct is logged and left out; the loop goes on with the
            // next id.
            try {
                TargetChara chara = new TargetChara(charaId);
                // The size is set before the card is added, because the card's init and
                // makeCharaImage read it.
                chara.setSize(getWidth() / CHARAS_PER_PAGE, getHeight());
                hg.addActor(chara);
                PositionUtil.setAnchor(chara, 2, 0, 0);
            } catch (Exception ex) {
                Logger.debug("Failed to create TargetChara.", ex);
            }
        }

        // The row is given its preferred width, so the scroll pane knows how wide the content is.
        hg.setSize(hg.getPrefWidth(), getHeight());

        if (this.model.getCharaIds().length < CHARAS_PER_PAGE) {
            float charaWidth = getWidth() / CHARAS_PER_PAGE;
            // Half of the unused width is added as left padding. Example: width 480 with 2 ids
            // gives 120 per card and (480 - 240) / 2 = 120 of padding. The count comes from the
            // raw id array.
            hg.padLeft((getWidth() - this.model.getCharaIds().length * charaWidth) / 2);
        }

        ScrollPaneH scroll = new ScrollPaneH(rootStage, hg);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);

        if (this.model.getCharaIds().length > CHARAS_PER_PAGE) {
            // With more than four ids, the scroll pane's two arrow images are added to this
            // component at half their current scale.
            AtlasImage[] arrows = scroll.getAtlasImageArrows();
            addActor(arrows[0]);
            addActor(arrows[1]);
            arrows[0].setScale(arrows[0].getScaleX() * 0.5f);
            arrows[1].setScale(arrows[1].getScaleX() * 0.5f);
            PositionUtil.setAnchor(arrows[0], 8, 0, 0);
            PositionUtil.setAnchor(arrows[1], 16, 0, 0);
        } else {
            // With four or fewer ids, scrolling is turned off on both axes.
            scroll.setScrollingDisabled(true, true);
        }
    }

    @Override
    public void dispose() {
        // Only the text objects that the cards registered are disposed here; the atlases belong to
        // the asset manager.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    private class TargetChara extends AbstractComponent {
        private TextureAtlas charaAtlas;
        private final int charaId;
        // 進捗
        private final int progress;

        /**
         * Progress is read once here and does not follow later changes to the game data.
         */
        public TargetChara(int charaId) {
            this.charaId = charaId;

            EventManager.EventType type = EventManager.getCurrentEventType(CharaComponent.this.rootStage.gameData);
            if (type == EventManager.EventType.PARTY_HEART) {
                progress = CollectionManager.getCharaProgressInStatus(CharaComponent.this.rootStage.gameData, charaId);
            } else {
                // Outside PARTY_HEART events, progress is capped at 100 to match the "/100" label;
                // status-based progress is not capped.
                progress = Math.min(100, CollectionManager.getCharaProgress(CharaComponent.this.rootStage.gameData, charaId));
            }
        }

        @Override
        public void init() {
            // The character atlas must already be loaded in the asset manager when init runs.
            this.charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);

            // キャラ画像
            AtlasImage charaImage = makeCharaImage(charaId);
            addActor(charaImage);
            PositionUtil.setAnchor(charaImage, 4, 0, 0);

            // The character is tinted black at 192/300 = 0.64 alpha.
            if (isSilhouette()) {
                // シルエット
                charaImage.setColor(0, 0, 0, 192 / 300f);

                // ？マーク
                BitmapTextObject question = new BitmapTextObject(rootStage, 64, 64);
                disposables.add(question);
                question.setText("?", 30, 0, -1);
                addActor(question);
                PositionUtil.setCenter(question, 0, 0);
            }

            // This is the opposite branch of the silhouette check above, which is evaluated a
            // second time here.
            if (!isSilhouette()) {
                // ハートマーク
                TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_smallheart");
                AtlasImage image = new AtlasImage(ar);
                image.setScale(0.7f);
                addActor(image);
                // The heart moves 7 units right for each digit fewer than three, to stay next to
                // the padded number. For progress 5 that is (3 - 1) * 7 = 14; for 100 it is 0.
                PositionUtil.setAnchor(image, 12, (3 - String.valueOf(progress).length()) * 7, 2);

                // 進捗率
                EdgingTextObject to = new EdgingTextObject(rootStage, 128, 32);
                disposables.add(to);
                to.setFont(2);
                to.setEdgeColor(Color.WHITE);
                // %3d pads the value to three characters, so 5 becomes "  5/100".
                String text = String.format("%3d/100", progress);
                Color color = new Color(0x0f / 255f, 0x6b / 255f, 0xb9 / 255f, 1);
                to.setText(text, 26.0f, 0, color, -1);
                addActor(to);
                PositionUtil.setAnchor(to, 4, 0, -2);

                TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage eventUpArrow = new AtlasImage(atlas.findRegion("common_icon_up"));
                eventUpArrow.setScale(0.6f);
                addActor(eventUpArrow);
                PositionUtil.setAnchor(eventUpArrow, 20, -12, 15);
            }
        }

        /**
         * A card is a silhouette when collection progress is 0. During a PARTY_HEART event it is
         * also a silhouette when the character's status is FRIEND, even with progress. In every
         * other case it is not. This check reads fresh progress rather than the stored field.
         */
        private boolean isSilhouette() {
            boolean silhouette = true;
            int charaProgress = CollectionManager.getCharaProgress(CharaComponent.this.rootStage.gameData, charaId);
            if (charaProgress != 0) {
                EventManager.EventType type = EventManager.getCurrentEventType(CharaComponent.this.rootStage.gameData);
                if (type == EventManager.EventType.PARTY_HEART) {
                    CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(CharaComponent.this.rootStage.gameData, charaId);
                    if (status == CollectionManager.CharaStatus.FRIEND) {
                        return silhouette;
                    }
                }
                silhouette = false;
            }
            return silhouette;
        }

        private AtlasImage makeCharaImage(int charaId) {
            // The region name is built as "<id>-6-1"; for id 12 that is "12-6-1".
            String format = String.format("%d-%d-%d", charaId, 6, 1);
            TextureAtlas.AtlasRegion region = charaAtlas.findRegion(format);
            AtlasImage image = new AtlasImage(region);
            image.setScale(0.66f);
            float heightScale = 1.0f;
            // Default scale is 0.66. If the scaled height would pass the card height minus 10, the
            // scale is set to fit that height instead. Example: for a 300-tall region in a
            // 200-tall card, 198 > 190, so the scale becomes 190/300 ≈ 0.633. A second check then
            // fits the card width if the width still overflows.
            if (region.getRegionHeight() * 0.66f > getHeight() - 10) {
                heightScale = (getHeight() - 10) / region.getRegionHeight();
                image.setScale(heightScale);
            }
            if (region.getRegionWidth() * heightScale * 0.66f > getWidth()) {
                float scale = getWidth() / region.getRegionWidth();
                image.setScale(scale);
            }
            return image;
        }
    }
}
