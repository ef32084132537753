/*
 * Contract for decorations with an idle state 0 and tap states that call back when finished.
 */
package com.quatera.moo.component.home;

public interface HomeEffect3Interface {
    void setState(int state, Runnable onFinish);
    int getState();
}
