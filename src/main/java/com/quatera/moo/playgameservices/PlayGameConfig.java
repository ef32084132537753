/*
 * Holds the request code used to launch the achievements screen and to recognise its result.
 */
package com.quatera.moo.playgameservices;

public class PlayGameConfig {
    public static final int REQUEST_CODE = 7654;

    private PlayGameConfig() {
    }
}
