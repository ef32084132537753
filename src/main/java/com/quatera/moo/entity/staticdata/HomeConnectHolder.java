/*
 * Singleton holder that gives AbstractHolder the "home_connect" key and the HomeConnect class.
 */
package com.quatera.moo.entity.staticdata;

public class HomeConnectHolder extends AbstractHolder<HomeConnect> {
    public static final HomeConnectHolder INSTANCE = new HomeConnectHolder();

    private HomeConnectHolder() {
        super("home_connect", HomeConnect.class);
    }
}
