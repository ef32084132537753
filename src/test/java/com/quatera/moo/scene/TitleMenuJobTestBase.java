/*
 * Adds lookups that find buttons by the name of the atlas region they show. The lookup is a
 * depth-first walk of the scene2d actor tree that skips hidden actors. openMenuItem taps the menu
 * button and then the item carrying the given icon. send fires one of the client's requests with
 * the stage's own environment and draws frames until the request ends.
 */
package com.quatera.moo.scene;

import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.ArrayList;
import java.util.List;

/**
 * ValleyJobTestBase with what the title, menu, transfer and save jobs add: menu items and buttons found by the art
 * they show, and the client's own requests sent from the device.
 */
public abstract class TitleMenuJobTestBase extends ValleyJobTestBase {

    /** Opens the farm's menu and taps the item with the icon. */
    protected void openMenuItem(FarmScene farm, String icon) {
        // Twenty frames after each tap let the menu open and then the item's scene come up.
        host.tap(farm.iconLayer.menuButton);
        host.frames(20);
        host.tap(button(host.topScene(), icon));
        host.frames(20);
    }

    /** The first visible button under the group that shows the region (its own art or a picture on it). */
    protected static AbstractButton button(Group group, String region) {
        final List<AbstractButton> found = buttons(group, region, new ArrayList<>());
        // Fails with a message that names the region, rather than an index error, when nothing
        // matches.
        assertNotNull("no button shows " + region, found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /**
     * A visible button that shows the region is collected and its children are not searched. Any
     * other visible group, including a button that doesn't match, is searched further. Results
     * come in child order and are added to out.
     */
    protected static List<AbstractButton> buttons(Group group, String region, List<AbstractButton> out) {
        for (Actor actor : group.getChildren()) {
            if (actor.isVisible() && actor instanceof AbstractButton && shows((Group) actor, region)) {
                out.add((AbstractButton) actor);
            } else if (actor.isVisible() && actor instanceof Group) {
                buttons((Group) actor, region, out);
            }
        }
        return out;
    }

    /**
     * Matches an atlas image with the region's name, either directly under the group or inside
     * nested groups. Nested buttons are not searched, so an outer button doesn't claim an inner
     * button's art. Visibility is not checked here.
     */
    private static boolean shows(Group group, String region) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof AtlasImage && ((AtlasImage) actor).getSprite() != null
                    && region.equals(((AtlasImage) actor).getSprite().getAtlasRegion().name)
                    || actor instanceof Group && !(actor instanceof AbstractButton) && shows((Group) actor, region)) {
                return true;
            }
        }
        return false;
    }

    /** Sends one of the client's own requests from this device and draws frames until it is answered. */
    protected void send(HttpClient api) {
        // A one-element array lets the callback set the flag from inside the lambda.
        final boolean[] done = {false};
        api.setOnEnd(() -> done[0] = true);
        // Unlike LoginWireTest, this uses the running stage's environment, so the request goes out
        // as the game would send it.
        api.connect(stage().environment);
        // Allows 30 seconds, and the URL names the request in the timeout message.
        waitFor("the answer to " + api.getUrl(), () -> done[0], 30);
    }
}
