/*
 * Stand-in for a Tapjoy placement (Tapjoy SDK, not served by any registry): Tapjoy is never
 * connected, so a content request fails through onRequestFailure and no content is ever available.
 */
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.name = placementName;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        if (listener != null) {
            // This fails inside requestContent, where Tapjoy reports request results later.
            listener.onRequestFailure(this, new TJError(0, "SDK not connected"));
        }
    }

    /** Nothing to show: no content is ever ready. */
    public void showContent() {
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }
}
