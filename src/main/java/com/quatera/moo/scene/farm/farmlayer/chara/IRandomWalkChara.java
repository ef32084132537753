/*
 * The contract for booking deco interactions on a wandering character. Callers build a factory
 * with createEffect4Action and queue it with addQueue. To cancel it, they pass that same factory
 * instance to cancelAction.
 */
package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;

import java.util.concurrent.Callable;

/**
 * 徘徊キャラ。デコとのふれあい（effect4）アクションをキューで受け付ける
 */
public interface IRandomWalkChara {
    Action getCurrentQueueAction();

    Callable<Action> createEffect4Action(TileData td, AnimationLink al, boolean isFlip, Runnable onStart, Runnable onFinish);

    void addQueue(Callable<Action> actionFactory);

    int getActionFactoryQueueSize();

    void cancelAction(Callable<Action> actionFactory);

    FarmChara.EmoState getEmoVisible();

    void setLastEffectTime(long lastEffectTime);
}
