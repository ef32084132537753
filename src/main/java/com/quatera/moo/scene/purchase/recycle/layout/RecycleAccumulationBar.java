/*
 * Draws a recycle progress gauge that can hold more than one full bar, with a percent readout and
 * a bird that animates each time the gauge fills another bar. Callers set a target with
 * setPercentage. A runnable, attached in init as a forever action, moves the shown value toward
 * that target by 7.3 per act. It then pushes that value into two stacked gauge images and the
 * numerator text. The two gauges swap drawing order at each bar boundary, so the one being filled
 * sits in front of a full one. init must run before setShowingPercentage, because the manager is
 * created there, and dispose releases the two text objects.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class RecycleAccumulationBar extends AbstractComponent {
    /**
     * Percentage that one full bar stands for; it is also printed as the fixed denominator text.
     */
    final int gageMaxPercentage;
    AccumulationGage accumulationGage1;
    AccumulationGage accumulationGage2;
    private BirdImage birdImage;
    TextObject numerator;
    private final RootStage rootStage;
    /**
     * Target value set by callers; it may exceed gageMaxPercentage, in which case the display
     * carries on into further bars.
     */
    private int percentage;
    private ShowingPercentageManager showingPercentageManager;
    /**
     * Text objects created in init and released together in dispose.
     */
    private final Array<Disposable> disposables;

    /**
     * Gauge image that draws only the part from its bottom edge up, in proportion to percentage
     * out of gageMaxPercentage.
     */
    private static class AccumulationGage extends AtlasImage {
        private final int gageMaxPercentage;
        private float percentage;

        public AccumulationGage(TextureAtlas.AtlasRegion region, int gageMaxPercentage) {
            super(region);
            this.gageMaxPercentage = gageMaxPercentage;
            this.percentage = 0;
        }

        public void setPercentage(float percentage) {
            // Clamped to 0..gageMaxPercentage so the clip height never exceeds the scaled image;
            // with a maximum of 100, 130 becomes 100 and -5 becomes 0.
            this.percentage = MathUtils.clamp(percentage, 0, gageMaxPercentage);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flush first so sprites already queued are drawn before the scissor rectangle applies
            // and are not clipped along with the gauge.
            batch.flush();
            // clip the gage image vertically according to the fill ratio
            if (clipBegin(getX(), getY(), getWidth(), getHeight() * getScaleY() * (this.percentage / this.gageMaxPercentage))) {
                // Reached only when clipBegin found a non-empty area, so at 0 percent nothing is
                // drawn; for example height 40, scaleY 0.75 and 50 of 100 give a clip height of
                // 15.
                super.draw(batch, parentAlpha);
                // Flush again while the scissor is still active; otherwise the gauge sprite would
                // be drawn later without clipping.
                batch.flush();
                clipEnd();
            }
        }
    }

    /**
     * Only stores arguments; the actors are built in init.
     */
    public RecycleAccumulationBar(RootStage rootStage, int gageMaxPercentage) {
        this.rootStage = rootStage;
        this.gageMaxPercentage = gageMaxPercentage;
        this.disposables = new Array<>();
    }

    @Override
    public void init() {
        // The recycle atlas must already be loaded in the asset manager, since get fails for an
        // asset that is not loaded.
        TextureAtlas recycleAtlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
        AtlasImage accumulationBarBackground = new AtlasImage(recycleAtlas.findRegion("recycle_bar_back"));

        this.accumulationGage1 = new AccumulationGage(recycleAtlas.findRegion("recycle_bar1"), this.gageMaxPercentage);
        this.accumulationGage2 = new AccumulationGage(recycleAtlas.findRegion("recycle_bar2"), this.gageMaxPercentage);

        AtlasImage accumulationBarFrame = new AtlasImage(recycleAtlas.findRegion("recycle_bar_frame")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };

        // The order of adding is the drawing order: background, the two gauges, then the frame
        // over them; sortGages later reorders only the two gauges.
        this.addActor(accumulationBarBackground);
        this.addActor(this.accumulationGage1);
        this.addActor(this.accumulationGage2);
        this.addActor(accumulationBarFrame);

        accumulationBarBackground.setScale(0.75f);
        this.accumulationGage1.setScale(0.75f);
        this.accumulationGage2.setScale(0.75f);
        accumulationBarFrame.setScale(0.75f);
        // The group takes the frame's scaled size, 0.75 of its region.
        this.setSize(accumulationBarFrame.getWidth() * accumulationBarFrame.getScaleX(),
            accumulationBarFrame.getHeight() * accumulationBarFrame.getScaleY());

        PositionUtil.setAnchor(accumulationBarBackground, 4, 0, 16);
        PositionUtil.setAnchor(this.accumulationGage1, 4, 0, 16);
        PositionUtil.setAnchor(this.accumulationGage2, 4, 0, 16);
        PositionUtil.setAnchor(accumulationBarFrame, 4, 0, 0);

        this.birdImage = new BirdImage(recycleAtlas);
        this.addActor(this.birdImage);
        this.birdImage.setScale(0.75f);
        PositionUtil.setAnchor(this.birdImage, 2,
            -30, this.birdImage.getHeight() * this.birdImage.getScaleY() -10);

        this.numerator = new TextObject(this.rootStage, 128, 64);
        TextObject denominator = new TextObject(this.rootStage, 128, 64);
        this.disposables.add(this.numerator);
        this.disposables.add(denominator);

        this.numerator.setFont(2);
        denominator.setFont(2);
        this.numerator.setText("0", 27f, 1, Color.WHITE, -1);
        // The denominator is fixed here, e.g. "/100%" for a maximum of 100; only the numerator
        // text changes afterwards.
        String denominatorText = "/" + this.gageMaxPercentage + "%";
        denominator.setText(denominatorText, 16f, 1, Color.WHITE, -1);
        this.addActor(this.numerator);
        this.addActor(denominator);
        PositionUtil.setAnchor(this.numerator, 2, 2, -15f);
        PositionUtil.setAnchor(denominator, 2, 10, -49f);


        this.showingPercentageManager = new ShowingPercentageManager(this);
        // Runs the manager once on each act of this group for as long as the action stays
        // attached, which drives the animated count.
        final Action showingPercentageManagementAction = Actions.forever(Actions.run(this.showingPercentageManager));
        this.addAction(showingPercentageManagementAction);
    }

    public void setPercentage(int percentage) {
        // Sets only the target; the visible value catches up through the manager on later acts.
        this.percentage = percentage;
    }

    public int getPercentage() {
        return this.percentage;
    }

    public void setShowingPercentage(float percentage) {
        // Jumps the display straight to a value without stepping and without starting the bird;
        // init must have run. If the value differs from the target, the manager then steps from
        // here toward it.
        this.showingPercentageManager.setShowingPercentage(percentage);
    }

    void startFlyingBirdAction() {
        // The bird ignores this call while an animation is already running.
        this.birdImage.startAnimation();
    }

    @Override
    public void dispose() {
        // Releases only the text objects registered in init.
        for (Disposable disposable : this.disposables) {
            disposable.dispose();
        }
    }

    /**
     * Holds the value currently on screen and steps it toward the bar's target on each run.
     */
    private class ShowingPercentageManager implements Runnable {
        private float showingPercentage = 0.0f;
        private final RecycleAccumulationBar accumulationbar;

        public ShowingPercentageManager(RecycleAccumulationBar accumulationBar) {
            this.accumulationbar = accumulationBar;
        }

        // call by recycleAccumulationBar.addAction()
        @Override
        public void run() {
            final int currentPercentage = this.accumulationbar.getPercentage();
            if (currentPercentage != this.showingPercentage) {
                if (currentPercentage < this.showingPercentage) {
                    // Going down is stepped the same way but never starts the bird.
                    this.showingPercentage = Math.max(this.showingPercentage - 7.3f, currentPercentage);
                } else {
                    // Full bars are counted before and after the step to detect a crossed
                    // boundary: with a maximum of 100 and a target of 150, going from 95 to 102.3
                    // moves from 0 to 1 full bars and starts the bird.
                    int numberOfPreviousFullBars = (int)(this.showingPercentage / accumulationbar.gageMaxPercentage);
                    // Moves at most 7.3 per run and never passes the target: from 0 toward 20 the
                    // shown value goes 7.3, 14.6, then 20.
                    this.showingPercentage = Math.min(this.showingPercentage + 7.3f, currentPercentage);
                    int numberOfFullBars = (int)(this.showingPercentage / accumulationbar.gageMaxPercentage);
                    if (numberOfPreviousFullBars < numberOfFullBars) {
                        accumulationbar.startFlyingBirdAction();
                    }
                }
                // Skipped when the values are equal, so gauges and text are not rebuilt on every
                // act.
                this.applyShowingPercentage();
            }
        }

        private void applyShowingPercentage() {
            // barNumber counts completely filled bars; for a maximum of 100 and a shown value of
            // 250 it is 2.
            int barNumber = (int)(this.showingPercentage / accumulationbar.gageMaxPercentage);
            this.sortGages(barNumber);
            accumulationbar.accumulationGage1.setPercentage(getGage1Percentage(barNumber));
            accumulationbar.accumulationGage2.setPercentage(getGage2Percentage(barNumber));
            int flooredPercentage = (int)Math.floor(this.showingPercentage);
            accumulationbar.numerator.setText(String.valueOf(flooredPercentage), 27f, 1, Color.WHITE, -1);
        }

        /**
         * Even bar numbers put gauge 1 in front of gauge 2 and odd ones do the reverse, so the
         * gauge being filled is always in front while the one behind is full, or empty on the
         * first bar.
         */
        private void sortGages(int barNumber) {
            if (barNumber % 2 == 0) {
                accumulationbar.accumulationGage1.remove();
                // Removed and reinserted just after the other gauge, which keeps both below the
                // frame that follows them.
                accumulationbar.addActorAfter(accumulationbar.accumulationGage2, accumulationbar.accumulationGage1);
            } else {
                accumulationbar.accumulationGage2.remove();
                accumulationbar.addActorAfter(accumulationbar.accumulationGage1, accumulationbar.accumulationGage2);
            }
        }

        private float getGage1Percentage(int barNumber) {
            // With a maximum of 100: shown 40 gives 40, shown 250 (bar 2, even) gives 50, and
            // shown 150 (bar 1, odd) gives a full 100 behind gauge 2.
            return barNumber == 0 ? this.showingPercentage :
                barNumber % 2 == 0 ? this.showingPercentage - accumulationbar.gageMaxPercentage * barNumber :
                accumulationbar.gageMaxPercentage;
        }

        private float getGage2Percentage(int barNumber) {
            // Mirror of getGage1Percentage: empty on the first bar, partial on odd bars (150 gives
            // 50) and full on even bars.
            return barNumber == 0 ? 0f :
                barNumber % 2 == 1 ? this.showingPercentage - accumulationbar.gageMaxPercentage * barNumber :
                accumulationbar.gageMaxPercentage;
        }

        public void setShowingPercentage(float percentage) {
            this.showingPercentage = percentage;
            this.applyShowingPercentage();
        }
    }

    /**
     * Group of four stacked bird frames; during the animation only one is visible at a time.
     */
    private static class BirdImage extends Group {
        private static final String BASE_BIRD_REGION_NAME = "recycle_bar_bird";
        private static final float FRAME_PER_SECONDS = 1f / 8;
        private static final int NUMBER_OF_FRAME_IMAGE = 4;
        /**
         * Frame indices played in order, ending back on the first frame.
         */
        private static final int[] ANIMATION_ORDER = {0, 1, 2, 3, 2, 3, 0};
        AtlasImage[] birds;
        SequenceAction flyingBirdAction;
        private TextureAtlas recycleAtlas;

        BirdImage(TextureAtlas recycleAtlas) {
            this.recycleAtlas = recycleAtlas;
            this.birds = new AtlasImage[NUMBER_OF_FRAME_IMAGE];
            // Region names are numbered from 1, so frame index i uses suffix i+1.
            this.birds[0] = new AtlasImage(this.recycleAtlas.findRegion(BASE_BIRD_REGION_NAME + 1));
            this.addActor(this.birds[0]);
            this.setSize(this.birds[0].getWidth(), this.birds[0].getHeight());
        }

        public void startAnimation() {
            // the remaining frames are loaded lazily on the first animation
            if (this.birds[1] == null) {
                for (int i = 1; i < NUMBER_OF_FRAME_IMAGE; i++) {
                    this.birds[i] = new AtlasImage(this.recycleAtlas.findRegion(BASE_BIRD_REGION_NAME + (i + 1)));
                    this.addActor(this.birds[i]);
                }
            }

            // A running animation leaves flyingBirdAction non-null, so repeated calls during it
            // are ignored; the last step clears it so the next call can start again.
            if (this.flyingBirdAction == null) {
                this.flyingBirdAction = Actions.sequence();
                // Each step shows one frame and then waits 1/8 second; seven steps take 0.875
                // seconds.
                for (int frameIndex : ANIMATION_ORDER) {
                    this.flyingBirdAction.addAction(createShowAction(frameIndex));
                    this.flyingBirdAction.addAction(Actions.delay(FRAME_PER_SECONDS));
                }
                this.flyingBirdAction.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flyingBirdAction = null;
                    }
                }));
                this.addAction(this.flyingBirdAction);
            }
        }

        private Action createShowAction(int shownFrameIndex) {
            // Captures the array itself, so frames loaded above are present when the action runs.
            final AtlasImage[] frames = this.birds;
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (int frameIndex = 0; frameIndex < NUMBER_OF_FRAME_IMAGE; frameIndex++) {
                        // Shows the chosen frame and hides the other three.
                        frames[frameIndex].setVisible(frameIndex == shownFrameIndex);
                    }
                }
            });
        }
    }
}
