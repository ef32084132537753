/*
 * Declares the tracking calls made: tutorial completion and setting a customer user id.
 */
package com.quatera.moo.framework.ad;

@SuppressWarnings({"unused", "EmptyMethod"})
public interface AppsFlyerManager {

    // tutorial_clearイベント送信
    void trackTutorialClear();

    void setCustomerUserId(String customerUserId);
}
