/*
 * Decoration whose image runs a state-driven animation. An Effect3Interface image starts on tap,
 * while an Effect4Interface image needs a resident to walk over and play a linked animation. For
 * effect-4 images on a real layer, a once-a-second poll tries a linkage whenever the interval from
 * AiHolder has elapsed, and a tap tries one at once. linkedChara and linkedAction mark the single
 * pending linkage; no new linkage starts until they are cleared, which happens when the queued
 * action finishes or on cancelAnimation.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Effect3Interface;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AiHolder;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.IRandomWalkChara;

import java.util.concurrent.Callable;

/**
 * タップでアニメーションするデコ(effect 3)と、住人がやって来て一緒にアニメーションするデコ(effect 4)
 */
public class EffectDecoObject extends DecoObject {
    /**
     * Shared empty completion callback for setState calls that need no follow-up.
     */
    private static final Runnable NOP = new Runnable() {
        @Override
        public void run() {
        }
    };

    private IRandomWalkChara linkedChara;
    private Callable<Action> linkedAction;
    /**
     * Wall-clock time of the next linkage attempt, reset on each attempt whether or not it
     * succeeds.
     */
    private long nextLinkageMillis;

    public EffectDecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
        if (decoImage instanceof Effect4Interface && farmLayer != null) {
            nextLinkageMillis = System.currentTimeMillis() + getLinkageInterval();
            addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() >= nextLinkageMillis) {
                        nextLinkageMillis = System.currentTimeMillis() + getLinkageInterval();
                        startLinkage(false);
                    }
                }
            }))));
        }
    }

    private static long getLinkageInterval() {
        // Takes the interval in seconds from the AI data, clamps it to at least 1 and converts it
        // to ms. For example, 0 or a negative value gives 1000 ms, and 30 gives 30000 ms.
        return Math.max(AiHolder.INSTANCE.select().chara_linkage_interval, 1) * 1000L;
    }

    @Override
    public void onTap() {
        if (decoImage instanceof Effect3Interface) {
            final Effect3Interface effect = (Effect3Interface) decoImage;
            // The animation starts only from state 0, so taps during it do nothing.
            if (effect.getState() == 0) {
                rootStage.seManager.play("se/pop.wav");
                effect.setState(1, NOP);
            }
        } else if (!(decoImage instanceof Effect4Interface) || !startLinkage(true)) {
            super.onTap();
        }
    }

    /**
     * このデコと一緒に動ける住人を一人呼んで、ふれあいアニメーションを予約する
     */
    boolean startLinkage(boolean byTap) {
        final Effect4Interface effect = (Effect4Interface) decoImage;
        // Only one linkage runs at a time, only from the idle state, and only when there is a
        // layer to search for residents.
        if (effect.getState() != 0 || linkedAction != null || farmLayer == null) return false;
        final Array<AnimationLink> candidates = new Array<>();
        final Array<IRandomWalkChara> charas = new Array<>();
        for (AnimationLink link : AnimationLinkHolder.INSTANCE.getCharas(shop.id)) {
            for (FarmChara fc : farmLayer.getFarmCharas()) {
                if (fc instanceof IRandomWalkChara && fc.chara.id == link.chara_id && fc.isVisible()) {
                    final IRandomWalkChara walker = (IRandomWalkChara) fc;
                    try {
                        if (walker.getActionFactoryQueueSize() == 0 && walker.getCurrentQueueAction() == null
                                && (byTap || walker.getEmoVisible() == FarmChara.EmoState.HIDE)) {
                            candidates.add(link);
                            charas.add(walker);
                        }
                    } catch (UnsupportedOperationException e) {
                        // 訪問先の住人は呼べない
                    }
                }
            }
        }
        if (candidates.size == 0) return false;
        // Picks uniformly over the pairs, so a resident that matches two links is twice as likely
        // to be chosen.
        final int index = com.badlogic.gdx.math.MathUtils.random(candidates.size - 1);
        final AnimationLink link = candidates.get(index);
        final IRandomWalkChara walker = charas.get(index);
        try {
            linkedChara = walker;
            // The first callback starts the decoration's animation with this link when the
            // resident arrives. The second clears the pending pair and stamps the resident's last
            // effect time.
            linkedAction = walker.createEffect4Action(td, link, td.is_flip, new Runnable() {
                @Override
                public void run() {
                    rootStage.seManager.play("se/pop.wav");
                    effect.setState(1, link, NOP);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    linkedChara = null;
                    linkedAction = null;
                    walker.setLastEffectTime(System.currentTimeMillis());
                }
            });
            walker.addQueue(linkedAction);
        } catch (UnsupportedOperationException e) {
            linkedChara = null;
            linkedAction = null;
            return false;
        }
        return true;
    }

    /**
     * Returns both image types to state 0 and cancels any queued resident action before clearing
     * the pair.
     */
    public void cancelAnimation() {
        if (decoImage instanceof Effect3Interface) {
            ((Effect3Interface) decoImage).setState(0, NOP);
        }
        if (decoImage instanceof Effect4Interface) {
            if (linkedChara != null) {
                linkedChara.cancelAction(linkedAction);
            }
            linkedChara = null;
            linkedAction = null;
            ((Effect4Interface) decoImage).setState(0, null, NOP);
        }
    }
}
