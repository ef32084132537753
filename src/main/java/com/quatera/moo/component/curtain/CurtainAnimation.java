/*
 * Plays a timed stage-curtain sequence as a full-screen scene2d group. init queues one
 * Actions.sequence of fourteen run steps separated by thirteen delays of duration each, and each
 * step changes which numbered atlas frames are visible to animate curtains, a rope and,
 * optionally, a character. Each curtain frame is built twice, once into a plain group and once
 * into a group mirrored by a negative x scale, so both halves change together. Fields written by
 * an early step are read by later ones, so the steps must stay in order, and myX carries the
 * character's horizontal position from step to step. Callers get instances only through the static
 * factories, which override some of the three hooks that the sequence calls.
 */
package com.quatera.moo.component.curtain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * All images become children of this group or of its two curtain subgroups. None are removed
 * during the sequence, only hidden, so every frame object stays attached until the component
 * removes itself in the last step.
 */
public class CurtainAnimation extends AbstractComponent {

    /**
     * Whether the character and rope frames are drawn. When false, jumpingMy skips every character
     * and rope branch but keeps all the delays, so curtain timing is unchanged and the character
     * atlas is never loaded.
     */
    private final boolean withMy;
    /**
     * Set to 14 by the constructor and used only as the divisor that turns the caller's total time
     * into the per-step duration.
     */
    private final int frameSize;
    /**
     * Selects runningMy over jumpingMy in init. Only withMyRunningThrough sets it, and that
     * factory also sets withMy, which runningMy relies on because it reads the character atlas
     * without a withMy check.
     */
    private final boolean runThrough;
    /**
     * Seconds per step for every delay in the sequence, and the base for the ribbon's drop timing.
     */
    private final float duration;

    private static final String RIBBON = "roulette_ribbon";
    private AtlasImage ribbon;
    private static final String CURTAIN = "roulette_curtain";
    private AtlasImage curtain0;
    private AtlasImage curtain1;
    private AtlasImage curtain2;

    private AtlasImage curtainR0;
    private AtlasImage curtainR1;
    private AtlasImage curtainR2;

    /**
     * The curtain frame 2 pair is shown after frame 1 on the way in and again on the way out, just
     * before frame 1 returns. The closing steps therefore need the images this field holds from
     * the second step.
     */
    private AtlasImage curtainFromAnother;
    private AtlasImage curtainFromAnotherR;
    private static final String MY = "roulette_my";

    private AtlasImage my0;
    private AtlasImage my1;
    private AtlasImage my2;
    private AtlasImage my3;
    private AtlasImage my4;
    private AtlasImage my5;
    private AtlasImage my6;
    private static final String ROPE = "roulette_rope";
    private AtlasImage rope0;
    private AtlasImage rope1;
    private AtlasImage rope2;
    private AtlasImage rope3;
    private AtlasImage rope4;
    private AtlasImage rope5;
    private AtlasImage rope6;
    private AtlasImage rope7;
    private AtlasImage rope8;
    private AtlasImage rope9;
    /**
     * Character x offset handed to PositionUtil.setAnchor. Each path resets it to 510 and then
     * moves it left step by step, so its value at any step depends on every earlier step having
     * run.
     */
    private float myX;
    /**
     * Vertical offset for every walking character frame; the jump frame in jumpingMy uses -50
     * instead.
     */
    private static final float MY_Y = -150F;

    private final RootStage rootStage;

    /**
     * Uniform scale given to every character and rope frame, unlike the curtains and ribbon, which
     * are scaled from the game size.
     */
    private final float SCALE = 0.84000003F;

    /**
     * Private, so only the anonymous subclasses built by the factories below can be created.
     * Example: time 2800 gives 2800 / 14000 = 0.2 seconds per delay. The product frameSize * 1000
     * is integer arithmetic (14000), and the float time makes the division fractional.
     */
    private CurtainAnimation(RootStage rootStage, boolean withMy, boolean runThrough, float time) {
        this.rootStage = rootStage;
        this.withMy = withMy;
        this.frameSize = 14;
        this.runThrough = runThrough;
        // total time in milliseconds split evenly into per-frame seconds
        this.duration = (time / (frameSize * 1000));
    }

    /**
     * Overrides onOpenAnimation and onOpenAnimationComplete with the given Runnables and keeps the
     * no-op closedCurtainAction. Both Runnables are invoked directly, so passing null throws a
     * NullPointerException when that step runs.
     */
    public static CurtainAnimation withoutMy(RootStage rootStage, float time, final Runnable onOpen, final Runnable onOpenComplete) {
        return new CurtainAnimation(rootStage, false, false, time) {
            @Override
            public void onOpenAnimation() {
                onOpen.run();
            }

            @Override
            public void onOpenAnimationComplete() {
                onOpenComplete.run();
            }
        };
    }

    /**
     * Leaves onOpenAnimationComplete empty and instead inserts the caller's Action into the
     * sequence after curtain frame 4 appears. The sequence waits for that Action to finish before
     * the next delay starts, so a long Action holds the curtains at that frame longer.
     */
    public static CurtainAnimation withoutMy(RootStage rootStage, float time, final Action closedCurtain, final Runnable onOpen) {
        return new CurtainAnimation(rootStage, false, false, time) {
            @Override
            public void onOpenAnimation() {
                onOpen.run();
            }

            @Override
            public Action closedCurtainAction() {
                return closedCurtain;
            }
        };
    }

    /**
     * Same hooks as the first withoutMy, but with the character and rope frames drawn on the
     * jumpingMy path.
     */
    public static CurtainAnimation withMy(RootStage rootStage, float time, final Runnable onOpen, final Runnable onOpenComplete) {
        return new CurtainAnimation(rootStage, true, false, time) {
            @Override
            public void onOpenAnimation() {
                onOpen.run();
            }

            @Override
            public void onOpenAnimationComplete() {
                onOpenComplete.run();
            }
        };
    }

    /**
     * The only factory that sets runThrough, so init takes the runningMy path with the character
     * always drawn.
     */
    public static CurtainAnimation withMyRunningThrough(RootStage rootStage, float time, final Runnable onOpen, final Runnable onOpenComplete) {
        return new CurtainAnimation(rootStage, true, true, time) {
            @Override
            public void onOpenAnimation() {
                onOpen.run();
            }

            @Override
            public void onOpenAnimationComplete() {
                onOpenComplete.run();
            }
        };
    }

    /**
     * Builds the whole sequence up front: the chosen path queues its actions, then the ribbon is
     * created here. Run actions execute only when the group acts, so the first step runs after
     * init returns and the ribbon field is already set when a later step hides it. The ribbon is
     * added after both curtain groups, so it draws above them.
     */
    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        rootStage.seManager.play("se/curtain.mp3");

        if (runThrough) {
            runningMy();
        } else {
            jumpingMy();
        }


        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
        ribbon = new AtlasImage(atlas.findRegion(RIBBON));
        // Uniform scale so the ribbon spans the full game width whatever its region size.
        float scale = RootStage.GAME_WIDTH / ribbon.getWidth();
        ribbon.setScale(scale);
        addActor(ribbon);
        PositionUtil.setAnchor(ribbon, 2, 0, 100);
        // The single-element sequence only wraps the delayed move. The ribbon starts 100 above its
        // anchor, waits one duration, then drops 50 over two durations with a bounce; with
        // duration 0.2 it starts falling at 0.2 s and lands at 0.6 s.
        ribbon.addAction(Actions.sequence(Actions.delay(duration,
                Actions.moveBy(0, -50, duration * 2, Interpolation.bounce))));

    }

    /**
     * Loads curtain region index and scales it uniformly to cover 51% of the game width. It
     * switches to a height fit when the width fit would leave the image shorter than the game.
     * Example for a 720 by 1280 game and a 400 by 600 region: 367.2 / 400 = 0.918 gives height
     * 550.8, below 1280, so the scale becomes 1280 / 600 ≈ 2.133 and the image ends up about 853
     * wide. Each call creates a new image, so the two halves never share an actor.
     */
    private AtlasImage curtain(int index) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
        AtlasImage result = new AtlasImage(atlas.findRegion(CURTAIN, index));
        float w = RootStage.GAME_WIDTH * 0.51f;
        float scale = w / result.getWidth();
        if (result.getHeight() * scale < RootStage.GAME_HEIGHT) {
            scale = RootStage.GAME_HEIGHT / result.getHeight();
        }
        result.setScale(scale);
        return result;
    }

    /**
     * Queues the default sequence. Curtain frames 1, 2, 3 and 4 appear over the first four steps
     * while the character walks left and the rope changes frame. The character then jumps and
     * pulls, and frames 2 and 1 return. Every image is created inside a run step, not here, so
     * nothing appears until the first act.
     */
    private void jumpingMy() {
        myX = 510f;
        // Loaded only when the character is drawn; every use of atlas below sits inside a withMy
        // branch, so the null value is never read.
        final TextureAtlas atlas = withMy ? rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_MY, TextureAtlas.class) : null;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // The negative x scale flips every curtain added to this group horizontally, so the same
        // region and offset give a mirrored copy of the left half.
        Group right = new Group();
        right.setScale(-1, 1);
        right.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(right);
        PositionUtil.setCenter(right, 0, 0);

        // Added after the mirrored group, so where the two halves overlap this one draws on top.
        Group left = new Group();
        left.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(left);
        PositionUtil.setCenter(left, 0, 0);

        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    my0 = new AtlasImage(atlas.findRegions(MY).get(0));
                    CurtainAnimation.this.addActor(my0);
                    my0.setScale(SCALE);
                    PositionUtil.setAnchor(my0, 1, myX, MY_Y);
                }
                // getXOffset is zero for a width-fitted curtain and negative when the height fit
                // made it wider than 51% of the game, shifting it by the excess width.
                curtain0 = curtain(1);
                left.addActor(curtain0);
                PositionUtil.setAnchor(curtain0, 10, getXOffset(curtain0), 0);
                curtainR0 = curtain(1);
                right.addActor(curtainR0);
                PositionUtil.setAnchor(curtainR0, 10, getXOffset(curtainR0), 0);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtain0.setVisible(false);
                curtainR0.setVisible(false);
                if (withMy) {
                    my0.setVisible(false);
                    rope0 = new AtlasImage(atlas.findRegions(ROPE).get(0));
                    CurtainAnimation.this.addActor(rope0);
                    rope0.setScale(SCALE);
                    // The rope offset combines a quarter of the game width with a fraction of this
                    // frame's scaled width. Each rope frame below uses its own fraction and small
                    // pixel correction, so replacing an atlas frame may mean changing its offset
                    // too.
                    float w = rope0.getWidth() * rope0.getScaleX();
                    PositionUtil.setAnchor(rope0, 2, -(RootStage.GAME_WIDTH / 4f + w / 4), 0);

                    my1 = new AtlasImage(atlas.findRegions(MY).get(1));
                    CurtainAnimation.this.addActor(my1);
                    my1.setScale(SCALE);
                    // Moves the character left by 95% of the new frame's scaled width. Example: a
                    // 200-wide region at scale 0.84 is 168 wide, so myX goes from 510 to 510 -
                    // 159.6 = 350.4.
                    myX -= my1.getWidth() * my1.getScaleX() * 0.95f;
                    PositionUtil.setAnchor(my1, 1, myX, MY_Y);
                }
                // Created here but shown again in the closing steps, which rely on these same
                // image objects.
                curtainFromAnother = curtain(2);
                left.addActor(curtainFromAnother);
                PositionUtil.setAnchor(curtainFromAnother, 10, getXOffset(curtainFromAnother), 0);
                curtainFromAnotherR = curtain(2);
                right.addActor(curtainFromAnotherR);
                PositionUtil.setAnchor(curtainFromAnotherR, 10, getXOffset(curtainFromAnotherR), 0);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtainFromAnother.setVisible(false);
                curtainFromAnotherR.setVisible(false);
                if (withMy) {

                    rope0.setVisible(false);
                    my1.setVisible(false);
                    rope1 = new AtlasImage(atlas.findRegions(ROPE).get(1));
                    CurtainAnimation.this.addActor(rope1);
                    rope1.setScale(SCALE);
                    PositionUtil.setAnchor(rope1, 2, -(RootStage.GAME_WIDTH / 4f), 0);

                    my2 = new AtlasImage(atlas.findRegions(MY).get(2));
                    CurtainAnimation.this.addActor(my2);
                    my2.setScale(SCALE);
                    myX -= my2.getWidth() * my2.getScaleX() * 0.95f;
                    // The small additions in this and later steps shorten each leftward move by
                    // that many units.
                    myX += 14;
                    PositionUtil.setAnchor(my2, 1, myX, MY_Y);
                }
                curtain1 = curtain(3);
                left.addActor(curtain1);
                PositionUtil.setAnchor(curtain1, 10, getXOffset(curtain1), 0);
                curtainR1 = curtain(3);
                right.addActor(curtainR1);
                PositionUtil.setAnchor(curtainR1, 10, getXOffset(curtainR1), 0);

            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtain1.setVisible(false);
                curtainR1.setVisible(false);
                if (withMy) {
                    rope1.setVisible(false);
                    my2.setVisible(false);
                    rope2 = new AtlasImage(atlas.findRegions(ROPE).get(2));
                    CurtainAnimation.this.addActor(rope2);
                    rope2.setScale(SCALE);
                    float w = rope2.getWidth() * rope2.getScaleX();
                    PositionUtil.setAnchor(rope2, 2, -(RootStage.GAME_WIDTH / 4f - w), 0);

                    my3 = new AtlasImage(atlas.findRegions(MY).get(3));
                    CurtainAnimation.this.addActor(my3);
                    my3.setScale(SCALE);
                    myX -= my3.getWidth() * my3.getScaleX() * 0.95f;
                    myX += 16;
                    PositionUtil.setAnchor(my3, 1, myX, MY_Y);
                }

                // Frame 4 stays visible from here until the step that brings frame 2 back,
                // spanning the closed-curtain action and the jump and pull steps.
                curtain2 = curtain(4);
                left.addActor(curtain2);
                PositionUtil.setAnchor(curtain2, 10, getXOffset(curtain2), 0);
                curtainR2 = curtain(4);
                right.addActor(curtainR2);
                PositionUtil.setAnchor(curtainR2, 10, getXOffset(curtainR2), 0);

            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    rope2.setVisible(false);
                    my3.setVisible(false);
                    rope3 = new AtlasImage(atlas.findRegions(ROPE).get(3));
                    CurtainAnimation.this.addActor(rope3);
                    rope3.setScale(SCALE);
                    float w = rope3.getWidth() * rope3.getScaleX();
                    PositionUtil.setAnchor(rope3, 2, -(RootStage.GAME_WIDTH / 4f - 12f * w / 13f) - 7f, 0);

                    // Reuses the my2 image instead of a new frame: it is moved to the new myX and
                    // shown again while my3 is hidden.
                    myX -= my2.getWidth() * my2.getScaleX() * 0.95f;
                    myX += 18;
                    PositionUtil.setAnchor(my2, 1, myX, MY_Y);
                    my2.setVisible(true);

                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    rope3.setVisible(false);
                    my2.setVisible(false);
                    rope4 = new AtlasImage(atlas.findRegions(ROPE).get(4));
                    CurtainAnimation.this.addActor(rope4);
                    rope4.setScale(SCALE);
                    float w = rope4.getWidth() * rope4.getScaleX();
                    PositionUtil.setAnchor(rope4, 2, -(RootStage.GAME_WIDTH / 4f - 3f * w / 4f) + 2, 0);

                    my4 = new AtlasImage(atlas.findRegions(MY).get(4));
                    CurtainAnimation.this.addActor(my4);
                    my4.setScale(SCALE);
                    myX -= my4.getWidth() * my4.getScaleX() * 0.95f;
                    myX += 18;
                    PositionUtil.setAnchor(my4, 1, myX, MY_Y);
                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            // closedCurtainAction is queued between this step and the next delay. It is fetched
            // once when the sequence is built, not each time it runs.
            @Override
            public void run() {
                if (withMy) {
                    rope4.setVisible(false);
                    my4.setVisible(false);
                    rope5 = new AtlasImage(atlas.findRegions(ROPE).get(5));
                    CurtainAnimation.this.addActor(rope5);
                    rope5.setScale(SCALE);
                    float w = rope5.getWidth() * rope5.getScaleX();
                    PositionUtil.setAnchor(rope5, 2, -(RootStage.GAME_WIDTH / 5f - 15f * w / 32f), 0);

                    my5 = new AtlasImage(atlas.findRegions(MY).get(5));
                    CurtainAnimation.this.addActor(my5);
                    my5.setScale(SCALE);
                    // my5 keeps myX unchanged, so it stands where my4 stood.
                    PositionUtil.setAnchor(my5, 1, myX, MY_Y);
                }
            }
        }), closedCurtainAction(), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    my5.setVisible(false);
                    my6 = new AtlasImage(atlas.findRegions(MY).get(6));
                    CurtainAnimation.this.addActor(my6);
                    my6.setScale(SCALE);
                    // The jump frame ignores myX and is placed at a fixed offset, with vertical
                    // offset -50 instead of MY_Y.
                    PositionUtil.setAnchor(my6, 1, 0, -50);
                    rootStage.seManager.play("se/jump.wav");
                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    my6.setVisible(false);
                    rope5.setVisible(false);
                    rope6 = new AtlasImage(atlas.findRegions(ROPE).get(6));
                    CurtainAnimation.this.addActor(rope6);
                    rope6.setScale(SCALE);
                    float w = rope6.getWidth() * rope6.getScaleX();
                    PositionUtil.setAnchor(rope6, 2, -(RootStage.GAME_WIDTH / 4f - 33f * w / 32f) + 2, 0);
                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    rope6.setVisible(false);
                    rope7 = new AtlasImage(atlas.findRegions(ROPE).get(7));
                    CurtainAnimation.this.addActor(rope7);
                    rope7.setScale(SCALE);
                    float w = rope7.getWidth() * rope7.getScaleX();
                    PositionUtil.setAnchor(rope7, 2, -(RootStage.GAME_WIDTH / 4f - 1f * w / 2f) + 27, 0);
                    // The pull sound plays with rope frame 7, two steps after the jump sound.
                    rootStage.seManager.play("se/pull.wav");
                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (withMy) {
                    rope7.setVisible(false);
                    rope8 = new AtlasImage(atlas.findRegions(ROPE).get(8));
                    CurtainAnimation.this.addActor(rope8);
                    rope8.setScale(SCALE);
                    float w = rope8.getWidth() * rope8.getScaleX();
                    PositionUtil.setAnchor(rope8, 2, -(RootStage.GAME_WIDTH / 4f + 1f * w / 8f), 0);
                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Opening begins: frame 4 and the ribbon field from init are hidden. Frame 2 is
                // shown again by reusing the images from the second step.
                curtain2.setVisible(false);
                curtainR2.setVisible(false);

                if (ribbon != null) {
                    ribbon.setVisible(false);
                }
                if (withMy) {
                    rope8.setVisible(false);
                    rope9 = new AtlasImage(atlas.findRegions(ROPE).get(9));
                    CurtainAnimation.this.addActor(rope9);
                    rope9.setScale(SCALE);
                    float w = rope9.getWidth() * rope9.getScaleX();
                    PositionUtil.setAnchor(rope9, 2, -(RootStage.GAME_WIDTH / 4f + 73f * w / 128f) - 4, 0);
                }
                curtainFromAnother.setVisible(true);
                curtainFromAnotherR.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtainFromAnother.setVisible(false);
                curtainFromAnotherR.setVisible(false);
                // Frame 1 returns, and onOpenAnimation fires in this same step, one duration
                // before onOpenAnimationComplete.
                curtain0.setVisible(true);
                curtainR0.setVisible(true);
                onOpenAnimation();
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The completion hook runs before remove, so it still sees the component attached;
                // remove then detaches this group and all its frames from their parent.
                onOpenAnimationComplete();
                CurtainAnimation.this.remove();
            }
        })));
    }


    /**
     * In this variant the character keeps walking left instead of jumping. After frames 0 to 3,
     * the existing images are reshown in the order 2, 1, 0, 1, 2, 3, 2, 1, and each is moved left
     * by 95% of a frame width. The rope stops at frame 5, which gets a vertical offset when the
     * curtains open; ropes 6 to 9 are never created here. Steps read atlas without a withMy check,
     * which holds because only withMyRunningThrough reaches this path.
     */
    private void runningMy() {
        myX = 510f;
        final TextureAtlas atlas = withMy ? rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_MY, TextureAtlas.class) : null;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        Group right = new Group();
        right.setScale(-1, 1);
        right.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(right);
        PositionUtil.setCenter(right, 0, 0);

        Group left = new Group();
        left.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(left);
        PositionUtil.setCenter(left, 0, 0);

        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                my0 = new AtlasImage(atlas.findRegions(MY).get(0));
                CurtainAnimation.this.addActor(my0);
                my0.setScale(SCALE);
                PositionUtil.setAnchor(my0, 1, myX, MY_Y);

                curtain0 = curtain(1);
                left.addActor(curtain0);
                PositionUtil.setAnchor(curtain0, 10, getXOffset(curtain0), 0);
                curtainR0 = curtain(1);
                right.addActor(curtainR0);
                PositionUtil.setAnchor(curtainR0, 10, getXOffset(curtainR0), 0);
                // This local atlas and ribbon shadow the outer names, so this adds a second ribbon
                // alongside the field set by init. Only the field is hidden in the later opening
                // step.
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
                AtlasImage ribbon = new AtlasImage(atlas.findRegion(RIBBON));
                float scale = RootStage.GAME_WIDTH / ribbon.getWidth();
                ribbon.setScale(scale);
                addActor(ribbon);
                PositionUtil.setAnchor(ribbon, 2, 0, 100);
                ribbon.addAction(Actions.sequence(Actions.delay(duration,
                        Actions.moveBy(0, -50, duration * 2, Interpolation.bounce))));
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtain0.setVisible(false);
                curtainR0.setVisible(false);
                my0.setVisible(false);
                rope0 = new AtlasImage(atlas.findRegions(ROPE).get(0));
                CurtainAnimation.this.addActor(rope0);
                rope0.setScale(SCALE);
                float w = rope0.getWidth() * rope0.getScaleX();
                PositionUtil.setAnchor(rope0, 2, -(RootStage.GAME_WIDTH / 4f + w / 4), 0);

                my1 = new AtlasImage(atlas.findRegions(MY).get(1));
                CurtainAnimation.this.addActor(my1);
                my1.setScale(SCALE);
                myX -= my1.getWidth() * my1.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my1, 1, myX, MY_Y);

                curtainFromAnother = curtain(2);
                left.addActor(curtainFromAnother);
                PositionUtil.setAnchor(curtainFromAnother, 10, getXOffset(curtainFromAnother), 0);
                curtainFromAnotherR = curtain(2);
                right.addActor(curtainFromAnotherR);
                PositionUtil.setAnchor(curtainFromAnotherR, 10, getXOffset(curtainFromAnotherR), 0);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtainFromAnother.setVisible(false);
                curtainFromAnotherR.setVisible(false);

                rope0.setVisible(false);
                my1.setVisible(false);
                rope1 = new AtlasImage(atlas.findRegions(ROPE).get(1));
                CurtainAnimation.this.addActor(rope1);
                rope1.setScale(SCALE);
                PositionUtil.setAnchor(rope1, 2, -(RootStage.GAME_WIDTH / 4f), 0);

                my2 = new AtlasImage(atlas.findRegions(MY).get(2));
                CurtainAnimation.this.addActor(my2);
                my2.setScale(SCALE);
                myX -= my2.getWidth() * my2.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my2, 1, myX, MY_Y);

                curtain1 = curtain(3);
                left.addActor(curtain1);
                PositionUtil.setAnchor(curtain1, 10, getXOffset(curtain1), 0);
                curtainR1 = curtain(3);
                right.addActor(curtainR1);
                PositionUtil.setAnchor(curtainR1, 10, getXOffset(curtainR1), 0);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtain1.setVisible(false);
                curtainR1.setVisible(false);

                rope1.setVisible(false);
                my2.setVisible(false);
                rope2 = new AtlasImage(atlas.findRegions(ROPE).get(2));
                CurtainAnimation.this.addActor(rope2);
                rope2.setScale(SCALE);
                float w = rope2.getWidth() * rope2.getScaleX();
                PositionUtil.setAnchor(rope2, 2, -(RootStage.GAME_WIDTH / 4f - w), 0);
                my3 = new AtlasImage(atlas.findRegions(MY).get(3));
                CurtainAnimation.this.addActor(my3);
                my3.setScale(SCALE);
                myX -= my3.getWidth() * my3.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my3, 1, myX, MY_Y);

                curtain2 = curtain(4);
                left.addActor(curtain2);
                PositionUtil.setAnchor(curtain2, 10, getXOffset(curtain2), 0);
                curtainR2 = curtain(4);
                right.addActor(curtainR2);
                PositionUtil.setAnchor(curtainR2, 10, getXOffset(curtainR2), 0);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                rope2.setVisible(false);
                my3.setVisible(false);
                rope3 = new AtlasImage(atlas.findRegions(ROPE).get(3));
                CurtainAnimation.this.addActor(rope3);
                rope3.setScale(SCALE);
                float w = rope3.getWidth() * rope3.getScaleX();
                PositionUtil.setAnchor(rope3, 2, -(RootStage.GAME_WIDTH / 4f - 12f * w / 13f), 0);

                // Each reshown frame subtracts its own scaled width times 0.95, so the walk keeps
                // going left. None of these steps add the small corrections used in jumpingMy.
                myX -= my2.getWidth() * my2.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my2, 1, myX, MY_Y);
                my2.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                rope3.setVisible(false);
                my2.setVisible(false);
                rope4 = new AtlasImage(atlas.findRegions(ROPE).get(4));
                CurtainAnimation.this.addActor(rope4);
                rope4.setScale(SCALE);
                float w = rope4.getWidth() * rope4.getScaleX();
                PositionUtil.setAnchor(rope4, 2, -(RootStage.GAME_WIDTH / 4f - 3f * w / 4f), 0);

                myX -= my1.getWidth() * my1.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my1, 1, myX, MY_Y);
                my1.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                rope4.setVisible(false);
                my1.setVisible(false);
                rope5 = new AtlasImage(atlas.findRegions(ROPE).get(5));
                CurtainAnimation.this.addActor(rope5);
                rope5.setScale(SCALE);
                float w = rope5.getWidth() * rope5.getScaleX();
                PositionUtil.setAnchor(rope5, 2, -(RootStage.GAME_WIDTH / 5f - 15f * w / 32f), 0);

                myX -= my1.getWidth() * my0.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my0, 1, myX, MY_Y);
                my0.setVisible(true);
            }
        }), closedCurtainAction(), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                // withMy is always true on this path, so this check never skips the step.
                if (withMy) {
                    my0.setVisible(false);
                    myX -= my1.getWidth() * my1.getScaleX() * 0.95f;
                    PositionUtil.setAnchor(my1, 1, myX, MY_Y);
                    my1.setVisible(true);
                }
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                my1.setVisible(false);
                myX -= my2.getWidth() * my2.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my2, 1, myX, MY_Y);
                my2.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                my2.setVisible(false);
                myX -= my3.getWidth() * my3.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my3, 1, myX, MY_Y);
                my3.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                my3.setVisible(false);
                myX -= my2.getWidth() * my2.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my2, 1, myX, MY_Y);
                my2.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                my2.setVisible(false);
                curtain2.setVisible(false);
                curtainR2.setVisible(false);
                // ribbon here is the field from init; the local ribbon made in the first step
                // stays visible until the component is removed.
                if (ribbon != null) {
                    ribbon.setVisible(false);
                }
                // Rope 5 keeps its x offset and gains a vertical offset of half its scaled height.
                // It is the only rope change on this path after the closed-curtain action.
                float w = rope5.getWidth() * rope5.getScaleX();
                float h = rope5.getHeight() * rope5.getScaleY();
                PositionUtil.setAnchor(rope5, 2, -(RootStage.GAME_WIDTH / 5f - 15f * w / 32f), h / 2f);
                curtainFromAnother.setVisible(true);
                curtainFromAnotherR.setVisible(true);

                myX -= my1.getWidth() * my1.getScaleX() * 0.95f;
                PositionUtil.setAnchor(my1, 1, myX, MY_Y);
                my1.setVisible(true);
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                curtainFromAnother.setVisible(false);
                curtainFromAnotherR.setVisible(false);
                curtain0.setVisible(true);
                curtainR0.setVisible(true);
                // Same hook order as jumpingMy: onOpenAnimation with frame 1's return, then
                // completion one duration later.
                onOpenAnimation();
            }
        }), Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                onOpenAnimationComplete();
                CurtainAnimation.this.remove();
            }
        })));
    }

    /**
     * Called in the step that brings curtain frame 1 back; empty by default.
     */
    public void onOpenAnimation() {
    }

    /**
     * Called in the final step, right before the component removes itself; empty by default.
     */
    public void onOpenAnimationComplete() {
    }

    /**
     * The default closed-curtain step is a run action with an empty body, which finishes on its
     * first act and so adds no time beyond the surrounding delays. It is called once, while the
     * chosen path builds its sequence.
     */
    public Action closedCurtainAction() {
        return Actions.run(new Runnable() {
            public void run() {
            }
        });

    }

    /**
     * Horizontal offset passed with anchor 10: 51% of the game width minus the curtain's scaled
     * width. With the 720-wide example from curtain, a width-fitted image gives 367.2 - 367.2 = 0,
     * and the height-fitted image about 853 wide gives about -486.
     */
    private float getXOffset(AtlasImage img) {
        return RootStage.GAME_WIDTH * 0.51f - img.getWidth() * img.getScaleX();
    }
}
