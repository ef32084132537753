/*
 * Opens the post window from the valley's camera button, taps its post button and checks that
 * nothing leaves the window. The window stays on top, the loading layer is hidden and no activity
 * is started; closing then returns to the very same FarmScene instance.
 */
package com.quatera.moo.scene.postsns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;

import org.junit.Test;

public class PostSNSJobTest extends ValleyJobTestBase {

    /**
     * The camera button shows a picture of the valley to post; without a Twitter account the post fails and the
     * player stays on the post window, which closes back to the valley.
     */
    @Test
    public void aPostThatCannotSignInLeavesThePlayerOnThePostWindow() {
        final FarmScene farm = toQuietValley();
        host.tap(farm.iconLayer.cameraButton);
        final PostSNSScene scene = waitForScene(PostSNSScene.class);

        // The first CommonButton found in the post scene is taken as the post button.
        host.tap(find(scene, CommonButton.class));
        // Thirty frames give the failed sign-in time to end and hide any loading layer before the
        // checks.
        host.frames(30);
        assertSame(scene, host.topScene());
        assertFalse(stage().loadingLayer.isVisible());
        assertNull("no tweet composer opened", shadowOf(host.launcher).getNextStartedActivity());

        host.tap(find(scene, CloseButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);
    }
}
