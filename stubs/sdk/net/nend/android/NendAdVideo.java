/*
 * Stand-in for the nend SDK's video ad base class (not served by any registry).
 */
package net.nend.android;

public abstract class NendAdVideo {
}
