/*
 * Contract of two calls, register and stop, for implementing classes.
 */
package com.quatera.moo.framework;

public interface NotificationManager {
    void register();
    void stop();
}
