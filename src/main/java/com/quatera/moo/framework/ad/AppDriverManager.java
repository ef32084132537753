/*
 * Declares a single showOffers hook for a platform layer to implement.
 */
package com.quatera.moo.framework.ad;

public interface AppDriverManager {
    void showOffers();
}
