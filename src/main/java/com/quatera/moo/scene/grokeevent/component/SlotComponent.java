/*
 * Renders one cargo slot as a heart-shaped button: a background chosen by the slot's help state,
 * the requested item or shell icon, and state markers layered into imageGroup. init builds the
 * first set of layers. refresh rebuilds them after the Slot object has been changed elsewhere, and
 * both end in refreshTouchable. friendMode switches the rules between viewing one's own cargo and
 * helping a friend's, which changes which slots are grayed out, marked and touchable. Text objects
 * created here are collected in disposables so that dispose can release them together with the
 * button.
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class SlotComponent extends AbstractButton {

    private final Slot slot;
    /**
     * True when the cargo belongs to a friend; it is fixed for the component's lifetime, so init
     * and refresh always apply the same mode.
     */
    private final boolean friendMode;

    private BoldEdgingTextObject countLabel;
    private Group helpingIcon;
    private BoldEdgingTextObject helperName;
    private AtlasImage foregroundGray;
    private AtlasImage checkMark;
    /**
     * Holds only the BoldEdgingTextObject labels created by initCountLabel and initHelperName;
     * dispose releases each entry after the superclass cleanup.
     */
    private Array<Disposable> disposables;

    public SlotComponent(RootStage rootStage, Slot slot, boolean friendMode) {
        super(rootStage, getBackgroundAtlasRegion(rootStage, slot));
        this.slot = slot;
        this.friendMode = friendMode;
        disposables = new Array<>();
    }

    public Slot getSlot() {
        return slot;
    }

    /**
     * Static so the constructor can pass the region to super before any field is set. helpState 1
     * selects the heart2 region and every other value selects heart1. It is reused for the gray
     * overlay and by refresh, so the background follows later help-state changes.
     */
    private static TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage, Slot slot) {
        final TextureAtlas grokeAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
        if (slot.helpState == 1) {
            return grokeAtlas.findRegion("groke_event_heart2");
        } else {
            return grokeAtlas.findRegion("groke_event_heart1");
        }
    }

    @Override
    public void init() {
        super.init();
        // The button and its default scale are divided by GROKE_EVENT_SCALE, while children such
        // as the icon and the labels are multiplied by the same factor. The touch area is kept at
        // 95% of the reduced size.
        setDefaultScale(1f / TextureAtlasConstants.GROKE_EVENT_SCALE);
        setSize(getWidth() / TextureAtlasConstants.GROKE_EVENT_SCALE, getHeight() / TextureAtlasConstants.GROKE_EVENT_SCALE);
        touchArea.setScale(1f / TextureAtlasConstants.GROKE_EVENT_SCALE * 0.95f);
        PositionUtil.setCenter(imageGroup, 0, 0);
        PositionUtil.setCenter(touchArea, 0, 0);
        setScale(1);

        initItemImage();

        if (shouldShowForegroundGray()) {
            initForegroundGray();
        }

        // Filled slots show no marker or count, and only slots filled by a helper get the helper's
        // name. Unfilled slots show at most one marker, with the check mark taking priority over
        // the helping icon, plus the required amount.
        if (GrokeEventManager.isFilledSlot(slot)) {
            if (isHelpedSlot()) {
                initHelperName();
            }
        } else {
            if (canBeFilledNow()) {
                showCheckMark();
            } else if (isHelpingSlot()) {
                showHelpingIcon();
            }

            initCountLabel();
        }

        refreshTouchable();
    }

    /**
     * In friend mode a slot can only be filled if the owner has asked for help on it, even when
     * the player holds enough items.
     */
    private boolean canBeFilledNow() {
        if (friendMode) {
            return isHelpingSlot() && GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot);
        } else {
            return GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot);
        }
    }

    public boolean isHelpedSlot() {
        return GrokeEventManager.isFilledSlot(slot) && slot.helperId != null && !slot.helperId.isEmpty();
    }

    public boolean isHelpingSlot() {
        // A slot is helping while its slotState is 0 (the collect paths set it to 1 when filling)
        // and help has been requested for it (helpState 1).
        return slot.slotState == 0 && slot.helpState == 1;
    }

    private void initItemImage() {
        GeneralIcon.IconType iconType = GeneralIcon.IconType.ITEM;
        // Shell slots draw a shell icon, and every other slot draws the item with slot.itemId.
        if (GrokeEventManager.isShellSlot(slot)) {
            iconType = GeneralIcon.IconType.SHELL;
        }

        final GeneralIcon itemImage = new GeneralIcon(rootStage, iconType, slot.itemId, 1.25f, true);
        itemImage.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE);
        imageGroup.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, 0);
    }

    private void initForegroundGray() {
        foregroundGray = new AtlasImage(getBackgroundAtlasRegion(rootStage, slot));
        // Black at 50% alpha over the same background region, darkening slots the viewer cannot
        // act on.
        foregroundGray.setColor(0, 0, 0, 0.5f);
        imageGroup.addActor(foregroundGray);
    }

    private void initCountLabel() {
        countLabel = new BoldEdgingTextObject(rootStage, 128, 64);
        disposables.add(countLabel);
        countLabel.setFont(2);
        countLabel.setColor(Color.WHITE);
        countLabel.setEdgeColor(GrokeEventConstants.ITEM_COUNT_TEXT_COLOR);
        // Shows the requested amount, e.g. "x12" for an itemAmount of 12.
        countLabel.setText("x" + slot.itemAmount, 30, 8, -1);
        countLabel.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE);
        imageGroup.addActor(countLabel);
        PositionUtil.setAnchor(countLabel, 20, -5, -17);
    }

    private void initHelperName() {
        helperName = new BoldEdgingTextObject(rootStage, 256, 64);
        disposables.add(helperName);
        helperName.setFont(1);
        helperName.setEdgeColor(Color.WHITE);
        helperName.setColor(Color.BLACK);
        String name = slot.helperName;
        // Names of 9 or more characters are cut to their first 8 plus an ellipsis, so a
        // 12-character name becomes 9 characters; shorter names are left unchanged.
        if(9 <= name.length()) {
            name = name.substring(0, 8) + "…";
        }
        helperName.setText(name, 23, 0, (int)getWidth() - 20);
        helperName.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE);

        imageGroup.addActor(helperName);
        PositionUtil.setCenter(helperName, 2, 0);
    }

    private void showHelpingIcon() {
        // Built once on first use and afterwards only toggled, so refresh can show and hide it
        // repeatedly without adding duplicate actors.
        if (helpingIcon == null) {
            helpingIcon = new Group();

            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO, TextureAtlas.class);
            final AtlasImage background = new AtlasImage(commonAtlas.findRegion("common_icon_info"));
            background.setFlip(true);
            helpingIcon.setSize(background.getWidth(), background.getHeight());
            helpingIcon.addActor(background);
            PositionUtil.setCenter(background, 0, 0);

            final AtlasImage exclamation = new AtlasImage(emoAtlas.findRegion("emo_icon", 3));
            exclamation.setScale(0.5f);
            helpingIcon.addActor(exclamation);
            PositionUtil.setCenter(exclamation, -3, -2);

            imageGroup.addActor(helpingIcon);
            helpingIcon.setScale(TextureAtlasConstants.GROKE_EVENT_SCALE * 0.8f);
            PositionUtil.setAnchor(helpingIcon, 10, -2, 2);
        }

        helpingIcon.setVisible(true);
    }

    private void hideHelpingIcon() {
        if (helpingIcon != null) {
            helpingIcon.setVisible(false);
        }
    }

    private void showCheckMark() {
        // Same build-once pattern as the helping icon and anchored with the same arguments; init
        // and refresh make at most one of the two visible.
        if (checkMark == null) {
            final TextureAtlas grokeEventAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
            checkMark = new AtlasImage(grokeEventAtlas.findRegion("groke_event_ok"));
            imageGroup.addActor(checkMark);
            PositionUtil.setAnchor(checkMark, 10, -2, 2);
        }

        checkMark.setVisible(true);
    }

    private void hideCheckMark() {
        if (checkMark != null) {
            checkMark.setVisible(false);
        }
    }

    @Override
    public void onClick() {
        // NOP
    }

    /**
     * Only ever disables touch and never re-enables it. In friend mode, slots that are neither
     * helped nor helping are locked. In own mode, filled slots are locked unless a helper filled
     * them.
     */
    public void refreshTouchable() {
        if (friendMode) {
            if (!isHelpedSlot() && !isHelpingSlot()) {
                setTouchable(Touchable.disabled);
            }
        } else {
            if (GrokeEventManager.isFilledSlot(slot) && !isHelpedSlot()) {
                setTouchable(Touchable.disabled);
            }
        }
    }

    /**
     * Call after the Slot has been changed, e.g. by a successful collect or help request. It swaps
     * the background and shadow to match the current helpState, adds the gray overlay if the slot
     * now qualifies, and recomputes the single marker.
     */
    public void refresh() {
        image.updateAtlasRegion(getBackgroundAtlasRegion(rootStage, slot));
        shadow.updateAtlasRegion(getBackgroundAtlasRegion(rootStage, slot));

        // The overlay is only ever added, never removed, and the count label is hidden along with
        // it.
        if (foregroundGray == null && shouldShowForegroundGray()) {
            initForegroundGray();
            countLabel.setVisible(false); //とりあえず countLabel は非表示に
        }

        hideCheckMark();
        hideHelpingIcon();

        // refresh 後の slot 状態を全く考慮せずに適当に両方非表示にしているが、背景画像の更新やタッチ可否が更新されれば icon の必要有無は以下の通り一意に算出されるため問題ない
        if (!GrokeEventManager.isFilledSlot(slot)) {
            if (canBeFilledNow()) {
                showCheckMark();
            } else if (isHelpingSlot()) {
                showHelpingIcon();
            }
        }

        refreshTouchable();
    }

    /**
     * Own mode grays only filled slots. Friend mode also grays every unfilled slot the owner has
     * not asked help for, because canBeFilledNow rejects those in friend mode.
     */
    private boolean shouldShowForegroundGray() {
        if (friendMode) {
            return GrokeEventManager.isFilledSlot(slot) || !isHelpingSlot();
        } else {
            return GrokeEventManager.isFilledSlot(slot);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
