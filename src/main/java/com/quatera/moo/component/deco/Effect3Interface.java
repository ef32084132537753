/*
 * Lets callers switch a deco's animation state and read it back.
 */
package com.quatera.moo.component.deco;

public interface Effect3Interface {
    void setState(int state, Runnable runnable);

    int getState();
}
