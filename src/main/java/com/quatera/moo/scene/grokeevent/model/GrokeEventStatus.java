/*
 * Phases of an event, used by GrokeEventModel to decide which server data to fetch.
 */
package com.quatera.moo.scene.grokeevent.model;

public enum GrokeEventStatus {
    NONE,
    INFO,
    EVENT,
    TOTALING,
    RESULT,
}
