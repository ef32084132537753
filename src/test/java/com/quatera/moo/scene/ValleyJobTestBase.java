/*
 * Helpers that run the valley until a condition holds. They close pop-ups the way a player would,
 * open the inbox and receive from it, and wait for a scene or pop-up of a given type. Each wait
 * goes through waitFor and ends with twenty extra frames so the scene can settle before it is
 * tapped. closePopUpsUntil decides what to do from whatever scene is on top, acting at most every
 * ten frames.
 */
package com.quatera.moo.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.layout.InfoModelAdapter;
import com.quatera.moo.scene.info.layout.MultipleReceiveButton;
import com.quatera.moo.scene.info.layout.MultipleReceiveDialog;
import com.quatera.moo.scene.info.layout.SingleReceiveButton;
import com.quatera.moo.scene.info.layout.SingleReceiveDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;


/**
 * A new player past the tutorial, with the pop-ups the valley shows on arrival closed as a player closes them.
 */
public abstract class ValleyJobTestBase extends GameTestBase {

    /** The valley after the tutorial, its pop-ups closed (today's login bonus received into the inbox). */
    protected FarmScene toQuietValley() {
        // finishTutorial takes the player through the tutorial, and closePopUpsUntil with null
        // then runs until the valley stays quiet.
        final FarmScene farm = finishTutorial(toValley());
        closePopUpsUntil(farm, null);
        return farm;
    }

    /**
     * Closes the valley's pop-ups and stories (back key, the login bonus of the day and level-ups taken) until one
     * of the wanted type is on top, which is returned; with null, or when none comes, until the valley stays on top
     * for three seconds of game time and one of real time, as the next pop-up may wait for the server (then null).
     */
    protected <T extends SceneObject> T closePopUpsUntil(FarmScene farm, Class<T> wanted) {
        // Three values: the frame when the valley was last not quiet, the frame of the last
        // action, and the wall-clock time when the valley was last not quiet.
        final long[] last = {host.frameCount, host.frameCount, System.currentTimeMillis()};
        waitFor("the pop-ups to close", () -> {
            final SceneObject top = host.topScene();
            if (wanted != null && wanted.isInstance(top)) {
                return true;
            }
            if (top == farm && !farm.storyManager.isActive()) {
                // 45 frames are the three seconds of game time, the same 15 frames a second that
                // quietFor * 15 uses in ValleyPlayTestBase. The extra second of real time gives a
                // pop-up that waits for the server the chance to arrive.
                return host.frameCount - last[0] > 45 && System.currentTimeMillis() - last[2] > 1000;
            }
            // Anything other than the quiet valley restarts both quiet clocks.
            last[0] = host.frameCount;
            last[2] = System.currentTimeMillis();
            // Acts at most once every ten frames, so the last tap or back has time to take effect.
            if (host.frameCount - last[1] < 10) {
                return false;
            }
            last[1] = host.frameCount;
            // The login bonus is received with its SquareButton and a level-up with its
            // ReceiveButton; no other scene is tapped through a button.
            final Actor button = top instanceof LoginBonusScene ? find(top, SquareButton.class)
                    : top instanceof LevelUpScene ? find(top, ReceiveButton.class) : null;
            if (button != null) {
                host.tap(button);
            } else if (top == farm) {
                // The valley on top with a story still running: the tap moves the story on.
                host.device.tap(600, 500);
            } else if (!(top instanceof LoginBonusScene || top instanceof LevelUpScene)) {
                host.device.back();
            }
            return false;
        }, 60);
        // Returns null when no type was wanted, or when the wait ended without one on top.
        return wanted != null && wanted.isInstance(host.topScene()) ? wanted.cast(host.topScene()) : null;
    }

    /** Taps the event button once the valley shows it (it shows for a running event at its unlock level). */
    protected void tapEventButton(FarmScene farm) {
        // Waits up to 10 seconds for the event button to become visible before tapping it.
        waitFor("the event button", () -> farm.iconLayer.farmIconLayer.eventButton.isVisible(), 10);
        host.tap(farm.iconLayer.farmIconLayer.eventButton);
    }

    /** Opens the inbox with its button. */
    protected InfoScene openInbox(FarmScene farm) {
        host.tap(farm.iconLayer.infoButton);
        return inboxRows(farm);
    }

    /** The open inbox once its rows show; on the first visit a character explains it, the player taps through. */
    protected InfoScene inboxRows(FarmScene farm) {
        final InfoScene inbox = waitForScene(InfoScene.class);
        // The frame of the last tap; starting at 0 means the first check during a story taps at
        // once.
        final long[] tapped = {0};
        waitFor("the inbox rows", () -> {
            if (farm.storyManager.isActive()) {
                // Taps at most once every ten frames to move the explaining story on.
                if (host.frameCount - tapped[0] > 10) {
                    tapped[0] = host.frameCount;
                    host.device.tap(600, 500);
                }
                return false;
            }
            // The rows are there once an InfoModelAdapter exists inside the inbox.
            return find(inbox, InfoModelAdapter.class) != null;
        }, 20);
        return inbox;
    }

    /** Receives the inbox's first entry with its own button, confirms the reward and closes the inbox. */
    protected void receiveFirstInInbox(FarmScene farm) {
        final InfoScene inbox = openInbox(farm);
        host.tap(find(inbox, SingleReceiveButton.class));
        final SingleReceiveDialog dialog = waitForScene(SingleReceiveDialog.class);
        // The confirm button in the dialog is also a SingleReceiveButton.
        host.tap(find(dialog, SingleReceiveButton.class));
        waitFor("the reward", () -> host.topScene() != dialog, 10);
        host.frames(10);
        // The inbox may close by itself after the reward; back is pressed only while it is still
        // on top.
        if (host.topScene() == inbox) {
            host.device.back();
        }
        waitFor("the valley", () -> host.topScene() == farm, 10);
    }

    /** Receives everything in the inbox with "receive all", confirms and is back in the valley. */
    protected void receiveAll(InfoScene inbox, FarmScene farm) {
        host.tap(find(inbox, MultipleReceiveButton.class));
        final MultipleReceiveDialog dialog = waitForScene(MultipleReceiveDialog.class);
        // Confirms with the dialog's SingleReceiveButton, then waits for the valley.
        host.tap(find(dialog, SingleReceiveButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);
    }

    /** Lets the game run until a window of the type shows among the pop-ups (shown over another, it may not be on top). */
    protected <T extends Actor> T waitForPopUp(Class<T> type) {
        // Searches the whole popupLayer rather than the top scene, since a pop-up shown over
        // another one may not be on top.
        waitFor(type.getSimpleName(), () -> find(stage().popupLayer, type) != null, 20);
        host.frames(20);
        return find(stage().popupLayer, type);
    }

    /** Lets the game run until the scene of the type is on top. */
    protected <T extends SceneObject> T waitForScene(Class<T> type) {
        // Also requires the loading and block layers to be hidden before the scene counts as
        // ready.
        waitFor(type.getSimpleName(), () -> type.isInstance(host.topScene()) && !stage().loadingLayer.isVisible()
                && !stage().blockLayer.isVisible(), 20);
        host.frames(20);
        return type.cast(host.topScene());
    }
}
