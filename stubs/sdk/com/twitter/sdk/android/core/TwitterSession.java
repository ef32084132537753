/*
 * Stand-in for a Twitter Kit user session (twitter-core, not served by any registry); none is ever
 * made, since sign-in always fails.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
}
