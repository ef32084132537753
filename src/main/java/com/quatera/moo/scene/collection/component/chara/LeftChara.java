/*
 * Builds the left-hand detail panel of the collection screen for one chara from its
 * CharaItemModel. `init` does all the building: a background window, a name ribbon, the chara
 * image tinted by its status, an intimacy heart, function icons, a row of status icons and, when
 * the model is visible, a description that shrinks to fit. Text objects created along the way are
 * kept in `disposeItems` and freed in `dispose`. The friend, visitor and resident icons are also
 * kept in fields, so that the status-alpha methods can dim or light the current or previous status
 * after `init` has run.
 */
package com.quatera.moo.scene.collection.component.chara;

import static com.quatera.moo.logic.CollectionManager.CharaStatus.FRIEND;
import static com.quatera.moo.logic.CollectionManager.CharaStatus.RESIDENT;
import static com.quatera.moo.logic.CollectionManager.CharaStatus.VISITOR;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CharaStatusIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.CollectionManager.CharaStatus;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;

/**
 * Fixed-layout component. Nearly every vertical position is measured from `LEFT_CHARA_Y` by
 * subtracting the heights of the elements stacked below it.
 */
public class LeftChara extends AbstractComponent {
    private static final float LEFT_CHARA_Y = 280f;
    private static final int WALKING = 1;
    private final RootStage rootStage;
    private final CharaItemModel model;

    public LeftChara(RootStage rootStage, CharaItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    /**
     * Holds every `TextObject` and `BitmapTextObject` made in `init`, so `dispose` can release
     * them. Anything created there that needs disposing must be added here.
     */
    private final Array<Disposable> disposeItems = new Array<>();

    @Override
    public void init() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas collection = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

        Group window = new Group();
        {
            TextureAtlas.AtlasRegion r = collection.findRegion("collection_window_detail1");
            AtlasImage bg = new AtlasImage(r);
            window.setSize(bg.getWidth(), bg.getHeight());
            window.addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);

            Group ribon = new Group();
            {
                r = common.findRegion("common_window_ribon");
                // Draws a drop shadow before the sprite itself, so the shadow ends up behind the
                // ribbon.
                AtlasImage ribonImage = new AtlasImage(r) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
                        super.draw(batch, parentAlpha);
                    }
                };
                ribonImage.setScale(0.55f);
                // This is the scaled ribbon width. It is used below to limit how wide the name may
                // be.
                float ribonWidth = ribonImage.getWidth() * ribonImage.getScaleX();
                ribon.setSize(ribonImage.getWidth() * ribonImage.getScaleX(), ribonImage.getHeight() * ribonImage.getScaleY());
                ribon.addActor(ribonImage);
                PositionUtil.setCenter(ribonImage, 0, 0);

                TextObject charaName = new TextObject(rootStage, 512, 64);
                disposeItems.add(charaName);
                charaName.setFont(1);
                ribon.addActor(charaName);
                PositionUtil.setCenter(charaName, 0, 5);
                String name = model.getCharaName(rootStage);
                // `setText` returns the drawn size, and element 0 is the width. For example, a
                // 400-wide ribbon at 0.55 scale is 220 wide, so the name may take up to 154. A
                // name 200 wide would get scale 154/200 = 0.77.
                int textWidth = charaName.setText(name, 38, 0, Color.BLACK, -1)[0];
                if (textWidth > ribonWidth * 0.7f) {
                    float scaleX = (ribonWidth * 0.7f / textWidth);
                    charaName.setScale(scaleX);
                }
            }
            window.addActor(ribon);
            PositionUtil.setAnchor(ribon, Align.top, 0, -5);

            // Takes the trim offset of the chara's atlas frame. Subtracting it keeps the drawn
            // feet on the same baseline no matter how much empty space was trimmed from the bottom
            // of the region.
            float offsetY = getOffsetY();
            CharaImage charaImage = new CharaImage(rootStage.assetManager, model.chara, WALKING);
            window.addActor(charaImage);
            PositionUtil.setAnchor(charaImage, Align.bottom, 0, LEFT_CHARA_Y - offsetY);
            // A null status draws the chara as a half-transparent black silhouette. `FRIEND` draws
            // it gray, and any other status keeps its normal colour.
            if (model.status == null) {
                Color color = Color.BLACK;
                charaImage.setColor(color.r, color.g, color.b, color.a * 0.5f);
            } else if (model.status == FRIEND) {
                charaImage.setColor(Color.GRAY);
            }

            // The heart is shown for every status except `RESIDENT`, and that includes a null
            // status.
            if (model.status != CollectionManager.CharaStatus.RESIDENT) {
                Group heart = new Group();
                {
                    BitmapTextObject to = new BitmapTextObject(rootStage, 128, 64);
                    disposeItems.add(to);
                    to.setFont(2);
                    to.setText(model.getIntimacy(), 40, Align.bottom, Color.WHITE, -1);
                    heart.addActor(to);
                    // The 50 extra pixels leave room on the left for the heart icon, which is
                    // anchored left while the number is anchored right.
                    heart.setSize(to.getWidth() + 50, to.getHeight());
                    PositionUtil.setAnchor(to, Align.right, 0, 5);

                    r = common.findRegion("common_icon_smallheart");
                    Image heartIcon = new Image(r) {
                        @Override
                        public void draw(Batch batch, float parentAlpha) {
                            ShadowUtils.drawShadow(this, batch, parentAlpha, 0.6f, 2f, -2f);
                            super.draw(batch, parentAlpha);
                        }
                    };
                    heart.addActor(heartIcon);
                    PositionUtil.setAnchor(heartIcon, Align.left, 0, 5);
                }
                window.addActor(heart);
                PositionUtil.setAnchor(heart, Align.topLeft, 50, -100);
            }

            HorizontalGroup2 functionList = new HorizontalGroup2();
            {
                for (int function : model.chara.facility_to_operate) {
                    Group functionGroup = new Group();
                    // Two-digit zero padding builds the region name, so function 3 looks up
                    // `collection_icon_function03`.
                    String fileName = String.format("collection_icon_function%02d", function);
                    r = collection.findRegion(fileName);
                    AtlasImage functionIcon = new AtlasImage(r);
                    functionGroup.setSize(functionIcon.getWidth(), functionIcon.getHeight());
                    functionGroup.addActor(functionIcon);

                    int lv = UserDataManager.getFunctionLevel(rootStage.gameData, function);
                    // Function 1 is never greyed out. Any other function at level 0 is painted
                    // black and gets a minus sign centred over it.
                    if (function != 1 && lv == 0) {
                        functionIcon.setColor(Color.BLACK);
                        AtlasImage minus = new AtlasImage(collection.findRegion("collection_font_-"));
                        functionGroup.addActor(minus);
                        PositionUtil.setCenter(minus, 0, 0);
                    }

                    functionList.addActor(functionGroup);
                }
            }
            // The group is sized to its preferred size so that the anchoring below uses the real
            // width and height of the icon row.
            functionList.setSize(functionList.getPrefWidth(), functionList.getPrefHeight());
            window.addActor(functionList);
            float functionListHeight = functionList.getHeight();
            // The offset is `LEFT_CHARA_Y` minus the list's own height. The status row and the
            // description below then subtract further heights from the same base.
            PositionUtil.setAnchor(functionList, Align.bottom, 0, LEFT_CHARA_Y - functionListHeight);

            Group statusGroup = new Group();
            {
                // Only the first and last entries of `start_end_status` are read. The statuses
                // between them, inclusive, are mapped to enum values, and any index that matches
                // neither `FRIEND` nor `VISITOR` becomes `RESIDENT`.
                int size = model.chara.start_end_status.length;
                int startStatus = model.chara.start_end_status[0];
                int endStatus = model.chara.start_end_status[size - 1];
                Array<CharaStatus> status = new Array<>();
                for (int i = startStatus; i <= endStatus; i++) {
                    if (i == FRIEND.index) {
                        status.add(FRIEND);
                    } else if (i == VISITOR.index) {
                        status.add(VISITOR);
                    } else {
                        status.add(RESIDENT);
                    }
                }
                // Walking `CharaStatus.values()` places the icons in enum declaration order, not
                // in range order. Using `contains` with identity means each status gets at most
                // one icon, even if the range produced it several times.
                for (CharaStatus st : CharaStatus.values()) {
                    if (status.contains(st, true)) {
                        boolean withShadow = true;
                        // The chara's own current status is the one icon drawn without a shadow.
                        if (model.status != null && model.status.index == st.index) {
                            withShadow = false;
                        }
                        if (st == FRIEND) {
                            friendIcon = new CharaStatusIcon(rootStage, FRIEND, withShadow);
                            statusGroup.addActor(friendIcon);
                            // Each icon first widens the group by its own width and is then placed
                            // at the new width minus that width, so it lands right after the
                            // previous icons. The group's height ends up as the height of the last
                            // icon added.
                            statusGroup.sizeBy(friendIcon.getWidth(), 0);
                            friendIcon.setX(statusGroup.getWidth() - friendIcon.getWidth());
                            statusGroup.setHeight(friendIcon.getHeight());
                        } else if (st == VISITOR) {
                            visitorIcon = new CharaStatusIcon(rootStage, VISITOR, withShadow);
                            statusGroup.addActor(visitorIcon);
                            statusGroup.sizeBy(visitorIcon.getWidth(), 0);
                            visitorIcon.setX(statusGroup.getWidth() - visitorIcon.getWidth());
                            statusGroup.setHeight(visitorIcon.getHeight());
                        } else {
                            CharaStatusIcon residentIcon = new CharaStatusIcon(rootStage, RESIDENT, withShadow);
                            this.residentIcon = residentIcon;
                            statusGroup.addActor(residentIcon);
                            statusGroup.sizeBy(residentIcon.getWidth(), 0);
                            residentIcon.setX(statusGroup.getWidth() - residentIcon.getWidth());
                            statusGroup.setHeight(residentIcon.getHeight());
                        }
                    }
                }
            }
            window.addActor(statusGroup);
            PositionUtil.setAnchor(statusGroup, Align.bottom, 0, LEFT_CHARA_Y - functionListHeight - statusGroup.getHeight() - 10);

            if (model.isVisible()) {
                TextObject description = new TextObject(rootStage, 512, 128);
                disposeItems.add(description);
                description.setFont(1);
                description.setScale(0.9f);
                window.addActor(description);
                // The scaled box height is subtracted once more, so the description sits below the
                // status row with the same 10-pixel gap the status row uses.
                float descriptionY = LEFT_CHARA_Y - functionListHeight - statusGroup.getHeight() - 10 - description.getHeight() * 0.9f;
                PositionUtil.setAnchor(description, Align.bottom, 20, descriptionY);

                String text = model.chara.getDescription(rootStage.gameData.sessionData.lang);
                // shrink the font size until the text fits the box height
                for (int i = 29; ; i--) {
                    // `result[1]` is the rendered text height, and 510 is the wrap width. The loop
                    // starts at size 29 and drops one size at a time, for example 29, then 28,
                    // then 27, until the height is less than the box's scaled height.
                    int[] result = description.setText(text, i, Align.bottom, Color.WHITE, 510);
                    if (result[1] < description.getHeight() * description.getScaleY()) {
                        break;
                    }
                }
            }
        }
        setSize(window.getWidth(), window.getHeight());
        addActor(window);
        PositionUtil.setCenter(window, 0, 0);
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposeItems) {
            disposable.dispose();
        }
    }

    private float getOffsetY() {
        // Looks up the chara atlas region named from the chara id followed by 6 and 1, for example
        // `12-6-1` for id 12. Its `offsetY` is the trimmed space below the packed image.
        TextureAtlas charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        String fileName = String.format("%d-%d-%d", model.chara.id, 6, 1);
        TextureAtlas.AtlasRegion r = charaAtlas.findRegion(fileName);
        return r.offsetY;
    }

    /**
     * These are filled only for statuses in the chara's status range, and stay null until `init`
     * runs.
     */
    private CharaStatusIcon friendIcon;
    private CharaStatusIcon visitorIcon;
    private CharaStatusIcon residentIcon;

    public CharaStatusIcon getResidentIcon() {
        return residentIcon;
    }

    /**
     * Reads the status fresh from `CollectionManager` rather than from `model.status`, so the
     * result follows changes made after `init`. `FRIEND` maps to the friend icon, `VISITOR` to the
     * visitor icon, and anything else to the resident icon.
     */
    public CharaStatusIcon getCurrentStatusIcon() {
        CharaStatus status = CollectionManager.getCharaStatus(rootStage.gameData, model.chara.id);
        return (status == FRIEND ? friendIcon : (status == VISITOR ? visitorIcon : residentIcon));
    }

    /**
     * A current status of `VISITOR` returns the friend icon, `RESIDENT` returns the visitor icon,
     * and any other status returns the friend icon.
     */
    private CharaStatusIcon getPrevStatusIcon() {
        CharaStatus status = CollectionManager.getCharaStatus(rootStage.gameData, model.chara.id);
        return (status == VISITOR ? friendIcon : (status == RESIDENT ? visitorIcon : friendIcon));
    }

    public void setCurrentStatusOn() {
        CharaStatusIcon icon = getCurrentStatusIcon();
        icon.getColor().a = 1f;
    }

    public void setCurrentStatusOff() {
        CharaStatusIcon icon = getCurrentStatusIcon();
        // Dims the icon to 100/255 alpha, which is about 0.39. The matching on method restores it
        // to 1.
        icon.getColor().a = 100f / 255f;
    }

    public void setPrevStatusOn() {
        CharaStatusIcon icon = getPrevStatusIcon();
        icon.getColor().a = 1f;
    }

    public void setPrevStatusOff() {
        CharaStatusIcon icon = getPrevStatusIcon();
        icon.getColor().a = 100f / 255f;
    }
}
