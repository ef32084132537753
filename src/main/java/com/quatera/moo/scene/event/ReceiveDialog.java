/*
 * Shows a reward window for the first of a list of achieved goals and chains one window per goal.
 * The constructor splits the list into the goal shown now and the remaining goals. init builds the
 * title, caption, reward icon with its count, and the OK button. Tapping OK closes this window and
 * either opens a new ReceiveDialog for the remaining goals on the same event scene or, when none
 * remain, closes that scene. Every closeScene call, chained ones included, first starts the farm
 * scene's roulette ticket tutorial.
 */
package com.quatera.moo.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

class ReceiveDialog extends CommonWindow {
    private final EventScene scene;
    private final Goal goal;
    private final Array<Goal> rest;

    public ReceiveDialog(RootStage rootStage, EventScene scene, Array<Goal> goals) {
        super(rootStage, true);
        this.openSe = "se/success1.mp3";
        this.scene = scene;
        // The goal list must hold at least one goal, because first() on an empty libGDX Array
        // throws.
        this.goal = goals.first();
        // Example: for goals [A, B, C] this window shows A and keeps [B, C]; the next shows B with
        // [C]; the last shows C with an empty list, so tapped closes the scene. Capacity is size -
        // 1, which is 0 for a single goal.
        this.rest = new Array<>(true, goals.size - 1, Goal.class);
        for (int i = 1; i < goals.size; i++) {
            this.rest.add(goals.get(i));
        }
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);

        fill.setVisible(false);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        {
            TextObject to = new TextObject(rootStage, 512, 64);
            autoDisposables.add(to);
            to.setFont(1);
            window.addActor(to);
            // The title is filled with the event name and this goal's target count.
            String text = LocalizeHolder.INSTANCE.getText("limited_event06", scene.model.getEventName(), goal.goal);
            int fontSize = 28;
            // 幅に収まるまでフォントサイズを下げる
            float width = to.setText(text, fontSize, 0, Color.BLACK, -1)[0];
            // setText returns the rendered width as its first element, and the font shrinks one
            // point at a time until the text fits the 512-wide object. When size 1 is reached, the
            // pre-decrement stops the loop, so the text stays at size 1. The width is checked
            // before the 0.9 scale below is applied.
            while (width > to.getWidth() && --fontSize > 0) {
                width = to.setText(text, fontSize, 0, Color.BLACK, -1)[0];
            }
            to.setScale(0.9f);
            PositionUtil.setAnchor(to, 2, 0, -45);
        }

        {
            TextObject to = new TextObject(rootStage, 512, 64);
            autoDisposables.add(to);
            to.setFont(1);
            window.addActor(to);
            String text = LocalizeHolder.INSTANCE.getText("limited_event15");
            int fontSize = 22;
            to.setText(text, fontSize, 0, Color.BLACK, -1);
            to.setScale(0.9f);
            PositionUtil.setAnchor(to, 2, 0, -95);
        }

        {
            Group items = new Group();
            items.setSize(128, 128);

            window.addActor(items);
            PositionUtil.setCenter(items, 0, 20);

            Actor image = scene.getRewardIcon(goal);
            items.addActor(image);
            // The longer side of the icon is fitted to 128 - 60 = 68. For a 100x50 icon the factor
            // is 68/100 = 0.68, and it is multiplied into any scale the icon already has.
            float fitScale = fitScale(image.getWidth(), image.getHeight(), items.getHeight() - 60);
            image.setScale(image.getScaleX() * fitScale, image.getScaleY() * fitScale);
            PositionUtil.setAnchor(image, 4, 0, 20);
            // A count label is added only for amounts of 2 or more, so a single reward shows the
            // icon alone.
            if (goal.rewardValue >= 2) {
                BitmapTextObject to = new BitmapTextObject(rootStage, 256, 64);
                autoDisposables.add(to);
                to.setFont(2);
                to.setText(String.valueOf(goal.rewardValue), 26, 0, Color.BLACK, -1);
                items.addActor(to);
                PositionUtil.setAnchor(to, 4, 0, -40);
            }
        }
        {
            CommonSmallButton receiveButton = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
                    imageGroup.addActor(base);
                    PositionUtil.setCenter(base, 0, 0);

                    TextObject to = new TextObject(rootStage, 256, 64);
                    // The label is registered on the enclosing dialog's disposables, so it is
                    // released with the dialog rather than with the button.
                    ReceiveDialog.this.autoDisposables.add(to);
                    to.setFont(1);
                    String text = LocalizeHolder.INSTANCE.getText("w_ok", "");
                    to.setText(text, 32.0f, 0, Color.BLACK, -1);
                    imageGroup.addActor(to);
                    PositionUtil.setCenter(to, 0, 0);
                }

                @Override
                public void onClick() {
                    ReceiveDialog.this.tapped();
                }
            };
            receiveButton.setScale(0.7F);
            window.addActor(receiveButton);
            PositionUtil.setAnchor(receiveButton, 4, 0, 45);
        }
    }

    /**
     * Animations on both this window and the scene are turned off before closing, so the switch to
     * the next window or the scene's close happens at once. This window is closed before the next
     * one opens on the same scene.
     */
    private void tapped() {
        this.useAnimation = false;
        closeScene();
        scene.useAnimation = false;
        if (rest.size > 0) {
            ReceiveDialog dialog = new ReceiveDialog(rootStage, scene, rest);
            dialog.showScene(scene);
        } else {
            scene.closeScene();
        }
    }

    /**
     * Divides the target size by the longer side, so that side becomes exactly size; when both
     * sides are equal, the width is used.
     */
    private static float fitScale(float w, float h, float size) {
        return (w < h) ? size / h : size / w;
    }

    @Override
    public void closeScene() {
        // The tutorial is started before the base close runs, on every close, including each close
        // in the chain.
        scene.farmScene.startRouletteTicketTutorial();
        super.closeScene();
    }

    /**
     * Left empty and without calling super, so the back action does nothing to this window.
     */
    @Override
    public void onBack() {
    }
}
