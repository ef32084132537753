/*
 * Shows a modal tutorial popup that steps through paired title and message pages, one tap at a
 * time. show() can hide the stage's main status layer, copies the pages, and pops the window open
 * with a scale animation. It then calls next() for the first page. Each later tap calls next(),
 * which fades the current text out and the next one in, or closes the window after the last page.
 * The isAnimating flag is set while any of these actions runs and cleared in its final step, so a
 * tap cannot advance a page mid-transition. close() restores the status layer, runs the finish
 * callback, disposes the text objects and removes the window from its parent.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class TutorialMessageWindow extends AbstractComponent {
    /**
     * Pairs a scene2d Align constant with a vertical pixel offset: BOTTOM adds 10, TOP subtracts
     * 10 and CENTER adds nothing.
     */
    public static enum VALIGN {
        BOTTOM(Align.bottom, 10),
        TOP(Align.top, -10),
        CENTER(Align.center, 0);

        private final int align;
        private final int offset;

        private VALIGN(final int align, final int offset) {
            this.align = align;
            this.offset = offset;
        }

        public int getAlign() {
            return this.align;
        }

        public int getOffset() {
            return this.offset;
        }
    }

    /**
     * Overshoot for the open and close pops: the window swells to 1.3 before it settles to 1 or
     * shrinks to 0.
     */
    private static final float ANIMATION_SCALE = 0.3f;

    private static final int TEXT_SIZE = 39;

    /**
     * Parallel lists in which titles[i] and messages[i] form page i; setting() keeps them the same
     * length.
     */
    private final Array<String> titles = new Array<>();
    private final Array<String> messages = new Array<>();

    private TextObject toTitle;
    private TextObject toText;
    private TextureAtlas atlas;
    private AtlasImage arrow;
    private Group contentLayer;
    private Group titleAndText;

    private Runnable onFinish;
    /**
     * True while an open, page-change or close action is running; the tap listener ignores input
     * while it is set.
     */
    private boolean isAnimating;
    /**
     * Number of next() calls since show(); values below titles.size select a page, and titles.size
     * itself means close.
     */
    private int index = 0;
    private final RootStage rootStage;
    /**
     * When isRestorMainStatus is set, isShowMainStatus holds the status layer's visibility from
     * before show(), so close() can put it back.
     */
    private final boolean isRestorMainStatus;
    private boolean isShowMainStatus;

    /**
     * Maps 0, 1 and 2 to BOTTOM, TOP and CENTER; any other value, negatives included, falls back
     * to TOP.
     */
    public static VALIGN getValign(final int value) {
        final VALIGN valign;
        switch (value) {
            case 0:
                valign = VALIGN.BOTTOM;
                break;
            case 1:
                valign = VALIGN.TOP;
                break;
            case 2:
                valign = VALIGN.CENTER;
                break;
            default:
                valign = VALIGN.TOP;
                break;
        }
        return valign;
    }

    public TutorialMessageWindow(final RootStage rootStage, boolean isRestorMainStatus) {
        this.rootStage = rootStage;
        this.isRestorMainStatus = isRestorMainStatus;
    }

    @Override
    public void init() {
        // The atlas must be loaded before makeContentLayer(), which takes the arrow region from
        // it.
        atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
        this.contentLayer = this.makeContentLayer();
        // The layer stays hidden until the delayed Actions.show() in show(), and the tap listener
        // ignores taps while it is hidden.
        this.contentLayer.setVisible(false);
        this.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        this.addActor(contentLayer);
        PositionUtil.setCenter(contentLayer, 0, 0);
        this.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                if (isAnimating || !contentLayer.isVisible()) {
                    return;
                }
                next();
            }
        });
    }

    /**
     * Claims every hit test whatever the coordinates or touchable flag, so while attached the
     * window takes touches even outside its box and blocks actors beneath it.
     */
    @Override
    public Actor hit(final float x, final float y, final boolean touchable) {
        return this;
    }

    public void show(final String[] titles, final String[] message, final Runnable onFinish) {
        // Saves the layer's current visibility before hiding it, so close() can restore the exact
        // earlier state.
        if(isRestorMainStatus) {
            this.isShowMainStatus = rootStage.mainStatusLayer.isVisible();
            rootStage.mainStatusLayer.setVisible(false);
        }
        this.setting(titles, message, onFinish);
        this.initComponent();
        this.index = 0;
        isAnimating = true;
        // Starts from zero scale. After a 0.5 s delay the layer appears, pops to 1.3 over 0.25 s
        // and settles to 1 over 0.15 s. It then clears isAnimating and shows page 0, because index
        // was reset just above.
        contentLayer.setScale(0f);
        contentLayer.addAction(Actions.sequence(Actions.delay(0.5f), Actions.show(),
                Actions.scaleTo(1f + ANIMATION_SCALE, 1f + ANIMATION_SCALE, 0.25f),
                Actions.scaleTo(1f, 1f, 0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                        next();
                    }
                })
        ));
    }

    /**
     * Throws IllegalArgumentException when the arrays differ in length, before anything is
     * replaced; a null array fails on its length with a NullPointerException.
     */
    private void setting(final String[] titles, final String[] message, final Runnable runnable) {
        if (titles.length != message.length) {
            throw new IllegalArgumentException("タイトルとメッセージの数は同じ");
        }

        this.titles.clear();
        for (final String title : titles) {
            this.titles.add(title);
        }
        this.messages.clear();
        for (final String msg : message) {
            this.messages.add(msg);
        }
        // A null callback becomes a no-op, so close() can always run it.
        this.onFinish = runnable == null ? new Runnable() {
            @Override
            public void run() {

            }
        } : runnable;
    }

    /**
     * Blanks both text objects and makes the text group and the arrow fully transparent, ready for
     * the next fade-in.
     */
    private void initComponent() {
        titleAndText.getColor().a = 0f;
        toTitle.setText("", TEXT_SIZE, 0, Color.BLACK, -1);
        toText.setText("", TEXT_SIZE, 0, Color.BLACK, -1);
        arrow.getColor().a = 0f;
    }

    /**
     * With three pages, index 0 shows page 0 directly, and taps at index 1 and 2 fade out and then
     * show pages 1 and 2. The tap at index 3 fails hasNext() and closes, leaving index at 4. With
     * no pages the first call closes at once.
     */
    private void next() {
        if (hasNext()) {
            // Reached only when titles.size is above 0, so the modulo never divides by zero; for
            // an index below size, i equals index.
            final int i = index % titles.size;
            if (i == 0) {
                showText(titles.get(i), messages.get(i));
            } else {
                // i is captured as a final local because index is incremented below, before the
                // fade-out finishes.
                this.hideText(new Runnable() {
                    @Override
                    public void run() {
                        showText(titles.get(i), messages.get(i));
                    }
                });
            }
        } else {
            this.close();
        }
        index++;
    }

    private void showText(final String title, final String text) {
        // Taps are blocked for the 0.5 s fade-in, and the arrow shows only once the text is fully
        // visible.
        this.isAnimating = true;
        this.initComponent();
        toTitle.setText(title, TEXT_SIZE, 0, Color.BLACK, 1024);
        toText.setText(text, TEXT_SIZE, 0, Color.BLACK, 1024);
        titleAndText.addAction(Actions.sequence(Actions.fadeIn(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                        arrow.getColor().a = 1f;
                    }
                })
        ));
    }

    /**
     * Hides the arrow first and fades the text group out over 0.5 s. It then clears isAnimating
     * before running onFinish, and showText() called from that callback sets the flag again.
     */
    private void hideText(final Runnable onFinish) {
        this.isAnimating = true;
        titleAndText.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 0f;
                    }
                }),
                Actions.fadeOut(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                })
        ));
    }

    /**
     * Pops to 1.3 in 0.1 s, shrinks to 0 in 0.2 s and hides, then resets the scale to 1 at once.
     */
    private void close() {
        this.isAnimating = true;
        contentLayer.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 0f;
                    }
                }),
                Actions.scaleTo(1f + ANIMATION_SCALE, 1f + ANIMATION_SCALE, 0.1f),
                Actions.scaleTo(0f, 0f, 0.2f), Actions.hide(),
                Actions.scaleTo(1f, 1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's callback runs before dispose() and remove(), so the window
                        // is still attached when it runs.
                        if(isRestorMainStatus) rootStage.mainStatusLayer.setVisible(isShowMainStatus);
                        isAnimating = false;
                        isShowMainStatus = false;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                        dispose();
                        remove();
                    }
                })
        ));
    }

    /**
     * The null checks allow dispose() before init() has built the text objects.
     */
    @Override
    public void dispose() {
        if(this.toTitle != null) toTitle.dispose();
        if(this.toText != null) toText.dispose();
    }

    /**
     * Builds the window background, the title and text group and the bobbing arrow. The group's
     * size comes from the scaled background, so text and arrow are laid out against the visible
     * window.
     */
    private Group makeContentLayer() {
        final Group result = new Group();
        TextureAtlas.AtlasRegion ar;
        ar = rootStage.assetManager.get("image/tutori_window_message.txt", TextureAtlas.class).findRegion("tutori_window_message");
        final AtlasImage windowImage = new AtlasImage(ar) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        result.addActor(windowImage);
        // Scales relative to the image's current scale by 0.7 / 0.63, about 1.11.
        windowImage.setScale(windowImage.getScaleX() * 0.7f / 0.63f);
        // Uses scaled dimensions because an Actor's width and height do not include its scale.
        result.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
        PositionUtil.setCenter(windowImage, 0, 0);

        this.titleAndText = this.makeTitleAndText(result.getWidth(), result.getHeight());
        result.addActor(titleAndText);
        PositionUtil.setCenter(titleAndText, 0, 0);

        ar = atlas.findRegion("tutori_icon_serifu");
        arrow = new AtlasImage(ar) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        result.addActor(arrow);
        // The forever action bobs the arrow 8 px up and back over 1 s; its alpha stays at 0 until
        // a page has finished showing.
        PositionUtil.setAnchor(arrow, Align.bottom, 0, 0);
        final Action action = Actions.forever(Actions.sequence(
                Actions.moveBy(0, 8f, 0.5f, Interpolation.linear),
                Actions.moveBy(0, -8f, 0.5f, Interpolation.linear)
        ));
        arrow.addAction(action);
        arrow.getColor().a = 0f;
        return result;
    }

    /**
     * Places both text objects in a group the size of the window, so PositionUtil anchors them
     * relative to the window rather than to each other.
     */
    private Group makeTitleAndText(final float w, final float h) {
        final Group result = new Group();
        result.setSize(w, h);

        toTitle = new TextObject(rootStage, 1024, 128);
        toTitle.setFont(1);

        result.addActor(toTitle);
        PositionUtil.setAnchor(toTitle, Align.top, 0, 5);

        toText = new TextObject(rootStage, 1024, 256);
        toText.setFont(1);

        result.addActor(toText);
        PositionUtil.setAnchor(toText, Align.center, 0, -15);
        return result;
    }

    /**
     * True for index 0 to size - 1 and false at index == size. For example, size 3 gives 3 % 4 =
     * 3, which is not below 3, so that step closes.
     */
    private boolean hasNext() {
        return (index % (titles.size + 1)) < titles.size;
    }

}
