/*
 * Declares a single play operation that takes a string key; each implementation decides what the
 * key selects.
 */
package com.quatera.moo.logic;

public interface SeManager {
    void play(String key);
}
