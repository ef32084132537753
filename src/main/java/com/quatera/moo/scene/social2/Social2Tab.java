/*
 * Draws one tab button. A colored and a gray version of the background and icon are stacked, so
 * setSelected only swaps their visibility and shifts the base group. Below them sit a text label
 * and a 36×36 badge in the top-right corner, hidden until setBadge gets a positive count. A tap
 * calls the parent's showTab with this tab's index, which in turn calls setSelected on every tab.
 * init must run before setSelected or setBadge, because both use actors created there.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class Social2Tab extends AbstractComponent {
    private final RootStage rootStage;
    private final Social2TabComponent parent;
    /**
     * Tab position from 0 to 4; it picks the image name and the label, and is sent back on tap.
     */
    private final int index;

    /**
     * Holds every visual, so moving it in setSelected moves the whole tab at once.
     */
    Group base;
    private AtlasImage tabIcon;
    private AtlasImage tabGrayIcon;
    private AtlasImage tabBackGround;
    private AtlasImage tabGrayBackGround;
    TextObject to;
    private BadgeObject badge;
    private BitmapTextObject badgeText;

    boolean selected;

    public Social2Tab(RootStage rootStage, Social2TabComponent parent, int index) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);

        base = new Group();
        addActor(base);

        Group tabBaseGroup = new Group();

        TextureAtlas.AtlasRegion tabBackGroundRegion = atlas.findRegion("social_tab");
        TextureAtlas.AtlasRegion tabGrayBackGroundRegion = atlas.findRegion("social_tab_gray");
        tabBackGround = new AtlasImage(tabBackGroundRegion);
        tabGrayBackGround = new AtlasImage(tabGrayBackGroundRegion);
        // Atlas regions are stored at SOCIAL2_SCALE times logical size; dividing by it brings them
        // back to logical units.
        final float scale = 1f / TextureAtlasConstants.SOCIAL2_SCALE;
        tabBaseGroup.addActor(tabBackGround);
        tabBaseGroup.addActor(tabGrayBackGround);
        tabBackGround.setScale(scale);
        tabGrayBackGround.setScale(scale);
        PositionUtil.setAnchor(tabBackGround, Align.bottomLeft, 0, 0);
        PositionUtil.setAnchor(tabGrayBackGround, Align.bottomLeft, 0, 0);
        base.addActor(tabBaseGroup);
        PositionUtil.setCenter(tabBaseGroup, 0, 0);

        // The tab's size is taken from the colored background region only.
        setSize(tabBackGroundRegion.getRegionWidth() * scale, tabBackGroundRegion.getRegionHeight() * scale);

        tabBaseGroup.setSize(getWidth(), getHeight());
        base.setSize(getWidth(), getHeight());

        Group tabIconGroup = new Group();
        tabIconGroup.setSize(getWidth(), getHeight());

        String imageName = Social2TabManager.getTabImageName(rootStage, index);
        // The gray icon is found by adding "_gray" to the colored image name.
        String grayImageName = imageName + "_gray";

        tabIcon = new AtlasImage(atlas.findRegion(imageName));
        tabGrayIcon = new AtlasImage(atlas.findRegion(grayImageName));
        tabIcon.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
        tabGrayIcon.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
        tabIconGroup.addActor(tabIcon);
        tabIconGroup.addActor(tabGrayIcon);

        PositionUtil.setCenter(tabIcon, 0, 0);
        PositionUtil.setCenter(tabGrayIcon, 0, 0);
        base.addActor(tabIconGroup);
        PositionUtil.setAnchor(tabIconGroup, Align.center, 0, 0);

        {
            String tabName = Social2TabManager.getTabName(rootStage, index);
            to = new TextObject(rootStage, 128, 32);
            to.setFont(1);
            to.setText(tabName, 22, 0, -1);
            to.setColor(Color.BLACK);
            base.addActor(to);
        }
        // The label sits 11 units below the tab's center.
        PositionUtil.setAnchor(to, Align.center, 0, -11);

        Group badgeGroup = new Group();
        badgeGroup.setSize(36, 36);
        badge = new BadgeObject(rootStage, getBadgeType(rootStage.gameData));
        badgeText = new BitmapTextObject(rootStage, 36, 36);
        badgeText.setFont(2);
        badgeGroup.addActor(badge);
        badgeGroup.addActor(badgeText);
        PositionUtil.setAnchor(badge, Align.center, 0, 0);
        PositionUtil.setAnchor(badgeText, Align.center, 0, 0);
        base.addActor(badgeGroup);
        // The badge is scaled so its width fills the 36-unit badge group, whatever the source
        // image size.
        badge.setScale(36f / badge.getWidth());
        badge.setVisible(false);
        badgeText.setVisible(false);
        PositionUtil.setAnchor(badgeGroup, Align.topRight, 0, 0);

        // Every tab starts unselected; the parent's showTab(0) then selects the first one.
        setSelected(false);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                parent.showTab(index);
            }
        });
    }

    /**
     * The badge uses the social-help background while the cargo event is enabled, and the normal
     * one otherwise.
     */
    private static BadgeObject.BackgroundMode getBadgeType(GameData gameData) {

        if (GrokeEventManager.isEnabledCargo(gameData)) {
            return BadgeObject.BackgroundMode.SOCIAL_HELP;
        }
        return BadgeObject.BackgroundMode.NORMAL;
    }

    public void setBadge(int num) {
        // A count of zero or less hides the badge, including the -1 the parent returns for an
        // unknown tab index.
        if (num > 0) {
            badge.setVisible(true);
            badgeText.setVisible(true);
            // Counts of 1000 or more (four digits) use size 14 to fit the 36-unit badge; 999 and
            // below use 18.
            if ((num) >= 1000) {
                badgeText.setText(String.valueOf(num), 14, 0, -1);
            } else {
                badgeText.setText(String.valueOf(num), 18, 0, -1);
            }
        } else {
            badge.setVisible(false);
            badgeText.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The label is disposed explicitly after the base class dispose.
        to.dispose();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            base.setY(0);
        } else {
            // An unselected tab drops 34 units, so the selected tab stands higher than the rest.
            base.setY(-34);
        }
        tabBackGround.setVisible(selected);
        tabIcon.setVisible(selected);
        tabGrayBackGround.setVisible(!selected);
        tabGrayIcon.setVisible(!selected);
    }

    public boolean isSelected() {
        return selected;
    }
}
