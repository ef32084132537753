/*
 * Contract for decos whose state change picks an AnimationLink and that report each link's play
 * time.
 */
package com.quatera.moo.component.deco;

import com.quatera.moo.entity.staticdata.AnimationLink;

public interface Effect4Interface {
    void setState(int state, AnimationLink link, Runnable runnable);

    float getAnimationTime(AnimationLink link);

    int getState();
}
