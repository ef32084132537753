/*
 * Stand-in for the AppDriver SDK's setup options (vendor jar, not served by any registry).
 */
package net.adways.appdriver.sdk;

public class ADAServiceOption {
    public int mode;
    public int refreshTime;
}
