/*
 * Declares a single showOffers hook for a platform layer to implement.
 */
package com.quatera.moo.framework.ad;

@SuppressWarnings({"unused", "EmptyMethod"})
public interface MetapsManager {
    void showOffers();
}
