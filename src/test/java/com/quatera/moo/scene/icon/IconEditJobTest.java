/*
 * Checks an icon change started from the status bar. After one extra icon is added to GameData,
 * the icon scene lists two icons, and the second is chosen and confirmed. The choice is then read
 * back from coreData, from ProfileManager and from the sprite region name of the status bar's
 * GeneralIcon.
 */
package com.quatera.moo.scene.icon;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.icon.component.AvailableIconComponent;

import org.junit.Test;

import java.util.List;

public class IconEditJobTest extends ValleyJobTestBase {

    /** The player's icon in the status bar opens the icon list; a chosen icon becomes the profile icon and shows there. */
    @Test
    public void theChosenIconBecomesTheProfileIcon() {
        final FarmScene farm = toQuietValley();
        // An icon won besides the default one (icon 1 of the icon table).
        ProfileManager.addIcon(stage().gameData, 1);

        host.tap(find(farm.mainStatus, GeneralIcon.class));
        final IconEditScene scene = waitForScene(IconEditScene.class);
        final List<AvailableIconComponent> icons = all(scene, AvailableIconComponent.class);
        // The two entries are the default icon and the added one, and index 1 is tapped as the
        // added one.
        assertEquals(2, icons.size());
        host.tap(icons.get(1));
        // Five frames pass between the choice and the confirming small button.
        host.frames(5);
        host.tap(find(scene, CommonSmallButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);

        assertEquals(1, stage().gameData.coreData.icon_id);
        assertEquals(1, ProfileManager.getUsingIconId(stage().gameData));
        final AtlasImage shown = (AtlasImage) find(farm.mainStatus, GeneralIcon.class).getImage();
        assertEquals("the new icon in the status bar", "icon1", shown.getSprite().getAtlasRegion().name);
    }
}
